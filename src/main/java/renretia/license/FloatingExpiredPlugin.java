package renretia.license;

import java.util.Date;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.ValidationParameters;
import net.padlocksoftware.padlock.validator.ValidatorPlugin;
import net.padlocksoftware.padlock.validator.plugins.ExpiredPlugin;

/**
 * This is a special plugin that checks if the current date is before the license floating expiration date.
 */
public class FloatingExpiredPlugin implements ValidatorPlugin
{

    /**
     * The early passes and the date check all report under this one test.
     */
    public static final LicenseTest FLOATING_EXPIRED =
            new LicenseTest( "net.padlocksoftware.floating.expired", "Floating Expired Test",
                    "The current date is before the license floating expiration date",
                    "The current date is after the license floating expiration date" );

    /**
     * A default constructor.
     */
    FloatingExpiredPlugin()
    {
    }

    public static final String NAME = "License floating expiration plugin";
    private static final String DESCRIPTION = "Plugin that validates that the current date is before the license floating expiration date.";

    /**
     * Shared by every instance and used only to compute the time remaining.
     */
    private static ExpiredPlugin expiredPlugin = new ExpiredPlugin();

    /**
     * Tests if the current date is before the license floating expiration date.
     *
     * @param license              a License
     * @param validationParameters arbitrary input parameters
     * @return a TestResult where success means current date is before expiration and failure means it is
     * not before the expiration date.
     */
    @Override
    public TestResult validate( License license, ValidationParameters validationParameters )
    {

        // The ignore flag is checked first, so it passes even a license that has a floating
        // period.
        if ( validationParameters.getIgnoreFloatTime() )
        {
            // Wants to ignore the floating expiration.
            return new TestResult( FLOATING_EXPIRED, true );
        }

        if ( license.getFloatingExpirationPeriod() == null )
        {
            // No floating expiration for this license.
            return new TestResult( FLOATING_EXPIRED, true );
        }

        // The date comes from the validation parameters, not the system clock.
        Date currentDate = validationParameters.getValidationDate();

        // Only a date strictly after the expiry fails; a validation date equal to it still passes.
        if ( currentDate.after( getFloatingExpirationDate( license, currentDate ) ) )
        {
            return new TestResult( FLOATING_EXPIRED, false );
        }
        else
        {
            return new TestResult( FLOATING_EXPIRED, true );
        }
    }

    /**
     * Gets the plugin name.
     *
     * @return the name of the plugin as a string.
     */
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * Gets the plugin description.
     *
     * @return the description of the plugin as a string.
     */
    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    private static Long getTimeRemaining( Date currentDate, License license )
    {
        //Reuse the expired plugin
        return expiredPlugin.getTimeRemaining( currentDate, license );
    }

    /*
        Package private method to return the actual date that the floating license period expires
     */
    static Date getFloatingExpirationDate( License license, Date currentDate )
    {
        // Validation date plus the remaining milliseconds. For example, 3,600,000 ms remaining
        // gives an expiry one hour after the validation date.
        return new Date( getTimeRemaining( currentDate, license ) + currentDate.getTime() );
    }
}
