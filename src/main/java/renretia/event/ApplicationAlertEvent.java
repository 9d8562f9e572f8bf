/*
 * Carries one alert message through the event bus; the message is fixed at construction and may be
 * null.
 */
package renretia.event;

/**
 * An alert for the user, such as a licence about to expire; ApplicationAlertSubscriber logs it.
 */
public class ApplicationAlertEvent extends Event {

    private final String message;

    public ApplicationAlertEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
