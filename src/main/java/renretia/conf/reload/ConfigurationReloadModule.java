/*
 * When configuration watching is enabled, configure builds a ConfigurationWatcher on the shared
 * event bus and registers the application config, the profile config if it is non-empty, and the
 * overlay config if its file exists, then starts it. An IOException is only logged, so the
 * application keeps running without reloads. After injection, a subscriber chosen by application
 * mode is registered on the same bus to handle the change events the watcher posts. destroy stops
 * the watcher if one was created.
 */
package renretia.conf.reload;

import com.google.inject.Injector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaApplication;
import renretia.RenreTiaModule;
import renretia.conf.event.ConfigurationChangedSubscriber;
import renretia.conf.event.LocalDevelopmentConfigurationChangedSubscriber;
import renretia.fig.Fig;
import renretia.util.FigUtils;

public class ConfigurationReloadModule extends AbstractRenreTiaModule {

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationReloadModule.class);

	private ConfigurationWatcher configWatcher;

	public ConfigurationReloadModule() {
		super(RenreTiaModule.Priority.LOWEST);
	}

	@Override
	protected void configure() {
		if(FigUtils.isConfigWatched()) {
			watchForConfigChanges();
		}
	}

	private void watchForConfigChanges() {
		try {
			logger.debug("Registering application configuration with configuration watcher ...");
			// The field is set before any registration, so if a later registration throws, start
			// is skipped but destroy can still close this watcher's watch service.
			configWatcher = new ConfigurationWatcher(eventBus);
			configWatcher.registerConfig(FigUtils.getApplicationConfig());
			String profileConf = FigUtils.getProfileConfig();
			if (profileConf != null && !profileConf.isEmpty()) {
				configWatcher.registerConfig(profileConf);
			}
			if(figOverlayExists()) {
				logger.debug("Registering overlay configuration with configuration watcher ...");
				configWatcher.registerConfig(FigUtils.getOverlayConfig());
			}
			configWatcher.start();
			logger.info("Configuration Reload Module loaded!");
		} catch (IOException ex) {
			logger.error("Unable to watch configuration changes", ex);
		}
	}

	private boolean figOverlayExists() {
		return FigUtils.getOverlayConfig() != null &&
				Files.exists(Paths.get(FigUtils.getOverlayConfig().startsWith("file://") ?
						FigUtils.getOverlayConfig().substring("file://".length()) :
						FigUtils.getOverlayConfig()));
	}

	@Override
	public void afterInjectorInitialised(Injector injector) {
		Fig fig = injector.getInstance(Fig.class);
		if(RenreTiaApplication.getMode() == RenreTiaApplication.Mode.DEVELOPMENT) {
			eventBus.register(new LocalDevelopmentConfigurationChangedSubscriber(eventBus, fig));
		}
		else {
			eventBus.register(new ConfigurationChangedSubscriber(eventBus, fig));
		}
	}

	@Override
	public void destroy() {
		// Stays null when watching is disabled.
		if(configWatcher!= null) {
			configWatcher.destroy();
		}
	}

}
