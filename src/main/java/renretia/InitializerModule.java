package renretia;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.matcher.Matchers;

import javax.servlet.ServletContext;

import org.aopalliance.intercept.MethodInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfigurationProviderModule;
import renretia.crypto.ConfigurationEncryptor;
import renretia.event.EventBusContext;
import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.loader.Loader;
import renretia.fig.visitor.ConfigLogger;
import renretia.license.LicenseManager;
import renretia.license.LicenseRestricted;
import renretia.license.LicenseRestrictionChecker;
import renretia.license.LicenseUpdateEvent;
import renretia.license.PLM;
import renretia.search.QueryFactory;
import renretia.service.ServiceLoaderModule;
import renretia.util.DateUtils;
import renretia.util.ESAPIEncoder;
import renretia.util.Encoder;
import renretia.util.FigUtils;
import renretia.util.GuiceQueryFactory;
import renretia.util.NumberUtils;

/**
 * Root Guice module: binds config, event bus and license manager, then installs services,
 * configuration providers and the module loader.
 */
public class InitializerModule extends AbstractModule {

    private static final Logger logger = LoggerFactory.getLogger(InitializerModule.class);

    private AbstractRenreTiaModule moduleLoader;
    private ServletContext context;
    /**
     * Static, so it outlives this module; it holds the newest PLM, which the next bind destroys
     * and getLicenseManager returns.
     */
    private static LicenseManager licenseManager;

    public InitializerModule(AbstractRenreTiaModule moduleLoader) {
        this(moduleLoader, null);
    }

    public InitializerModule(AbstractRenreTiaModule moduleLoader, ServletContext context) {
        this.moduleLoader = moduleLoader;
        this.context = context;
    }

    protected void configure() {

        // Bind the ServletContext (if passed in)
        if (context != null) {
            bind(ServletContext.class).annotatedWith(RenreTia.class).toInstance(context);
        }

        Loader loader;

        // Check for custom Fig loader
        String loaderClass = System.getProperty("renretia.loader");
        // Must name a Loader class with a public no-argument constructor; any failure to load,
        // instantiate or cast aborts injector creation with IllegalArgumentException.
        if (loaderClass != null) {
            try {
                // Instantiate new loader from the string class name
                loader = (Loader) Class.forName(loaderClass).newInstance();
                logger.info("Using custom Fig loader {}", loaderClass);
            } catch (Exception e) {
                throw new IllegalArgumentException("The renretia.loader '" + loaderClass + "' is not a valid fig.loader.Loader implementation", e);
            }
        } else {
            // Load configuration the usual way
            loader = FigUtils.getApplicationLoader();
        }

        final Fig fig = Fig.getInstance(loader);
        bind(Fig.class).toInstance(fig);

        // Log all config loaded
        for (Config conf : fig.configs()) {
            // Creating the ConfigLogger does the logging; the instance is not kept.
            new ConfigLogger(conf);
        }

        bind(ConfigurationEncryptor.class);

        // Initialise a single, application-wide event bus
        final EventBus eventBus = EventBusContext.getInstance();
        bind(EventBus.class).toInstance(eventBus);
        logger.info("Binding application-wide event bus");

        // Bind the license manager; every license update event replaces it without a binder, as a
        // binder cannot be used once configure has returned, and the binding hands out the newest
        bindLicenseManager(fig, eventBus, binder());

        // Registered on the application-wide bus; errors are caught and logged so a failed update
        // does not reach the bus.
        EventBusContext.getInstance().register(new Object() {
            @Subscribe
            public void licenseUpdate(LicenseUpdateEvent event) {
                try {
                    logger.info("License update event received");
                    bindLicenseManager(fig, eventBus, null);
                } catch (Throwable t) {
                    logger.error("Error when processing license update event", t);
                }
            }
        });

        bind(Encoder.class).to(ESAPIEncoder.class);

        bind(QueryFactory.class).to(GuiceQueryFactory.class);
        bind(DateUtils.class);
        bind(NumberUtils.class);

        // Provisions available services
        // Ensure this is done _before_ modules to ensure that module
        // services override default services
        ServiceLoaderModule serviceLoaderModule = new ServiceLoaderModule();
        serviceLoaderModule.setConfig(fig);
        serviceLoaderModule.setEventBus(eventBus);
        install(serviceLoaderModule);

        // Provisions configuration providers
        ConfigurationProviderModule configurationProviderModule = new ConfigurationProviderModule();
        configurationProviderModule.setConfig(fig);
        configurationProviderModule.setEventBus(eventBus);
        install(configurationProviderModule);

        // Set up the user's custom logic (using the fig initialised above)
        moduleLoader.setConfig(fig);
        moduleLoader.setEventBus(eventBus);
        // Already non-null here, because bindLicenseManager ran earlier in this method.
        moduleLoader.setLicenseManager(getLicenseManager());
        // Runs after the setters, so the module already holds the fig and event bus.
        fig.configure(moduleLoader);
        install(moduleLoader);

        logger.info("RenreTia Module loaded!");
    }

    /**
     * Replaces the current license manager: destroys the old one and builds a PLM. With a binder
     * (during configure) it also binds LicenseManager to whatever getLicenseManager returns, and
     * intercepts every method annotated with LicenseRestricted on any class with a checker of this
     * first PLM; the injector keeps that interceptor after an update.
     */
    private void bindLicenseManager(final Fig fig, final EventBus eventBus, final com.google.inject.Binder binder) {
        // Destroy any previous license manager before creating a new one
        if (licenseManager != null) {
            licenseManager.destroy();
        }

        Config renretiaConfig = fig.get("renretia");
        PLM plm;
        // Without a renretia config or a license-file key, the PLM is built from the event bus
        // alone.
        if (renretiaConfig != null && renretiaConfig.has("license-file")) {
            plm = new PLM(renretiaConfig.value("license-file").as_string(), eventBus);
        } else {
            plm = new PLM(eventBus);
        }

        fig.configure(plm);

        // Keep the current license manager for later access and destruction
        licenseManager = plm;

        if (binder == null) {
            return;
        }

        // Bind license to Guice module: each lookup gets the current manager
        binder.bind(LicenseManager.class).toProvider((com.google.inject.Provider<LicenseManager>) InitializerModule::getLicenseManager);

        // Intercept methods annotated as license restricted
        LicenseRestrictionChecker licenseRestrictionChecker = new LicenseRestrictionChecker(plm);
        // The checker's own injected members are filled when the injector is built.
        binder.requestInjection(licenseRestrictionChecker);
        binder.bindInterceptor(Matchers.any(), Matchers.annotatedWith(LicenseRestricted.class), new MethodInterceptor[]{
                licenseRestrictionChecker
        });
    }

    /**
     * Null until configure has run once; after a license update it returns the newest manager.
     */
    public static LicenseManager getLicenseManager() {
        return licenseManager;
    }
}
