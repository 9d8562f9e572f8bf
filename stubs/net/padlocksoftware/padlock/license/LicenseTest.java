/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.license;

/**
 * One test that a licence passes or fails.
 */
public class LicenseTest {

    public static final LicenseTest EXPIRED = new LicenseTest("net.padlocksoftware.expired", "Expired Test",
            "The current date is before the license expiration date",
            "The license has expired");

    private final String id;
    private final String name;
    private final String passedMessage;
    private final String failedMessage;

    public LicenseTest(String id, String name, String passedMessage, String failedMessage) {
        this.id = id;
        this.name = name;
        this.passedMessage = passedMessage;
        this.failedMessage = failedMessage;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

}
