/*
 * Lazily creates the shared Guava EventBus. Both methods lock the class, so racing first calls
 * share one bus, and subscribers of a destroyed bus miss later posts.
 */
package renretia.event;

import com.google.common.eventbus.EventBus;

/**
 * Holds the one application-wide event bus, made on first use.
 */
public class EventBusContext {

    private static EventBus eventBus;

    public static synchronized EventBus getInstance() {
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        return eventBus;
    }

    /**
     * Drops the bus, so the next getInstance makes a new one.
     */
    public static synchronized void destroy() {
        eventBus = null;
    }
}
