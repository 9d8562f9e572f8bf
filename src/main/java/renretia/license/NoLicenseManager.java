/*
 * Permissive LicenseManager that approves every license check and reports placeholder values. It
 * starts no monitor and holds no resources.
 */
package renretia.license;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dummy license manager used for initialising the application when no
 * license manager is defined.
 */
public class NoLicenseManager implements LicenseManager
{

    private static final Logger logger = LoggerFactory.getLogger( NoLicenseManager.class );

    public NoLicenseManager()
    {
    }

    @Override
    public Date getExpirationDate()
    {
        // Creates a new current time on each call, so the date is never in the future.
        return new Date();
    }

    @Override
    public boolean isValid() throws LicenseException
    {
        // Resolves the local host name on every call, just for this warning.
        logger.warn( "No License Manager configured for host [" + getLicensedHostName() + "]" );
        return true;
    }

    @Override
    public boolean isValid( String capability ) throws LicenseException
    {
        // Grants any capability, including null, without logging.
        return true;
    }

    @Override
    public String getLicensedEmailAddress()
    {
        return "email@address.no";
    }

    @Override
    public String getLicensedHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch ( UnknownHostException uhe )
        {
            logger.error( "Failed to get hostname", uhe );
            // Returns null when the lookup fails, which then appears as "null" in the isValid
            // warning.
            return null;
        }
    }

    @Override
    public Capability getLicensedCapability( String capability )
    {
        // Always null, so callers such as LicenseRestrictionFilter find no scope to restrict on.
        return null;
    }

    @Override
    public Collection<Capability> getLicensedModules()
    {
        return Collections.emptySet();
    }

    @Override
    public void destroy()
    {
        // In this implementation, there are no resources to release
    }

}
