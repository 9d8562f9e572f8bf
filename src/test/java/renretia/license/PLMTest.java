/*
 * Tests where PLM finds its licence and how it judges it. The order tried is the path in
 * PARAMETER_LICENSE_FILE_PATH (a folder or a file), then the license-file setting in
 * renretia.conf, then renretia.lic in the user's home folder. No licence gives NOT_FOUND and an
 * unsigned one gives INVALID. Every test starts from TestSupport.isolate, whose returned conf
 * folder the conf-setting test writes into.
 */
package renretia.license;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.InitializerModule;
import renretia.RenreTiaApplication;
import renretia.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PLMTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File conf;

    @Before
    public void isolate() throws Exception {
        conf = TestSupport.isolate(tmp);
    }

    @After
    public void clear() {
        TestSupport.clear();
    }

    /**
     * Runs the check and expects a LicenseException of the given type. A check that returns
     * normally fails the test.
     */
    private static void assertInvalid(LicenseException.Type type, Runnable check) {
        try {
            check.run();
            fail("valid");
        } catch (LicenseException e) {
            assertEquals(type, e.getType());
        }
    }

    @Test
    public void theLicencePathIsReadAsAFolderOrAFile() throws Exception {
        TestSupport.licence("email: folder@b.c");
        // The licence written by TestSupport.licence is found through the path property, read as a
        // folder. Pointing the property at a file then makes PLM read that file directly.
        assertEquals("folder@b.c", new PLM(null).getLicensedEmailAddress());

        File file = TestSupport.write(tmp.newFile(), "email: file@b.c");
        System.setProperty(PLM.PARAMETER_LICENSE_FILE_PATH, file.getPath());
        assertEquals("file@b.c", new PLM(null).getLicensedEmailAddress());
    }

    @Test
    public void withoutALicencePathTheConfsLicenseFileThenTheHomeFolderIsRead() throws Exception {
        System.clearProperty(PLM.PARAMETER_LICENSE_FILE_PATH);
        File licence = TestSupport.write(tmp.newFile(), "email: conf@b.c");
        // The conf setting takes a file: URL built from the licence's absolute path.
        TestSupport.write(new File(conf, "renretia.conf"), "license-file: file://" + licence.getAbsolutePath());
        // The application is started and stopped only so that it builds its manager from the conf.
        // InitializerModule still returns that manager after shutdown.
        RenreTiaApplication.getInstance().start();
        RenreTiaApplication.getInstance().shutdown();
        assertEquals("conf@b.c", InitializerModule.getLicenseManager().getLicensedEmailAddress());

        TestSupport.write(new File(System.getProperty("user.home"), "renretia.lic"), "email: home@b.c");
        // A PLM built directly here finds the renretia.lic written into the user.home folder.
        assertEquals("home@b.c", new PLM(null).getLicensedEmailAddress());
    }

    @Test
    public void withoutALicenceItIsNotFound() {
        assertInvalid(LicenseException.Type.NOT_FOUND, () -> new PLM(null).isValid());
    }

    @Test
    public void anUnsignedLicenceIsInvalidAndListsItsExpandedCapabilities() throws Exception {
        TestSupport.licence("host: *", "email: a@b.c", "fusion.ai: *", "solr: core1", "environment: Developer");
        PLM plm = new PLM(null);

        assertInvalid(LicenseException.Type.INVALID, plm::isValid);
        assertInvalid(LicenseException.Type.INVALID, () -> plm.isValid("media"));
        Set<String> names = new HashSet<>();
        plm.getLicensedModules().forEach(capability -> names.add(capability.getName()));
        // The expected names include fusion for the fusion.ai field, plus security, webservices,
        // workflow and media, which no field names. So the listed modules are more than the
        // licence's own fields.
        assertEquals(new HashSet<>(java.util.Arrays.asList("fusion", "solr", "security", "webservices", "workflow", "media", "environment")), names);
        // "solr: core1" still yields an unlimited solr capability, while environment keeps its
        // scope, lower-cased.
        assertFalse(plm.getLicensedCapability("solr").hasLimitations());
        assertTrue(plm.getLicensedCapability("environment").containsScope("developer"));
    }
}
