/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.validator;

import java.util.Date;

/**
 * The time of a validation, and whether it ignores a floating expiration period.
 */
public class ValidationParameters {

    private final Date validationDate = new Date();
    private boolean ignoreFloatTime;

    public Date getValidationDate() {
        return validationDate;
    }

    public boolean getIgnoreFloatTime() {
        return ignoreFloatTime;
    }

    public void setIgnoreFloatTime(boolean ignoreFloatTime) {
        this.ignoreFloatTime = ignoreFloatTime;
    }
}
