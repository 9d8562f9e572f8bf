/*
 * Tests development-mode copying of conf files. With watching on and mode "dev", a file written
 * under the project's src/main/resources/conf folder must appear under the conf folder the
 * application reads, and its content must then show up in Fig. The second test checks only the
 * mapping from a source path to a target path. That mapping needs nothing but the renretia.conf
 * property, so it calls the static method without starting the application.
 */
package renretia.conf.event;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.RenreTiaApplication;
import renretia.TestSupport;
import renretia.fig.Fig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class LocalDevelopmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        TestSupport.clear();
    }

    @Test
    public void inDevelopmentModeAChangedSourceConfIsCopiedIntoTheConfFolder() throws Exception {
        TestSupport.isolate(tmp);
        File project = tmp.newFolder();
        File target = new File(project, "target/classes/conf");
        File source = new File(project, "src/main/resources/conf");
        target.mkdirs();
        source.mkdirs();
        // The application reads its conf from the target folder. The target path of a copied file
        // is built from this same property, as the second test shows.
        System.setProperty("renretia.conf", target.getPath());
        System.setProperty("renretia.conf.watch", "true");
        System.setProperty("renretia.mode", "dev");
        RenreTiaApplication.getInstance().start();
        try {
            Fig fig = RenreTiaApplication.getInstance().getInjector().getInstance(Fig.class);
            TestSupport.write(new File(source, "platforms.primary.conf"), "index: copied");

            // Waiting on Fig, not on the file, proves the copied content reached the running
            // configuration. The file check then confirms that platforms.primary.conf landed as
            // platforms/primary/primary.conf.
            TestSupport.await(() -> fig.get("platforms.primary") != null && fig.get("platforms.primary").has("index"));
            assertEquals("index: copied", new String(java.nio.file.Files.readAllBytes(new File(target, "platforms/primary/primary.conf").toPath())));
        } finally {
            // Shutdown sits in finally, so a failed wait or assertion still stops the started
            // application.
            RenreTiaApplication.getInstance().shutdown();
        }
    }

    @Test
    public void theTargetKeepsThePathBelowConfWithDottedNamesAsFolders() throws Exception {
        String conf = tmp.newFolder().getPath();
        System.setProperty("renretia.conf", conf);
        // The source root holds a folder named "shop-2.1", whose name contains a dot. The expected
        // results show that only the dots of the file name below conf become folders.
        String sourceRoot = File.separator + "shop-2.1" + File.separator + "src" + File.separator + "main" + File.separator + "resources";
        String sourceConf = sourceRoot + File.separator + "conf" + File.separator;

        // Worked cases: a one-part name such as a.conf stays in the conf root. platforms.solr.conf
        // becomes platforms/solr/solr.conf, where the last part names both the innermost folder
        // and the file.
        assertEquals(conf + File.separator + "a.conf", LocalDevelopmentConfigurationChangedSubscriber.getTargetConfig(sourceConf + "a.conf"));
        assertEquals(String.join(File.separator, conf, "platforms", "solr", "solr.conf"),
                LocalDevelopmentConfigurationChangedSubscriber.getTargetConfig(sourceConf + "platforms.solr.conf"));
        try {
            // A path with no conf segment is rejected with IllegalArgumentException rather than
            // mapped somewhere.
            LocalDevelopmentConfigurationChangedSubscriber.getTargetConfig(sourceRoot + File.separator + "a.conf");
            fail("no conf segment");
        } catch (IllegalArgumentException expected) {
            // the path has no conf folder
        }
    }
}
