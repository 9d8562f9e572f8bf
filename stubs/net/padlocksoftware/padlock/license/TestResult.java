/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.license;

/**
 * Whether a licence passed one test.
 */
public class TestResult {

    private final LicenseTest test;
    private final boolean passed;

    public TestResult(LicenseTest test, boolean passed) {
        this.test = test;
        this.passed = passed;
    }

    public LicenseTest getTest() {
        return test;
    }

    public boolean passed() {
        return passed;
    }
}
