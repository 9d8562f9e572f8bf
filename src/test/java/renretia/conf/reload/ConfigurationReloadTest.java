/*
 * Tests conf reloading end to end, then the watcher on its own. The first test edits a platform
 * conf file in a started application. It waits until ConfiguredPlatformProvider hands out a
 * platform built from the new values, then checks that Fig holds them as well. The second test
 * drives ConfigurationWatcher on a private EventBus and records every ConfigurationEvent in
 * Events. It steps through add, modify, new folder, file in that folder and delete, and waits for
 * each step's event before making the next change.
 */
package renretia.conf.reload;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.RenreTiaApplication;
import renretia.TestPlatform;
import renretia.TestSupport;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.conf.event.ConfigurationAdded;
import renretia.conf.event.ConfigurationDeleted;
import renretia.conf.event.ConfigurationEvent;
import renretia.conf.event.ConfigurationModified;
import renretia.fig.Fig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ConfigurationReloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        TestSupport.clear();
    }

    /**
     * The cast expects the provider to build a TestPlatform for platforms.primary. Its index
     * parameter mirrors the "index:" line of the conf file.
     */
    private static String index(ConfiguredPlatformProvider provider) {
        return ((TestPlatform) provider.get("platforms.primary")).parameters.get("index");
    }

    @Test
    public void editingAConfFileReloadsFigAndClearsTheProviders() throws Exception {
        File conf = TestSupport.isolate(tmp);
        File platform = TestSupport.write(new File(conf, "platforms/primary.conf"), "name: renretia.Primary", "index: one");
        System.setProperty("renretia.conf.watch", "true");
        RenreTiaApplication.getInstance().start();
        try {
            // The provider is fetched once, before the edit. This same instance must later hand
            // out a platform built from the rewritten file, so a platform it kept from before
            // would make the wait time out.
            ConfiguredPlatformProvider provider = RenreTiaApplication.getInstance().getInjector().getInstance(ConfiguredPlatformProvider.class);
            assertEquals("one", index(provider));

            TestSupport.write(platform, "name: renretia.Primary", "index: two");
            TestSupport.await(() -> "two".equals(index(provider)));
            assertEquals("two", RenreTiaApplication.getInstance().getInjector().getInstance(Fig.class).get("platforms.primary").value("index").as_string());
        } finally {
            RenreTiaApplication.getInstance().shutdown();
        }
    }

    public static class Events {

        /**
         * Events are added by whatever thread posts to the bus and read by the test thread inside
         * await, so the list must tolerate concurrent use.
         */
        final List<ConfigurationEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void changed(ConfigurationEvent event) {
            events.add(event);
        }

        /**
         * An event matches on its type and on the file it names, rebuilt as the config root
         * resolved with the config name. Earlier events stay in the list, so an await can also be
         * met by an event already received.
         */
        void await(Class<? extends ConfigurationEvent> type, File file) throws InterruptedException {
            TestSupport.await(() -> events.stream().anyMatch(event -> type.isInstance(event)
                    && event.getConfigRoot().resolve(event.getConfigName()).toFile().equals(file)));
        }
    }

    @Test
    public void theWatcherPostsAddedModifiedAndDeletedAlsoInANewFolder() throws Exception {
        File root = tmp.newFolder();
        EventBus eventBus = new EventBus();
        Events events = new Events();
        eventBus.register(events);
        ConfigurationWatcher watcher = new ConfigurationWatcher(eventBus);
        watcher.registerConfig(root.getPath());
        watcher.start();
        try {
            File conf = TestSupport.write(new File(root, "a.conf"), "a: 1");
            events.await(ConfigurationAdded.class, conf);
            // A second write to the same file must produce ConfigurationModified, not another
            // ConfigurationAdded.
            TestSupport.write(conf, "a: 2");
            events.await(ConfigurationModified.class, conf);
            File folder = new File(root, "sub");
            folder.mkdir();
            // The new folder is itself posted as added. The next step expects a file written
            // inside it to be reported too, so the watcher must be watching the new folder by
            // then.
            events.await(ConfigurationAdded.class, folder);
            File inFolder = TestSupport.write(new File(folder, "b.conf"), "b: 1");
            events.await(ConfigurationAdded.class, inFolder);
            conf.delete();
            events.await(ConfigurationDeleted.class, conf);
        } finally {
            // Destroy runs in finally, so the watcher stops even when an await fails.
            watcher.destroy();
        }

        try {
            // Registering a folder that does not exist fails at once with IOException, without
            // start ever being called.
            new ConfigurationWatcher(eventBus).registerConfig(new File(root, "missing").getPath());
            fail("registered");
        } catch (IOException expected) {
            // a folder that is not there
        }
    }
}
