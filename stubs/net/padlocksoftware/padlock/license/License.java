/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.license;

import java.time.Instant;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A licence read by LicenseIO: its own properties (email, host, capabilities), its dates, and the
 * signature over all of its fields but the signature itself.
 */
public class License {

    static final String FIELD_PREFIX = "license.";
    static final String START_DATE = FIELD_PREFIX + "start-date";
    static final String EXPIRATION_DATE = FIELD_PREFIX + "expiration-date";
    static final String FLOATING_PERIOD = FIELD_PREFIX + "floating-period";
    static final String SIGNATURE = FIELD_PREFIX + "signature";

    private final Properties properties = new Properties();
    private final StringBuilder content = new StringBuilder();
    private final Date startDate;
    private final Date expirationDate;
    private final Long floatingExpirationPeriod;
    private final String signature;

    License(Properties fields) {
        for (String key : new TreeSet<>(fields.stringPropertyNames())) {
            if (!key.startsWith(FIELD_PREFIX)) {
                properties.setProperty(key, fields.getProperty(key));
            }
            if (!key.equals(SIGNATURE)) {
                content.append(key).append('=').append(fields.getProperty(key)).append('\n');
            }
        }
        // A floating period runs from the start date, the time of import where none is given
        startDate = fields.containsKey(START_DATE) ? date(fields.getProperty(START_DATE)) : new Date();
        expirationDate = fields.containsKey(EXPIRATION_DATE) ? date(fields.getProperty(EXPIRATION_DATE)) : null;
        floatingExpirationPeriod = fields.containsKey(FLOATING_PERIOD) ? Long.valueOf(fields.getProperty(FLOATING_PERIOD).trim()) : null;
        signature = fields.getProperty(SIGNATURE);
    }

    private static Date date(String isoInstant) {
        return Date.from(Instant.parse(isoInstant.trim()));
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public Properties getProperties() {
        return properties;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * In milliseconds, or null.
     */
    public Long getFloatingExpirationPeriod() {
        return floatingExpirationPeriod;
    }

    /**
     * The signature in hex, or null.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * The signed text: every field but the signature, sorted by key, as "key=value" lines.
     */
    public String getContent() {
        return content.toString();
    }
}
