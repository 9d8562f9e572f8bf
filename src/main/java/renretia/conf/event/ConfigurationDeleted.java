/*
 * Event for a removed configuration file or directory; it never carries a Config.
 */
package renretia.conf.event;

import java.nio.file.Path;

public class ConfigurationDeleted extends ConfigurationEvent {

    public ConfigurationDeleted(Path configRoot, String configName) {
        super(configRoot, configName);
    }
}
