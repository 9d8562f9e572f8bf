/*
 * Wraps a name and a map of strings as Value objects and keeps the order of the given map's
 * entries; lookups are by exact key.
 */
package renretia.fig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of values, such as the keys of one .conf file; conf/platforms/solr.conf is named
 * "platforms.solr".
 */
public class Config {

    private final String name;
    /**
     * LinkedHashMap keeps insertion order, so values() iterates in the source map's order;
     * PropertiesLoader passes TreeMaps, so its configs come out in key order.
     */
    private final Map<String, Value> values = new LinkedHashMap<>();

    public Config(String name, Map<String, String> values) {
        this.name = name;
        // The entries are copied, so later changes to the caller's map do not show here.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            this.values.put(entry.getKey(), new Value(entry.getKey(), entry.getValue()));
        }
    }

    public String name() {
        return name;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /**
     * Null where the key is absent.
     */
    public Value value(String key) {
        return values.get(key);
    }

    public Collection<Value> values() {
        return values.values();
    }
}
