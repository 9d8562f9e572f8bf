/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.validator;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.TestResult;

/**
 * One test that Validator runs on a licence.
 */
public interface ValidatorPlugin {

    public TestResult validate(License license, ValidationParameters validationParameters);

    public String getName();

    public String getDescription();
}
