/*
 * Does all its work in the constructor: at info level it logs one line with the name, then one
 * indented line per value in the config's order, each value printed as it stands.
 */
package renretia.fig.visitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Value;

/**
 * Logs a config's name and each of its labels and values.
 */
public class ConfigLogger {

    private static final Logger logger = LoggerFactory.getLogger(ConfigLogger.class);

    public ConfigLogger(Config config) {
        logger.info("Config [{}]", config.name());
        for (Value value : config.values()) {
            logger.info("    {}: {}", value.label(), value.as_string());
        }
    }
}
