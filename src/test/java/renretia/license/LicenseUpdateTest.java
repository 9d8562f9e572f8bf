/*
 * Checks a licence update at run time. Posting LicenseUpdateEvent must make InitializerModule hold
 * a new LicenseManager read from the rewritten file, and the injector must hand out that new
 * manager. From then on only the new manager's monitor may post alerts, and shutdown must stop it.
 * Old and new alerts are told apart by their message, which names the expiry date of each licence.
 */
package renretia.license;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.InitializerModule;
import renretia.RenreTiaApplication;
import renretia.TestSupport;
import renretia.event.ApplicationAlertEvent;
import renretia.event.EventBusContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LicenseUpdateTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        LicenseMonitor.staticDelayTimeUnit = null;
        TestSupport.clear();
    }

    @Test
    public void anUpdateReplacesTheManagerWithOneReadAfreshThatTheInjectorHandsOutAndShutdownStops() throws Exception {
        TestSupport.isolate(tmp);
        // Hourly alerts, every second here, each naming the expiry date of its manager's licence
        LicenseMonitor.staticDelayTimeUnit = TimeUnit.SECONDS;
        // An expiry two hours away gives hourly alerts. The rewritten file expires in three hours,
        // so its alert message differs from this one.
        File licence = TestSupport.licence("host: *", "email: old@b.c", "license.expiration-date: " + TestSupport.in(2 * HOUR));
        RenreTiaApplication.getInstance().start();
        TestSupport.Alerts alerts = new TestSupport.Alerts();
        EventBusContext.getInstance().register(alerts);
        TestSupport.await(() -> !alerts.events.isEmpty());
        // Kept to tell the old manager's alerts apart from the new manager's.
        String oldAlert = alerts.events.get(0).getMessage();
        LicenseManager old = InitializerModule.getLicenseManager();

        TestSupport.write(licence, "host: *", "email: new@b.c", "license.expiration-date: " + TestSupport.in(3 * HOUR));
        // The checks that follow read the manager at once, so the update is expected to be
        // complete when post returns.
        EventBusContext.getInstance().post(new LicenseUpdateEvent());

        LicenseManager current = InitializerModule.getLicenseManager();
        assertNotSame(old, current);
        assertEquals("new@b.c", current.getLicensedEmailAddress());
        assertSame(current, RenreTiaApplication.getInstance().getInjector().getInstance(LicenseManager.class));
        alerts.events.clear();
        // With alerts every second, 2.5 seconds leaves room for at least one alert from the new
        // manager.
        Thread.sleep(2500);
        assertFalse(alerts.events.isEmpty());
        for (ApplicationAlertEvent alert : alerts.events) {
            assertTrue("the old manager still posts", !alert.getMessage().equals(oldAlert));
        }

        RenreTiaApplication.getInstance().shutdown();
        alerts.events.clear();
        // 1.5 seconds is longer than one alert interval, so a monitor still running would have
        // posted in that time.
        Thread.sleep(1500);
        assertTrue("the new manager still posts after shutdown", alerts.events.isEmpty());
    }
}
