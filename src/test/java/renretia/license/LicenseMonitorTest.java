/*
 * Tests LicenseMonitor's expiry alerts: how often it posts one for a given time left, and that in
 * a started application an alert reaches both a test subscriber and ApplicationAlertSubscriber's
 * message. staticDelayTimeUnit is a static field that switches the unit of the monitor's delays.
 * It is reset to null after each test so the change does not leak into other tests. Each alert
 * carries the chosen Frequency under EXPIRES_WITHIN_EVENT_CONTEXT_ATTRIBUTE_NAME.
 */
package renretia.license;

import com.google.common.eventbus.EventBus;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.ApplicationAlertSubscriber;
import renretia.RenreTiaApplication;
import renretia.TestSupport;
import renretia.event.EventBusContext;
import renretia.license.LicenseMonitor.Frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LicenseMonitorTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void milliseconds() {
        // Milliseconds make each alert delay short enough for the awaits in the direct monitor
        // test.
        LicenseMonitor.staticDelayTimeUnit = TimeUnit.MILLISECONDS;
    }

    @After
    public void clear() {
        LicenseMonitor.staticDelayTimeUnit = null;
        TestSupport.clear();
    }

    @Test
    public void aLicenceExpiringWithinADayPostsHourlyAlerts() throws Exception {
        // PLM reads its licence after its monitor has started: a first check in seconds finds it
        LicenseMonitor.staticDelayTimeUnit = TimeUnit.SECONDS;
        TestSupport.isolate(tmp);
        // Two hours left falls within a day, which is the case expected to alert hourly.
        TestSupport.licence("host: *", "license.expiration-date: " + TestSupport.in(2 * HOUR));
        RenreTiaApplication.getInstance().start();
        TestSupport.Alerts alerts = new TestSupport.Alerts();
        // This subscriber is registered after start. It still sees the first alert because that
        // alert is delayed by seconds, as the comment above explains.
        EventBusContext.getInstance().register(alerts);
        try {
            // Both conditions are awaited because the alert reaching this test's subscriber does
            // not by itself show that ApplicationAlertSubscriber has stored its message.
            TestSupport.await(() -> !alerts.events.isEmpty() && ApplicationAlertSubscriber.getMessageToShow() != null);
        } finally {
            RenreTiaApplication.getInstance().shutdown();
        }

        assertEquals(Frequency.HOURLY, alerts.events.get(0).get(LicenseMonitor.EXPIRES_WITHIN_EVENT_CONTEXT_ATTRIBUTE_NAME));
        assertTrue(ApplicationAlertSubscriber.getMessageToShow().startsWith("The license for Renretia expires on: "));
    }

    @Test
    public void theAlertFrequencyFollowsTheTimeLeft() throws Exception {
        // Each time left is paired with its expected frequency. A licence that expired an hour ago
        // and one with 800 days left both give HOURLY; 3 days gives DAILY, 14 days WEEKLY and 60
        // days MONTHLY.
        long[] left = {-HOUR, 3 * DAY, 14 * DAY, 60 * DAY, 800 * DAY};
        Frequency[] expected = {Frequency.HOURLY, Frequency.DAILY, Frequency.WEEKLY, Frequency.MONTHLY, Frequency.HOURLY};
        for (int i = 0; i < left.length; i++) {
            Date expires = new Date(System.currentTimeMillis() + left[i]);
            // Each round gets a fresh bus and alert list, so events from one round never satisfy
            // the next.
            EventBus eventBus = new EventBus();
            TestSupport.Alerts alerts = new TestSupport.Alerts();
            eventBus.register(alerts);
            // Only getExpirationDate is overridden, so each round hands the monitor exactly the
            // date under test.
            LicenseMonitor monitor = new LicenseMonitor(new NoLicenseManager() {
                @Override
                public Date getExpirationDate() {
                    return expires;
                }
            }, eventBus);
            monitor.start();
            try {
                TestSupport.await(() -> !alerts.events.isEmpty());
            } finally {
                // Destroy runs in finally, so a timed-out round does not leave its monitor
                // posting.
                monitor.destroy();
            }
            assertEquals(expected[i], alerts.events.get(0).get(LicenseMonitor.EXPIRES_WITHIN_EVENT_CONTEXT_ATTRIBUTE_NAME));
        }
    }
}
