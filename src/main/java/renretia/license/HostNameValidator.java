/*
 * Padlock validator plugin that passes a license only when its "host" property matches the
 * hostname given at construction. A match is an exact name ignoring case, the bare wildcard "*",
 * or a leading "*" whose remainder is a case-insensitive suffix of the hostname.
 */
package renretia.license;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.ValidationParameters;
import net.padlocksoftware.padlock.validator.ValidatorPlugin;

/**
 * Simply checks the host property of a License against the system host name.
 */
public class HostNameValidator implements ValidatorPlugin
{

    private static final String NAME = "Hostname validation";
    private static final String DESCRIPTION = "Checks if the 'host' license property matches the hostname of the server as reported by Java.";
    private static final String HOST_PROPERTY = "host";
    private static final String ANY_HOST = "*"; // Will match anything
    private String hostname;

    public HostNameValidator( String hostname )
    {
        this.hostname = hostname;
    }

    @Override
    public TestResult validate( License license, ValidationParameters validationParameters )
    {

        // Stays false for a null license, a missing or empty host property, or a null or empty
        // hostname, so each of those fails the test.
        boolean passed = false;

        if ( license != null )
        {
            if ( license.getProperty( HOST_PROPERTY ) != null && !license.getProperty( HOST_PROPERTY ).isEmpty() )
            {

                if ( hostname != null && !hostname.isEmpty() )
                {
                    String hostProperty = license.getProperty( HOST_PROPERTY );
                    // Example: the property "*.example.com" against the hostname "App.Example.COM"
                    // strips the "*" and checks whether "app.example.com" ends with
                    // ".example.com". It does, so the test passes.
                    if ( hostProperty.equalsIgnoreCase( hostname ) || hostProperty.equals( ANY_HOST ) ||
                            // eg "*.something.com" is acceptable when the server's hostname ends with ".something.com"
                            (hostProperty.startsWith( ANY_HOST ) && hostname.toLowerCase().endsWith( hostProperty.substring( ANY_HOST.length() ).toLowerCase() )) )
                    {
                        passed = true;
                    }
                }
            }
        }

        return new TestResult( getLicenseTest(), passed );
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Builds a fresh LicenseTest on each call with a fixed identifier, so every result reports the
     * same test.
     */
    private LicenseTest getLicenseTest()
    {
        return new LicenseTest(
                "renretia.license.hostname",
                "Hostname test",
                "The host matches the license property, a wildcard (*) or a left wildcard (*.)",
                "The host does not match the license property"
        );
    }
}
