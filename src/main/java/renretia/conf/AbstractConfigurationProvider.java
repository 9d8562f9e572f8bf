/*
 * Resolves named instances of one type, caching each result in a registry shared by all callers. A
 * name is first looked up in Fig, where the config's "name" value chooses the implementation and
 * the config's values are passed on as parameters. If that yields nothing, the requested name
 * itself is used as a Guice binding or a class name. get splits the name, calls getConfigured or
 * getImplementation, and stores the result through set. A FigReloadedEvent empties the registry,
 * so the next get builds the instance again from the reloaded tree.
 */
package renretia.conf;

import com.google.common.eventbus.Subscribe;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.event.FigReloadedEvent;
import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.Value;
import renretia.model.ParameterSupport;

public abstract class AbstractConfigurationProvider<T> implements ConfigurationProvider<T> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractConfigurationProvider.class);

    public static final String INSTANCE_NAME = "name";

    /**
     * Maps each requested name to its resolved instance; set never stores null, and
     * ConcurrentHashMap would reject a null key or value anyway.
     */
    private Map<String, T> registry = new ConcurrentHashMap<>();

	private Injector injector;

	private Fig fig;

	/**
	 * Raw type used as the Guice key type in every getImplementation lookup.
	 */
	private Class clz;

	private boolean nameIsAnnotation;

    /**
     * Leaves injector, fig and clz unset; only has, set and cache hits in get run without them.
     */
    protected AbstractConfigurationProvider() {

    }

    protected AbstractConfigurationProvider(Injector injector, Fig fig, Class clz) {
        // Defaults to @Named lookup.
        this(injector, fig, clz, false);
    }

    protected AbstractConfigurationProvider(Injector injector, Fig fig, Class clz, boolean nameIsAnnotation) {
        this.injector = injector;
        this.fig = fig;
        this.clz = clz;
        this.nameIsAnnotation = nameIsAnnotation;
    }

	public boolean has(String name) {
		return registry != null && registry.containsKey(name);
	}

	public T get(String name) {

        // A cache hit skips Fig entirely; entries stay until configurationChanged clears them.
        // One read, so a reload clearing the registry meanwhile gives a miss and not null.
        T cached = registry.get(name);
        if(cached != null) {
            logger.trace("Getting [{}] from registry", name);
            return cached;
        }

        // SEPARATOR is a regex for a literal dot, so "platforms.solr" reaches fig.get as
        // ["platforms", "solr"].
        Config config = fig.get(name.split(SEPARATOR));

        T instance = null;

        if(config != null) {
            instance = getConfigured(name, config);
        }

        // This also covers a config that exists but whose implementation cannot be built: the
        // requested name itself is then tried as a binding or class.
        if(instance == null) {
            logger.trace("No configured instance found for {}", name);
            instance = getImplementation(name, nameIsAnnotation);
        } else {
            if(logger.isTraceEnabled()) {
                logger.trace("Configured instance [{}]", name);
            }
        }

        set(name, instance);

        return instance;
	}

	/**
	 * The config's "name" value chooses the implementation; every config value is then copied into
	 * it by label, but only when the instance is a ParameterSupport.
	 */
	protected T getConfigured(String name, Config config) {
        if(config != null) {
            T instance = getImplementation(config.value(INSTANCE_NAME).as_string(), nameIsAnnotation);
            if(instance instanceof ParameterSupport) {
                ParameterSupport configurable = (ParameterSupport)instance;
                for (Value value : config.values()) {
                    configurable.setParameterValue(value.label(), value.as_string());
                }
            }
            return instance;
        }
        return null;
    }

    protected T getImplementation(String name) {
        return getImplementation(name, false);
    }

    protected T getImplementation(String name, boolean isAnnotation) {

        T impl = null;

        try {

            if(isAnnotation) {
                // A name that is not a class throws ClassNotFoundException here, which leads to
                // the catch below.
                Class annotationClass = Class.forName(name);
                impl = (T)injector.getInstance(Key.get(clz, annotationClass));
            } else {
                impl = (T)injector.getInstance(Key.get(clz, Names.named(name)));
            }

            logger.trace("Got instance of {} bound with [{}] via dependency injection", impl.getClass().getName(), name);
        } catch (Exception e) {
            logger.trace("No instance of {} annotated or bound", name);
            try {
                // Needs an accessible no-arg constructor; the cast to T is unchecked, so a wrong
                // type is not detected at this point.
                impl = (T)Class.forName(name).newInstance();
                if(impl != null) {
                    // Fills @Inject fields and methods on the object built by reflection, as Guice
                    // would for a bound instance.
                    injector.injectMembers(impl);
                    logger.trace("[{}] instantiated from class name", name);
                }
            } catch (InstantiationException e1) {
                logger.warn("Failed to instantiate [{}]", name, e1);
            } catch (IllegalAccessException e1) {
                logger.warn("Illegal access exception when instantiating [{}]", name);
            } catch (ClassNotFoundException e1) {
                // Logged only at debug and yields null, the normal result when a name is neither
                // bound nor a class.
                logger.debug("Class not found for [{}]", name);
            }
        }

        return impl;
    }

	/**
	 * Stores only non-null instances that differ, by equals, from the current entry; the check and
	 * the put are separate steps, so with concurrent calls the last put wins.
	 */
	public void set(String name, T instance) {
		if(instance != null && !instance.equals(registry.get(name))) {
            logger.trace("Adding [{}] to registry", name);
            registry.put(name, instance);
		} else {
            logger.trace("Instance already in registry [{}]", name);
        }
	}

    protected Map<String, T> getRegistry() {
        return registry;
    }

    /**
     * Clears rather than rebuilds; instances are created again lazily. Only fires once this
     * provider is registered on the bus that posts FigReloadedEvent.
     */
    @Subscribe
    public void configurationChanged(FigReloadedEvent event) {
        logger.debug("Fig hierarchy reloaded {} - resetting provider registry for {}",  event.getClass(), getClass());
        registry.clear();
    }
}
