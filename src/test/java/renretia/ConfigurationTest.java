/*
 * Tests how configuration is found and read at start: a custom loader named by a system property,
 * an overlay folder merged over the conf folder, a start that fails for a class that is no Loader,
 * and the ConfUtils defaults. Each test runs in fresh temporary folders set up by
 * TestSupport.isolate and has its renretia properties cleared afterwards, because all tests share
 * the JVM's system properties and the application singleton.
 */
package renretia;

import com.google.inject.CreationException;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.conf.utils.ConfUtils;
import renretia.fig.Config;
import renretia.fig.Fig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConfigurationTest {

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
     * Shuts down in finally, so the next test starts from scratch even when getInstance throws;
     * the returned Fig is read only after shutdown.
     */
    private static Fig startedFig() {
        RenreTiaApplication.getInstance().start();
        try {
            return RenreTiaApplication.getInstance().getInjector().getInstance(Fig.class);
        } finally {
            RenreTiaApplication.getInstance().shutdown();
        }
    }

    @Test
    public void aCustomLoaderIsUsed() {
        System.setProperty("renretia.loader", TestLoader.class.getName());

        // The conf folder is empty here, so a renretia config with this value can only have come
        // from TestLoader.
        assertEquals("TestLoader", startedFig().get("renretia").value("from").as_string());
    }

    @Test
    public void theOverlayWinsKeyByKey() throws Exception {
        File overlay = tmp.newFolder();
        TestSupport.write(new File(conf, "renretia.conf"), "a: base", "b: base");
        TestSupport.write(new File(overlay, "renretia.conf"), "b: overlay");
        // A solr.conf inside a folder named solr gives platforms.solr, and it exists only in the
        // overlay, so an overlay can add configs as well as change them.
        TestSupport.write(new File(overlay, "platforms/solr/solr.conf"), "c: overlay");
        System.setProperty("renretia.conf.overlay", overlay.getPath());

        Fig fig = startedFig();
        // a comes only from the base and b from the overlay, which shows a key-by-key merge rather
        // than one file replacing the other.
        assertEquals("base", fig.get("renretia").value("a").as_string());
        assertEquals("overlay", fig.get("renretia").value("b").as_string());
        assertNotNull(fig.get("platforms", "solr"));
    }

    @Test
    public void aLoaderThatIsNoLoaderFailsTheStart() {
        System.setProperty("renretia.loader", String.class.getName());
        try {
            RenreTiaApplication.getInstance().start();
            fail("started");
        } catch (CreationException e) {
            // The test expects the failure as an IllegalArgumentException that is the cause of
            // Guice's CreationException.
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void confUtilsFallsBackToItsDefaults() {
        Config config = new Config("c", Collections.singletonMap("zero", "0"));

        // A null config or a missing key gives the default; getInt keeps a stored 0, while the
        // positive readers treat 0 as unusable and fall back to 7.
        assertEquals(7, ConfUtils.getInt(null, "zero", 7));
        assertEquals(7, ConfUtils.getInt(config, "missing", 7));
        assertEquals(0, ConfUtils.getInt(config, "zero", 7));
        assertEquals(7, ConfUtils.getPositiveInt(config, "zero", 7));
        assertEquals(7L, ConfUtils.getPositiveLong(config, "zero", 7L));
    }
}
