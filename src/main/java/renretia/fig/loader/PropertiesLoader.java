/*
 * Walks a folder for .conf files, loads each as Properties, groups their keys under a dotted
 * config name and then turns each group into a Config. load and read fill one shared TreeMap, so a
 * subclass can read more folders into it before the Configs are built, and configs come out sorted
 * by name. Files are read in sorted path order, so where two files map to one name, the later
 * path's values win key by key.
 */
package renretia.fig.loader;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import renretia.fig.Config;
import renretia.fig.util.FileUtils;

/**
 * Reads the *.conf files (java.util.Properties syntax) below a folder. A file's config name is
 * its path below the folder without ".conf", folders and dots both separating; a file named like
 * its own folder stands for that folder, so platforms/solr/solr.conf is "platforms.solr" too.
 */
public class PropertiesLoader implements Loader {

    private static final String EXTENSION = ".conf";

    private final String location;

    public PropertiesLoader(String location) {
        this.location = location;
    }

    @Override
    public Collection<Config> load() {
        Map<String, Map<String, String>> configs = new TreeMap<>();
        read(configs);
        List<Config> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : configs.entrySet()) {
            result.add(new Config(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * The hook that subclasses override to read further folders into the same map, as
     * MergedPropertiesLoader does.
     */
    protected void read(Map<String, Map<String, String>> configs) {
        read(location, configs);
    }

    /**
     * Adds the configs of a folder to those read so far, its values replacing theirs key by key.
     * A folder that is not there adds nothing.
     */
    protected static void read(String location, Map<String, Map<String, String>> configs) {
        Path root = FileUtils.getResourceAsFile(location).toPath();
        if (!Files.isDirectory(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // A folder named x.conf is skipped by the regular-file test. Sorting fixes the order:
            // platforms/solr.conf sorts before platforms/solr/solr.conf because '.' comes before
            // '/', so the latter's values win where both set a key.
            for (Path file : paths.filter(p -> p.toString().endsWith(EXTENSION) && Files.isRegularFile(p)).sorted().collect(Collectors.toList())) {
                Properties properties = new Properties();
                // Going through a Reader reads the file as UTF-8, not the ISO-8859-1 that
                // Properties uses for a stream.
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
                // computeIfAbsent keeps a map that is already there, which is what lets a later
                // file or folder merge into earlier values instead of replacing them.
                Map<String, String> values = configs.computeIfAbsent(configName(root.relativize(file)), name -> new TreeMap<>());
                for (String key : properties.stringPropertyNames()) {
                    values.put(key, properties.getProperty(key));
                }
            }
        } catch (IOException e) {
            // One failed file stops the whole load, and load then returns nothing.
            throw new UncheckedIOException("Unable to read configuration from " + location, e);
        }
    }

    /**
     * Trace: platforms/solr/solr.conf has the parent platforms/solr, whose file name is solr, so
     * the name becomes platforms/solr.conf and then platforms.solr; a top-level renretia.conf has
     * no parent and gives renretia.
     */
    private static String configName(Path relative) {
        String name = relative.toString();
        Path parent = relative.getParent();
        if (parent != null && relative.getFileName().toString().equals(parent.getFileName() + EXTENSION)) {
            name = parent + EXTENSION;
        }
        // Dots inside file names stay, so a/b.c.conf and a/b/c.conf both give a.b.c and merge into
        // one config.
        return name.substring(0, name.length() - EXTENSION.length()).replace(File.separatorChar, '.');
    }
}
