/*
 * Gives each event a mutable name-to-value map, where put replaces any value under the same name
 * and get returns null for an absent name.
 */
package renretia.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the application's events, carrying a context map that subscribers read.
 */
public class Event {

    private final Map<String, Object> context = new HashMap<>();

    public void put(String name, Object value) {
        context.put(name, value);
    }

    public Object get(String name) {
        return context.get(name);
    }
}
