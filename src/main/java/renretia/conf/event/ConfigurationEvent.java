/*
 * Base of the configuration change events. It carries the watched root, the entry name relative to
 * that root, and an optional parsed Config.
 */
package renretia.conf.event;

import java.nio.file.Path;

import renretia.fig.Config;

public abstract class ConfigurationEvent {

    private Path configRoot;

    private String configName;

    private Config config;

    public ConfigurationEvent(Path configRoot, String configName, Config config) {
        this.configRoot = configRoot;
        this.configName = configName;
        this.config = config;
    }

    /**
     * Leaves config null, so getConfig returns null for events built this way.
     */
    public ConfigurationEvent(Path configRoot, String configName) {
        this(configRoot, configName, null);
    }


    public Config getConfig() {
        return config;
    }

    public Path getConfigRoot() {
        return configRoot;
    }

    public String getConfigName() {
        return configName;
    }
}
