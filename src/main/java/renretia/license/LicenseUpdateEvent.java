/*
 * Adds nothing to Event; only its type tells it apart from other events.
 */
package renretia.license;

import renretia.event.Event;

public class LicenseUpdateEvent extends Event
{

}
