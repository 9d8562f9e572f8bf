/*
 * Checks that methods marked @LicenseRestricted throw LicenseException of type NOT_FOUND when the
 * application runs without a licence, whether or not the annotation names a capability. Guarded is
 * taken from the injector rather than constructed directly, and its ran flag staying false shows
 * that neither method body executed.
 */
package renretia.license;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.RenreTiaApplication;
import renretia.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class LicenseRestrictedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Guarded {

        boolean ran;

        @LicenseRestricted
        public void general() {
            ran = true;
        }

        @LicenseRestricted(capability = "media")
        public void media() {
            ran = true;
        }
    }

    @After
    public void clear() {
        // Shutdown happens here rather than in the test, so the application stops even after a
        // failed assertion.
        RenreTiaApplication.getInstance().shutdown();
        TestSupport.clear();
    }

    @Test
    public void restrictedMethodsThrowBeforeTheirBodyRuns() throws Exception {
        TestSupport.isolate(tmp);
        RenreTiaApplication.getInstance().start();
        Guarded guarded = RenreTiaApplication.getInstance().getInjector().getInstance(Guarded.class);

        // The plain annotation and the one naming the capability "media" must both fail the same
        // way when there is no licence.
        for (Runnable method : new Runnable[] {guarded::general, guarded::media}) {
            try {
                method.run();
                fail("ran");
            } catch (LicenseException e) {
                assertEquals(LicenseException.Type.NOT_FOUND, e.getType());
            }
        }
        assertFalse(guarded.ran);
    }
}
