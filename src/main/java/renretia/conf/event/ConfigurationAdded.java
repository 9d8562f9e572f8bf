/*
 * Event for a configuration file or directory that appeared under a config root; its Config may be
 * null.
 */
package renretia.conf.event;

import java.nio.file.Path;

import renretia.fig.Config;

public class ConfigurationAdded extends ConfigurationEvent {

    public ConfigurationAdded(Path configRoot, String configName, Config config) {
        super(configRoot, configName, config);
    }

    public ConfigurationAdded(Path configRoot, String configName) {
        super(configRoot, configName);
    }
}
