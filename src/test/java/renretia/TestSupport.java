/*
 * Helpers shared by the application tests: isolate points the application's properties at
 * temporary folders, clear undoes that, write and licence create files, in formats instants and
 * await polls a condition. System properties are JVM-wide, so every test that calls isolate must
 * also call clear, or the next test reads its folders.
 */
package renretia;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;

import renretia.event.ApplicationAlertEvent;

import static org.junit.Assert.assertTrue;

/**
 * Test folders, files and waits; every test of the application starts behind isolate.
 */
public final class TestSupport {

    /**
     * Read once at class load, before isolate changes it, so that clear can put it back.
     */
    private static final String USER_HOME = System.getProperty("user.home");

    /**
     * Points renretia.conf, renretia.license.path and user.home at new folders, so that no
     * configuration or licence of the machine is read; returns the conf folder.
     */
    public static File isolate(TemporaryFolder tmp) throws IOException {
        File conf = tmp.newFolder();
        System.setProperty("renretia.conf", conf.getPath());
        System.setProperty("renretia.license.path", tmp.newFolder().getPath());
        System.setProperty("user.home", tmp.newFolder().getPath());
        return conf;
    }

    public static void clear() {
        // The returned set is not backed by the properties, so clearing inside the loop is
        // allowed; every renretia.* property goes, including ones a test set itself, such as
        // renretia.loader.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("renretia.")) {
                System.clearProperty(name);
            }
        }
        System.setProperty("user.home", USER_HOME);
    }

    /**
     * Writes renretia.lic in the licence folder that isolate made.
     */
    public static File licence(String... lines) throws IOException {
        // Takes the folder from the property, so isolate must run first; without it the parent is
        // null and the file lands in the working folder.
        return write(new File(System.getProperty("renretia.license.path"), "renretia.lic"), lines);
    }

    public static File write(File file, String... lines) throws IOException {
        // Makes any missing folders, e.g. platforms/solr for platforms/solr/solr.conf. Lines are
        // joined with \n with no trailing newline, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The ISO-8601 instant this many milliseconds from now.
     */
    public static String in(long millis) {
        // Instant.toString gives UTC with a Z suffix.
        return Instant.now().plusMillis(millis).toString();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds. The final assert evaluates the condition once
        // more without catching, so a condition that still throws fails the test with its
        // exception.
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A file that is being written may be read half-way, so a condition that throws is not met yet.
     */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    public static class Alerts {

        /**
         * The bus calls alert on the posting thread while the test reads the list on its own, so a
         * copy-on-write list avoids concurrent-modification failures.
         */
        public final List<ApplicationAlertEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void alert(ApplicationAlertEvent event) {
            events.add(event);
        }
    }
}
