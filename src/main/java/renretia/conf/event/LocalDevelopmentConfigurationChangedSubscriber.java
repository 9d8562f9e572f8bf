/*
 * Mirrors edits made to config sources under src/main/resources or src/main/profiles into the
 * application config directory, then reloads Fig. configChanged builds the source path from the
 * event and maps it to a target with getTargetConfig. It then copies, creates or deletes the
 * target according to the event type, and removes emptied parent folders after a delete. Paths
 * outside the two source roots leave the target untouched, yet Fig is still reloaded. Any
 * exception, including the IllegalArgumentException for a path with no conf segment, is logged,
 * and the reload is then skipped.
 */
package renretia.conf.event;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Fig;
import renretia.util.FigUtils;

public class LocalDevelopmentConfigurationChangedSubscriber extends AbstractConfigurationChangedSubscriber {

	private static final Logger logger = LoggerFactory.getLogger(LocalDevelopmentConfigurationChangedSubscriber.class);

	/**
	 * Folder name that separates the source root from the relative path kept in the target.
	 */
	private static final String CONF = "conf";

    private static final String CONF_EXTENSION = ".conf";

	/**
	 * Platform-separated relative path, matched as a substring anywhere in the source path.
	 */
	private static final String APPLICATION_CONFIG_SRC_ROOT = Paths.get("src", "main", "resources").toString();

	private static final String PROFILE_CONFIG_SRC_ROOT = Paths.get("src", "main", "profiles").toString();

    @Inject
    public LocalDevelopmentConfigurationChangedSubscriber(EventBus eventBus, Fig fig) {
        super(eventBus, fig);
    }

    @Subscribe
    public void configChanged(ConfigurationEvent event) {

        logger.debug("Received event {}", event);

        // getTargetConfig needs this string to contain a separator-wrapped conf segment.
        String sourceConfig = event.getConfigRoot() + File.separator + event.getConfigName();

        try {

            String targetConfig = getTargetConfig(sourceConfig);
            Path pathToSourceConfig = Paths.get(sourceConfig);
            Path pathToTargetConfig = Paths.get(targetConfig);

            logger.debug("Path to source config : {}", pathToSourceConfig);
            logger.debug("Path to target config : {}", targetConfig);

            logger.debug("Configuration change event received: {} on {}", event.getClass(), targetConfig);

            if(event instanceof ConfigurationAdded) {
                // A name ending in .conf is handled as a file; any other name is handled as a
                // directory.
                if(targetConfig.endsWith(CONF_EXTENSION)) {
                    File targetParent = pathToTargetConfig.toFile().getParentFile();
                    // mkdirs returns false when the folder already exists, so isDirectory covers
                    // that case; if both are false, nothing is copied.
                    if(isConfigPath(sourceConfig) && (targetParent.mkdirs() || targetParent.isDirectory())) {
                        Files.copy(pathToSourceConfig.toAbsolutePath(), pathToTargetConfig, StandardCopyOption.REPLACE_EXISTING);
                        logger.debug("Created {}", pathToSourceConfig);
                    }
                } else {
                    // createDirectory makes only the last level and throws if the parent is
                    // missing; the catch below then logs it.
                    if(!pathToTargetConfig.toFile().exists() && isConfigPath(sourceConfig)) {
                        Files.createDirectory(pathToTargetConfig);
                    }
                }
            } else if(event instanceof ConfigurationModified) {
                // Modified directories are ignored; only .conf files are copied again.
                if(targetConfig.endsWith(CONF_EXTENSION) && isConfigPath(sourceConfig) ) {
                    Files.copy(pathToSourceConfig.toAbsolutePath(), pathToTargetConfig, StandardCopyOption.REPLACE_EXISTING);
                    logger.debug("Updated {}", pathToSourceConfig);
                }
            } else if(event instanceof ConfigurationDeleted) {
                if(targetConfig.endsWith(CONF_EXTENSION)) {
                    if(isConfigPath(sourceConfig)) {
                        // Throws NoSuchFileException if the target was never copied, which ends
                        // handling before the reload.
                        Files.delete(pathToTargetConfig);
                        deleteEmptyParentDirectory(pathToTargetConfig.toFile());
                    }
                } else {
                    if(isConfigPath(sourceConfig)) {
                        // Deletes the directory recursively, contents included.
                        FileUtils.deleteDirectory(pathToTargetConfig.toFile());
                    }
                }
                logger.debug("Deleted {}", pathToSourceConfig);
            }

            reloadFig();

        } catch(Throwable th) {
            logger.error("Unable to update configuration {}", sourceConfig, th);
        }
    }

    /**
     * Keeps the part between the first and second conf segments and maps it under the application
     * config directory. For example, ".../src/main/resources/conf/platforms.solr.conf" gives
     * "platforms.solr.conf", which becomes "platforms/solr/solr.conf". "app.conf" stays flat.
     */
    protected static String getTargetConfig(String srcConf) {
		String delimiter = Pattern.quote(File.separator + CONF + File.separator);
		String[] splitSrcConf = srcConf.split(delimiter);
		if (splitSrcConf.length < 2) {
			logger.error("Unable to extract configuration path from {}", srcConf);
			throw new IllegalArgumentException();
		}
		String tgtConf = splitSrcConf[1];
		// Requires two or more dots in the path below conf, as in a.b.conf.
		if(tgtConf.endsWith(CONF_EXTENSION) && tgtConf.split("\\.").length > 2) {
			tgtConf = handleDotConcatenation(tgtConf, tgtConf);
		}
		return renretia.fig.util.FileUtils.getResourceAsFile(FigUtils.getApplicationConfig()) + File.separator + tgtConf;
	}

	/**
	 * Turns dots into folders and adds the second-last dot term as an extra folder, on the path
	 * below conf: "platforms.solr.conf" becomes "platforms/solr/solr.conf".
	 */
	private static String handleDotConcatenation(String sourceConfig, String targetConfig) {
		// Each dot not followed by "conf" becomes a separator, so "platforms.solr.conf" turns into
		// "platforms/solr.conf". A dot before a term that starts with conf, as in "a.config.conf",
		// also stays. quoteReplacement keeps a backslash separator literal.
		targetConfig = targetConfig.replaceAll("\\.(?!conf)", Matcher.quoteReplacement(File.separator));
		String[] sourceConfigTerms = sourceConfig.split("\\.");
		// For "platforms.solr.conf" this is "solr".
		String missingFolder = sourceConfigTerms[sourceConfigTerms.length - 2];
        StringBuilder sb = new StringBuilder(targetConfig);
        // The extra folder is inserted just after the last separator, in front of the file name.
        sb.insert(sb.lastIndexOf(File.separator) + 1, missingFolder + File.separator);
        return sb.toString();
    }

    /**
     * Climbs while each parent is empty, stopping at the application config directory.
     */
    private static void deleteEmptyParentDirectory(File file) throws IOException {
        // The stop directory is recomputed at each step, and equals compares abstract paths, not
        // resolved files.
        File parentFile = file.getParentFile();
        if (parentFile.list().length < 1 && !(parentFile.equals(renretia.fig.util.FileUtils.getResourceAsFile(FigUtils.getApplicationConfig())))) {
			FileUtils.deleteDirectory(parentFile);
			deleteEmptyParentDirectory(parentFile);
        }
    }

	/**
	 * Substring test, so any module's src/main/resources or src/main/profiles path matches.
	 */
	private boolean isConfigPath(String path) {
		return path.contains(APPLICATION_CONFIG_SRC_ROOT) || path.contains(PROFILE_CONFIG_SRC_ROOT);
	}


}
