/*
 * Process-wide singleton that starts the application. It builds the Guice injector through
 * InitializerModule around the given module loader, posts InjectorReady on the loader's event bus,
 * logs the host and license state, and then registers an ApplicationAlertSubscriber. getInjector
 * starts the application with the default Start loader if start was never called. shutdown
 * destroys the license manager, then each module recorded through addModule, then the event bus
 * context, so start must have run first.
 */
package renretia;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.event.EventBusContext;
import renretia.event.InjectorReady;
import renretia.license.Capability;
import renretia.license.LicenseException;
import renretia.license.LicenseManager;

public class RenreTiaApplication {

    private static final Logger logger = LoggerFactory.getLogger(RenreTiaApplication.class);

    private static RenreTiaApplication INSTANCE;

    private Injector injector;

    /**
     * Filled by addModule, which Start.install calls for each module it installs; shutdown walks
     * this list.
     */
    private List<RenreTiaModule> modules;

    /**
     * Set when the singleton is first created by getInstance, which may be earlier than start.
     */
    private Date startTime;

    public static final String PARAM_MODE = "renretia.mode";

    public static enum Mode {

        PRODUCTION("production"),
        DEVELOPMENT("development");

        private String mode;

        private Mode(String mode) {
            this.mode = mode;
        }

        /**
         * A blank value or anything other than "dev", ignoring case, gives PRODUCTION; "DEV" gives
         * DEVELOPMENT, while "development" gives PRODUCTION.
         */
        public static Mode get(String mode) {
            if (!StringUtils.isBlank(mode)) {
                if (mode.equalsIgnoreCase("dev")) {
                    return RenreTiaApplication.Mode.DEVELOPMENT;
                }
            }
            return RenreTiaApplication.Mode.PRODUCTION;
        }

        @Override
        public String toString() {
            // Returns the lowercase label, which start upper-cases for the mode log line.
            return mode;
        }
    }

    private RenreTiaApplication() {
        modules = new ArrayList<>();

        startTime = new Date();
    }

