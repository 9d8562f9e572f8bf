/*
 * Base Guice module that holds what a loader hands in before installation: a priority (LOWEST
 * unless given), the event bus, the servlet context and the license manager. Subclasses read the
 * protected fields inside configure. The config, post-injector and destroy hooks do nothing here,
 * so subclasses override only what they need.
 */
package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import javax.servlet.ServletContext;

import renretia.fig.Fig;
import renretia.license.LicenseManager;

/**
 * Base custom module that must be extend by all modules.
 *
 */
public abstract class AbstractRenreTiaModule extends AbstractModule implements RenreTiaModule {

    /**
     * Start sorts modules by this priority's order, lowest number first, so the default LOWEST
     * (1000) installs after HIGHEST, HIGH and MEDIUM modules.
     */
    private RenreTiaModule.Priority priority;
    /**
     * These three stay null until the setters run, which happens in InitializerModule.configure or
     * Start.install, so a subclass constructor sees null here.
     */
    protected EventBus eventBus;
    protected ServletContext servletContext;
    protected LicenseManager licenseManager;

    protected AbstractRenreTiaModule() {
        this(Priority.LOWEST);
    }

    protected AbstractRenreTiaModule(RenreTiaModule.Priority priority) {
        this.priority = priority;
    }

    @Override
    public RenreTiaModule.Priority getPriority() {
        return this.priority;
    }

    public void setPriority(RenreTiaModule.Priority priority) {
        this.priority = priority;
    }

    @Override
    public void setConfig(Fig fig) {
        // Override in inheriting classes
    }

    @Override
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public void setLicenseManager(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Override
    public void afterInjectorInitialised(Injector injector) {
        // Override in inheriting classes
    }

    @Override
    public void destroy() {
        // Do nothing
    }

}
