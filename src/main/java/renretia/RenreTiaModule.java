/*
 * Contract for pluggable Guice modules. Start orders them by priority, passes in config, event
 * bus, servlet context and license manager before install, calls afterInjectorInitialised once the
 * injector is ready, and shutdown calls destroy.
 */
package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.Injector;
import com.google.inject.Module;

import javax.servlet.ServletContext;

import renretia.fig.Fig;
import renretia.license.LicenseManager;

public interface RenreTiaModule extends Module, Destroyable {

    public Priority getPriority();

    public void setConfig(Fig fig);

    public void setEventBus(EventBus eventBus);

    public void setServletContext(ServletContext servletContext);

    public void setLicenseManager(LicenseManager licenseManager);

    public void afterInjectorInitialised(Injector injector);

    /**
     * A lower order installs earlier: HIGHEST (0) comes first and LOWEST (1000) last.
     */
    public static enum Priority {

        HIGHEST(0),
        HIGH(10),
        MEDIUM(100),
        LOWEST(1000);
        /**
         * The constructor always overwrites this initial 1000.
         */
        private int order = 1000;

        private Priority(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }
    }

}
