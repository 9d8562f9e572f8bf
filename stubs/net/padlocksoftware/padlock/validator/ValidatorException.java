/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.validator;

/**
 * Thrown by Validator.validate when a test fails.
 */
public class ValidatorException extends Exception {

    private final LicenseState licenseState;

    ValidatorException(LicenseState licenseState) {
        super("License failed " + licenseState.getFailedTests().size() + " test(s)");
        this.licenseState = licenseState;
    }

    public LicenseState getLicenseState() {
        return licenseState;
    }
}
