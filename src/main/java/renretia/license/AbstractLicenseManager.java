/*
 * Base for license managers that can run a LicenseMonitor for expiry alerts. Passing a non-null
 * EventBus creates and starts the monitor during construction. Passing none, or using the
 * no-argument constructor, leaves the monitor null and logs a warning, after which both stop
 * methods do nothing.
 */
package renretia.license;

import com.google.common.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicenseManager implements LicenseManager
{
    private static final Logger logger = LoggerFactory.getLogger( AbstractLicenseManager.class );

    private final LicenseMonitor licenseMonitor;

    public AbstractLicenseManager()
    {
        this( null );
    }

    public AbstractLicenseManager( EventBus eventBus )
    {
        if ( eventBus == null )
        {
            licenseMonitor = null;
            logger.warn( "No license monitor created as the event bus was not made available to the license manager - therefore no alerts will be sent notifying the user when license is due to expire" );
        }
        else
        {
            logger.info( "Initialising license expiry check monitor" );
            licenseMonitor = new LicenseMonitor( this, eventBus );
            licenseMonitor.start();
        }
    }

    /**
     * Cancels the scheduled checks and notifications but leaves the monitor's executors alive;
     * shutdownLicenseMonitor is what releases them.
     */
    public void stopLicenseExpiryNotifications()
    {
        logger.info( "Stopping license expiry notifications" );
        if ( licenseMonitor != null )
        {
            licenseMonitor.stop();
        }
    }

    public void shutdownLicenseMonitor()
    {
        if ( licenseMonitor != null )
        {
            logger.trace( "Shutting down license monitor" );
            licenseMonitor.destroy();
        }
    }
}
