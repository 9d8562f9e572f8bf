/*
 * Checks that getInjector starts the application on demand and that shutdown tears it down: every
 * module's destroy runs even when another one throws, the shared event bus is dropped, and the
 * licence monitor stops posting alerts. A licence that expires in two hours makes the monitor post
 * alerts, which the test collects from the bus before shutting down.
 */
package renretia;

import com.google.common.eventbus.EventBus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.event.EventBusContext;
import renretia.license.LicenseMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ShutdownTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // Reset to null so that later tests do not inherit the one-second unit.
        LicenseMonitor.staticDelayTimeUnit = null;
        TestSupport.clear();
    }

    @Test
    public void getInjectorStartsTheApplicationAndShutdownDestroysManagerModulesAndBus() throws Exception {
        TestSupport.isolate(tmp);
        // Hourly alerts, every second here; PLM reads its licence after its monitor has started,
        // so a first check within milliseconds would find none
        TestSupport.licence("host: *", "license.expiration-date: " + TestSupport.in(TimeUnit.HOURS.toMillis(2)));
        LicenseMonitor.staticDelayTimeUnit = TimeUnit.SECONDS;
        RenreTiaApplication application = RenreTiaApplication.getInstance();

        // No start was called, so getInjector itself starts the application here.
        assertTrue(application.getInjector() != null);
        assertFalse(application.getModules().isEmpty());

        EventBus eventBus = EventBusContext.getInstance();
        TestSupport.Alerts alerts = new TestSupport.Alerts();
        eventBus.register(alerts);
        // Waits up to 15 seconds for a first alert, so the monitor is known to be running before
        // shutdown.
        TestSupport.await(() -> !alerts.events.isEmpty());

        AtomicBoolean destroyed = new AtomicBoolean();
        // Both modules are added after start; the second one's flag shows that one failing destroy
        // does not stop the others.
        application.addModule(new AbstractRenreTiaModule() {
            @Override
            protected void configure() {
            }

            @Override
            public void destroy() {
                throw new IllegalStateException("destroy fails");
            }
        });
        application.addModule(new AbstractRenreTiaModule() {
            @Override
            protected void configure() {
            }

            @Override
            public void destroy() {
                destroyed.set(true);
            }
        });
        application.shutdown();

        assertTrue(destroyed.get());
        // getInstance after shutdown makes a new bus, which shows that the old one was dropped.
        assertNotSame(eventBus, EventBusContext.getInstance());
        int posted = alerts.events.size();
        // 1.5 seconds spans more than one tick at the one-second unit, so a monitor that was still
        // running would have posted.
        Thread.sleep(1500);
        assertEquals("the licence manager's monitor still posts", posted, alerts.events.size());
    }
}
