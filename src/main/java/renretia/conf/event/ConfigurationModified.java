/*
 * Event for a configuration file whose contents changed; its Config may be null.
 */
package renretia.conf.event;

import java.nio.file.Path;

import renretia.fig.Config;

public class ConfigurationModified extends ConfigurationEvent {

    public ConfigurationModified(Path configRoot, String configName, Config config) {
        super(configRoot, configName, config);
    }

    public ConfigurationModified(Path configRoot, String configName) {
        super(configRoot, configName);
    }
}
