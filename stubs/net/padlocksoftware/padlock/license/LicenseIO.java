/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads a licence file: plain text in java.util.Properties syntax.
 */
public class LicenseIO {

    public static License importLicense(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return importLicense(in);
        }
    }

    public static License importLicense(InputStream in) throws IOException {
        try {
            Properties fields = new Properties();
            fields.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return new License(fields);
        } catch (RuntimeException e) {
            throw new IOException("Unable to parse license: " + e.getMessage(), e);
        }
    }
}
