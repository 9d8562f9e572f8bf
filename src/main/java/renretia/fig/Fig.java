/*
 * Gathers configs from loaders into one name-keyed map and hands their values to objects by
 * reflection. The constructor reads every loader at once, so getInstance throws if a loader does.
 * reload builds a fresh map and swaps it in through a volatile field, so readers see the old set
 * or the new one whole, never a half-filled one. configure looks up the config named after an
 * object's class and calls its matching setters.
 */
package renretia.fig;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.loader.Loader;

/**
 * The configs read through a set of loaders, by name; a later loader's config replaces an
 * earlier one of the same name.
 */
public class Fig {

    private static final Logger logger = LoggerFactory.getLogger(Fig.class);

    private final Loader[] loaders;

    /**
     * Never changed in place after assignment, only replaced; volatile makes each new map visible
     * to other threads.
     */
    private volatile Map<String, Config> configs;

    private Fig(Loader... loaders) {
        this.loaders = loaders;
        reload();
    }

    public static Fig getInstance(Loader... loaders) {
        return new Fig(loaders);
    }

    public Collection<Config> configs() {
        return configs.values();
    }

    /**
     * The config named by the path, e.g. get("platforms", "solr") for "platforms.solr", or null.
     */
    public Config get(String... path) {
        // The parts are joined with dots, so get("platforms.solr") and get("platforms", "solr")
        // find the same config.
        return configs.get(String.join(".", path));
    }

    /**
     * Reads the loaders again, so that configs changed, added or deleted since show.
     */
    public void reload() {
        Map<String, Config> read = new LinkedHashMap<>();
        for (Loader loader : loaders) {
            for (Config config : loader.load()) {
                // A same-named config from a later loader replaces the earlier one whole, not key
                // by key.
                read.put(config.name(), config);
            }
        }
        configs = read;
    }

    /**
     * Hands the values of the config named after the target's simple class name to its public
     * one-argument setters of a String, int, long or boolean, e.g. "foo" to setFoo.
     */
    public void configure(Object target) {
        // Only the simple name counts, so classes with the same simple name in different packages
        // share one config.
        Config config = get(target.getClass().getSimpleName());
        if (config == null) {
            return;
        }
        for (Value value : config.values()) {
            // The label "foo" gives "setFoo"; a label such as "foo.bar" gives a name no Java
            // method can have, so it is never set.
            String setter = "set" + StringUtils.capitalize(value.label());
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                    try {
                        // A parse failure, e.g. as_int on "abc", throws NumberFormatException,
                        // which is logged below, and the loop goes on to the next overload.
                        Object argument = argument(method.getParameterTypes()[0], value);
                        if (argument != null) {
                            method.invoke(target, argument);
                            // Stops at the first overload that takes the value; an overload whose
                            // parameter type argument does not handle gets null and is passed
                            // over.
                            break;
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        logger.warn("Unable to set {} on {}", value.label(), config.name(), e);
                    }
                }
            }
        }
    }

    /**
     * Returns the parsed value boxed, or null for any other type, e.g. Integer or double, so only
     * the four listed types are ever set.
     */
    private static Object argument(Class<?> type, Value value) {
        if (type == String.class) {
            return value.as_string();
        } else if (type == int.class) {
            return value.as_int();
        } else if (type == long.class) {
            return value.as_long();
        } else if (type == boolean.class) {
            return value.as_boolean();
        }
        return null;
    }
}
