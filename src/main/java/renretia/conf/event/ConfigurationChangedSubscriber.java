/*
 * Reloads the whole Fig tree on every configuration event, whatever the event's kind or file.
 */
package renretia.conf.event;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Fig;

public class ConfigurationChangedSubscriber extends AbstractConfigurationChangedSubscriber {

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationChangedSubscriber.class);

	public ConfigurationChangedSubscriber(EventBus eventBus, Fig fig) {
        super(eventBus, fig);
	}

	/**
	 * Subscribing to the abstract base type receives Added, Modified and Deleted events alike.
	 */
	@Subscribe
    public void configChanged(ConfigurationEvent event) {

        logger.debug("Received event {}", event);

        reloadFig();
	}

}
