/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.validator;

import java.util.List;
import java.util.stream.Collectors;

import net.padlocksoftware.padlock.license.TestResult;

/**
 * The results of one validation.
 */
public class LicenseState {

    private final List<TestResult> failedTests;

    LicenseState(List<TestResult> results) {
        failedTests = results.stream().filter(result -> !result.passed()).collect(Collectors.toList());
    }

    public boolean isValid() {
        return failedTests.isEmpty();
    }

    public List<TestResult> getFailedTests() {
        return failedTests;
    }
}