    /**
     * Get instance of RenreTia
     *
     * @return the single RenreTiaApplication instance
     */
    public static RenreTiaApplication getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new RenreTiaApplication();
        }

        return INSTANCE;
    }

    /**
     * Starts the RenreTiaApplication with the renretia.Start
     *
     */
    public void start() {
        // The default loader finds RenreTiaModule implementations through ServiceLoader.
        start(new Start());
    }

    /**
     * Configures and starts the RenreTiaApplication with a custom module
     *
     * @param moduleLoader
     */
    public void start(AbstractRenreTiaModule moduleLoader) {
        start(moduleLoader, null);
    }

    /**
     * Configures and starts the RenreTiaApplication with a custom module
     *
     * @param moduleLoader
     * @param context
     */
    public void start(AbstractRenreTiaModule moduleLoader, ServletContext context) {

        // Comes from the package's manifest Implementation-Version; it falls back to "<unknown>"
        // when none is present.
        String version = getClass().getPackage().getImplementationVersion() != null ? getClass().getPackage().getImplementationVersion() : "<unknown>";
        logger.info("");
        logger.info("                                                            ");
        logger.info(" ████╗ █████╗ █████╗   █████╗██████╗██╗ ██╗█████╗ ██╗ ████╗ ");
        logger.info("██╔═██╗██╔═██╗██╔═██╗  ██╔══╝╚═██╔═╝██║ ██║██╔═██╗██║██╔═██╗");
        logger.info("██████║█████╔╝█████╔╝  █████╗  ██║  ██║ ██║██║ ██║██║██║ ██║");
        logger.info("██╔═██║██╔══╝ ██╔══╝   ╚══██║  ██║  ██║ ██║██║ ██║██║██║ ██║");
        logger.info("██║ ██║██║    ██║      █████║  ██║  ╚████╔╝█████╔╝██║╚████╔╝");
        logger.info("╚═╝ ╚═╝╚═╝    ╚═╝      ╚════╝  ╚═╝   ╚═══╝ ╚════╝ ╚═╝ ╚═══╝ ");
        logger.info("                                                            ");
        logger.info("                    Lovingly crafted in");
        logger.info("                         Cambridge");
        logger.info("");
        logger.info("");
        logger.info("     App Studio is starting in {} mode...", getMode().toString().toUpperCase());
        logger.info("");
        logger.info("");
        logger.info("Built with Appkit version {}", version);
        logger.info("");

        // The context must be set before the injector is built, because Start.install copies it
        // into each discovered module while configure runs.
        moduleLoader.setServletContext(context);
        // Creating the injector runs InitializerModule.configure, which gives the loader its
        // config, event bus and license manager before installing it; this is what makes
        // moduleLoader.eventBus non-null on the next line.
        injector = Guice.createInjector(new InitializerModule(moduleLoader, context));
        // Start's subscriber reacts to this event by calling afterInjectorInitialised on each
        // installed module.
        moduleLoader.eventBus.post(new InjectorReady());
        logger.info("App Studio Guice Injector ready!");
        logger.info("");

        // If the hostname lookup fails, host stays empty, so the license host check below warns
        // for any licensed name other than "*".
        String host = "";

        try {
            host = InetAddress.getLocalHost().getHostName();
            logger.info("Host: " + host);
            logger.info("");
        } catch (UnknownHostException uhe) {
            logger.error("Failed to get hostname", uhe);
        }

        // LicenseManager is bound to a provider of InitializerModule's current manager, so this is
        // the newest one at lookup time.
        LicenseManager licenseManager = injector.getInstance(LicenseManager.class);

        try {
            // The return value is ignored; an invalid license shows up as a LicenseException,
            // which skips the VALID logging.
            licenseManager.isValid();

            if (licenseManager.getExpirationDate() != null) {
                logger.info("License VALID until " + licenseManager.getExpirationDate());
            } else {
                logger.info("License VALID - Never Expires");
            }

            logger.info("Licensed host: " + licenseManager.getLicensedHostName());
            logger.info("Licensed email address: " + licenseManager.getLicensedEmailAddress());

            logger.info("Licensed modules:");
            for (Capability module : licenseManager.getLicensedModules()) {
                // For example, a capability with limitations and scope [a, b] logs "> name(scope:
                // a,b)".
                logger.info("> " + module.getName() + "(scope: " + (module.hasLimitations() ? StringUtils.join(module.getScope(), ",") : "unlimited" ) + ")");
            }
        } catch (LicenseException ex) {

            // A NOT_FOUND license skips the detailed checks. Other types test expiry, host (where
            // "*" matches any host) and email separately, so anywhere from none to all three
            // warnings appear.
            if (!ex.getType().equals(LicenseException.Type.NOT_FOUND)) {
                if (licenseManager.getExpirationDate() != null && licenseManager.getExpirationDate().before(new Date())) {
                    logger.warn("License is NOT VALID - EXPIRED on " + licenseManager.getExpirationDate());
                }

                if (licenseManager.getLicensedHostName() != null && !licenseManager.getLicensedHostName().equals(host) && !licenseManager.getLicensedHostName().equals("*")) {
                    logger.warn("License is NOT VALID for: " + host);
                    logger.warn("License only valid for: " + licenseManager.getLicensedHostName());
                }

                if (licenseManager.getLicensedEmailAddress() == null) {
                    logger.warn("License is NOT VALID without an email address");
                }
            }

            logger.warn("");
            // This restricted-functionality warning is logged for every LicenseException type,
            // NOT_FOUND included.
            logger.warn("Functionality will be RESTRICTED - please contact support@vendor.example");
        }
        logger.info("");

        // Subscribe the ApplicationAlertSubscriber to all alert events
        moduleLoader.eventBus.register(new ApplicationAlertSubscriber());
    }

    /**
     * Gets the instance of the guice injector
     *
     * @return Guice injector
     */
    public Injector getInjector() {

        // Calling getInjector before start triggers a full start with the default loader.
        if (injector == null) {
            logger.warn("Injector not initialised, starting App Studio automatically!");
            start(new Start());
        }

        return injector;
    }

    /**
     * Replaces the injector without running start, so no modules are loaded and no InjectorReady
     * is posted.
     */
    public void setInjector(Injector injector) {
        this.injector = injector;
    }

    /**
     * Gets all modules used by RenreTiaApplication
     *
     * @return list of RenreTiaModules
     */
    public List<RenreTiaModule> getModules() {
        return modules;
    }

    /**
     * Add module used by RenreTiaApplication
     *
     * @param module
     */
    public void addModule(RenreTiaModule module) {
        this.modules.add(module);
    }

    /**
     * Shuts down and destroys all modules
     *
     */
    public void shutdown() {
        logger.info("Shutting down...");

        // The license manager is destroyed before the modules. A module that throws is logged, and
        // the remaining modules are still destroyed.
        injector.getInstance(LicenseManager.class).destroy();
        for (RenreTiaModule module : modules) {
            try {
                module.destroy();
            } catch (Exception ex) {
                logger.error("Unable to destroy module: {}", module.getClass().getSimpleName(), ex);
            }
        }

        // The event bus context is destroyed last, after every module has had its destroy call.
        EventBusContext.destroy();
    }

    /**
     * Get production mode
     *
     * @return production mode
     */
    public static final RenreTiaApplication.Mode getMode() {
        // The property is read on each call, so changing renretia.mode later changes the result.
        return RenreTiaApplication.Mode.get(System.getProperty(PARAM_MODE));
    }

    public Date getStartTime() {
        return startTime;
    }
}
