package renretia.license;

import java.util.Collection;
import java.util.Date;

import renretia.Destroyable;

public interface LicenseManager extends Destroyable
{
    /**
     * LicenseException is unchecked, and LicenseRestrictionChecker ignores the returned boolean,
     * so access is refused only by a throw.
     */
    public boolean isValid() throws LicenseException;

    public boolean isValid( String capability ) throws LicenseException;

    /**
     * LicenseMonitor reads this on every check and stops checking if it returns null.
     */
    public Date getExpirationDate();

    /**
     * Returns the email address the license was issued to.
     *
     * @return the email address
     */
    public String getLicensedEmailAddress();

    /**
     * Returns the name of the host that has been licensed.
     *
     * @return the host name
     */
    public String getLicensedHostName();

    /**
     * Returns the modules of the license. The modules specify particular sets of functionality that are included
     * in the license.
     */
    public Collection<Capability> getLicensedModules();

    /**
     * Gets a particular capability from the license.
     * The capability in the license may include the scope, this will be returned in the Capability object.
     *
     * @param capability the specified capability, e.g. fusion, media, webservices etc
     * @return a capability object, may include the scope
     */
    public Capability getLicensedCapability( String capability );

    /**
     * Allows anything to be cleaned up nicely. For example, threads may need
     * to be stopped or open files may need to be closed.
     */
    @Override
    public void destroy();
}
