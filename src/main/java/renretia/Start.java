package renretia;

import com.google.common.eventbus.Subscribe;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.event.InjectorReady;
import renretia.fig.Fig;

/**
 * Default module loader: finds RenreTiaModule implementations through ServiceLoader, installs them
 * by priority and notifies them once the injector is ready.
 */
public class Start extends AbstractRenreTiaModule {

    private static final Logger logger = LoggerFactory.getLogger(Start.class);

    private Fig fig;

    public Start() {
        // Do nothing
    }

    @Override
    public void setConfig(Fig fig) {
        this.fig = fig;
    }

    /**
     * Every RenreTiaModule gets this loader's fig, event bus, servlet context and license manager
     * before install, and is recorded for shutdown; other modules install unchanged.
     */
    @Override
    protected void install(Module module) {
       if (module instanceof RenreTiaModule) {
            RenreTiaModule renretiaModule = (RenreTiaModule) module;
            renretiaModule.setConfig(fig);
            renretiaModule.setEventBus(eventBus);
            renretiaModule.setServletContext(servletContext);
            renretiaModule.setLicenseManager(licenseManager);
            fig.configure(renretiaModule);
            RenreTiaApplication.getInstance().addModule(renretiaModule);
        }
        super.install(module);
    }

    @Override
    protected void configure() {

        logger.info("Automatically loading RenreTiaModules...");

        // Create a service loader one time to use MULTIPLE RenreTiaModules
        ServiceLoader<RenreTiaModule> renretiaModules = ServiceLoader.load(RenreTiaModule.class);
        List<RenreTiaModule> modules = new ArrayList<>();

        // Add all the modules to the list
        for (RenreTiaModule m : renretiaModules) {
            modules.add(m);
        }

        // Prioritise them from 0 ... n
        Collections.sort(modules, new Comparator<RenreTiaModule>() {
            @Override
            public int compare(RenreTiaModule module, RenreTiaModule otherModule) {
                return Integer.compare(module.getPriority().getOrder(), otherModule.getPriority().getOrder());
            }
        });

        logger.info("RenreTiaModule Start-up order:");
        int i = 0;
        for (RenreTiaModule m : modules) {
            logger.info("{}. {} ({})", ++i, m.getClass().getSimpleName(), m.getPriority());
        }

        // Every module we find will be installed
        for (RenreTiaModule m : modules) {
            install(m);
        }

        // Register a subscriber for when the injector is ready
        eventBus.register(new Object() {
            @Subscribe
            public void injectorReady(InjectorReady event) {
                logger.info("Notifying all modules that injector is ready");
                Injector injector = event.getInjector();
                for (RenreTiaModule m : modules) {
                    // One module's failure is logged, and the later modules are still notified.
                    try {
                        m.afterInjectorInitialised(injector);
                    } catch (Throwable t) {
                        logger.error("Error when processing injector-ready event", t);
                    }
                }
            }
        });

        logger.info("All RenreTiaModules loaded!");
    }

}
