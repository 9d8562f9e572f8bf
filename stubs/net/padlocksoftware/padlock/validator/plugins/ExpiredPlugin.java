/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.validator.plugins;

import java.util.Date;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.ValidationParameters;
import net.padlocksoftware.padlock.validator.ValidatorPlugin;

/**
 * Fails once a licence's fixed expiration date has passed.
 */
public class ExpiredPlugin implements ValidatorPlugin {

    @Override
    public TestResult validate(License license, ValidationParameters validationParameters) {
        Date expires = license.getExpirationDate();
        return new TestResult(LicenseTest.EXPIRED, expires == null || !validationParameters.getValidationDate().after(expires));
    }

    @Override
    public String getName() {
        return "License expiration plugin";
    }

    @Override
    public String getDescription() {
        return "Checks that the current date is before the license expiration date.";
    }

    /**
     * Milliseconds left: the start date plus the floating period where there is one, else the
     * expiration date, less current; null where the licence has neither.
     */
    public Long getTimeRemaining(Date current, License license) {
        if (license.getFloatingExpirationPeriod() != null) {
            return license.getStartDate().getTime() + license.getFloatingExpirationPeriod() - current.getTime();
        }
        return license.getExpirationDate() == null ? null : license.getExpirationDate().getTime() - current.getTime();
    }
}
