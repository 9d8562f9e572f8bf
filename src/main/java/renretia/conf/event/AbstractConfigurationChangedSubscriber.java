/*
 * Holds the reload step shared by configuration watchers. It reloads the Fig tree, logs each
 * config when trace logging is on, and posts a FigReloadedEvent so that providers clear their
 * caches.
 */
package renretia.conf.event;

import com.google.common.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.visitor.ConfigLogger;

public abstract class AbstractConfigurationChangedSubscriber {

    private static final Logger logger = LoggerFactory.getLogger(AbstractConfigurationChangedSubscriber.class);

    protected EventBus eventBus;

    protected Fig fig;

    protected AbstractConfigurationChangedSubscriber(EventBus eventBus, Fig fig) {
        this.eventBus = eventBus;
        this.fig = fig;
    }

    protected void reloadFig() {
        logger.debug("Reloading configuration tree.");
        fig.reload();
        if(logger.isTraceEnabled()) {
            for (Config conf : fig.configs()) {
                new ConfigLogger(conf);
            }
        }
        // With a null eventBus the tree still reloads, but provider registries keep the instances
        // they built from the old tree.
        if(eventBus != null) {
            eventBus.post(new FigReloadedEvent(fig));
        }
        logger.debug("Configuration tree successfully reloaded.");
    }

}
