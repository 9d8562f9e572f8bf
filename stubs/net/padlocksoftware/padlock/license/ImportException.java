/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.license;

/**
 * A key or licence that cannot be read.
 */
public class ImportException extends Exception {

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
