/*
 * Guava event bus subscriber that logs each ApplicationAlertEvent at warn level and remembers the
 * latest one with the time it arrived. The count belongs to each instance, but the last event and
 * its date are static, so every instance shares them and the static accessors report the latest
 * alert seen by any subscriber.
 */
package renretia;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.event.ApplicationAlertEvent;

public class ApplicationAlertSubscriber {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationAlertSubscriber.class);
    private long alertCount = 0;
    private static ApplicationAlertEvent previousEvent;
    private final boolean executeOnce;
    private static Date eventDate;

    public ApplicationAlertSubscriber() {
        executeOnce = false;
    }

    public ApplicationAlertSubscriber(boolean executeOnce) {
        this.executeOnce = executeOnce;
    }

    @Subscribe
    @AllowConcurrentEvents
    public synchronized void alertReceived(final ApplicationAlertEvent applicationAlertEvent) {
        // With executeOnce, only the first alert is counted and stored; three alerts leave a count
        // of 1 and the first event kept.
        if (executeOnce && alertCount >= 1) {
            // On receiving the first alert all the others get ignored
            return;
        }
        ++alertCount;
        logger.warn(applicationAlertEvent.getMessage());
        previousEvent = applicationAlertEvent;
        eventDate = new Date();
    }

    public long getAlertCount() {
        return alertCount;
    }

    public ApplicationAlertEvent getPreviousEvent() {
        return previousEvent;
    }

    /**
     * Returns null both before any alert and when the latest alert has no message.
     */
    public static String getMessageToShow() {
        if (previousEvent != null) {
            if (previousEvent.getMessage() != null) {
                return previousEvent.getMessage();
            }
        }

        return null;
    }

    public static Date getEventDate() {
        return eventDate;
    }
}
