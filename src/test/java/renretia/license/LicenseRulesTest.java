/*
 * Unit tests of licence rules that need no running application. They cover Capability scope
 * parsing and merging, ExpandableCapability lookup by name, HostNameValidator's host matching,
 * FloatingExpiredPlugin's floating-period check and PLM's floating expiration date. Each licence
 * is built inline from text, so a test shows exactly the fields it relies on.
 */
package renretia.license;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseIO;
import net.padlocksoftware.padlock.validator.ValidationParameters;

import org.junit.Test;

import renretia.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LicenseRulesTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    /**
     * The lines are joined as properties text and imported with LicenseIO. No signature field is
     * given, so only the rule under test decides the result.
     */
    private static License license(String... lines) throws IOException {
        return LicenseIO.importLicense(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void capabilityScopesAreTrimmedLowerCasedAndMerged() {
        // The scope " Dev, QA" is split on commas into trimmed, lower-cased entries, and
        // containsScope still matches "DEV".
        Capability limited = new Capability("env", " Dev, QA");
        assertArrayEquals(new String[] {"dev", "qa"}, limited.getScope());
        assertTrue(limited.hasLimitations());
        assertTrue(limited.containsScope("DEV"));
        // A capability built without a scope has no limitations. Its name "ENV" merges below with
        // "env", so names compare ignoring case.
        Capability unlimited = new Capability("ENV");
        assertFalse(unlimited.hasLimitations());

        // Merging with an unlimited capability returns that very instance. Merging two limited
        // ones joins their scopes in order: dev, qa, then prod.
        assertSame(unlimited, Capability.merge(limited, unlimited));
        assertArrayEquals(new String[] {"dev", "qa", "prod"}, Capability.merge(limited, new Capability("env", "prod")).getScope());
        try {
            Capability.merge(limited, new Capability("other"));
            fail("merged");
        } catch (IllegalArgumentException expected) {
            // names differ
        }
    }

    @Test
    public void expandableCapabilitiesAreFoundIgnoringCase() {
        // find needs the whole name but ignores case. A partial name such as "fusion" gives null,
        // and so does null.
        assertSame(ExpandableCapability.FUSION_AI, ExpandableCapability.find("Fusion.AI"));
        assertNull(ExpandableCapability.find("fusion"));
        assertNull(ExpandableCapability.find(null));
    }

    @Test
    public void theHostMatchesExactlyAnyOrALeftWildcard() throws IOException {
        ValidationParameters parameters = new ValidationParameters();
        // Worked cases: host case is ignored; "*" matches any non-empty host; "*.example.com"
        // matches a subdomain but not the bare domain. An empty licence host or an empty local
        // host never passes.
        assertTrue(new HostNameValidator("Node1.Example.com").validate(license("host: node1.example.com"), parameters).passed());
        assertTrue(new HostNameValidator("node1").validate(license("host: *"), parameters).passed());
        assertTrue(new HostNameValidator("node1.example.com").validate(license("host: *.example.com"), parameters).passed());
        assertFalse(new HostNameValidator("example.com").validate(license("host: *.example.com"), parameters).passed());
        assertFalse(new HostNameValidator("node1").validate(license("host: node2"), parameters).passed());
        assertFalse(new HostNameValidator("node1").validate(license("host: "), parameters).passed());
        assertFalse(new HostNameValidator("").validate(license("host: *"), parameters).passed());
    }

    @Test
    public void aFloatingLicenceFailsOnlyAfterItsPeriodEnds() throws IOException {
        FloatingExpiredPlugin plugin = new FloatingExpiredPlugin();
        ValidationParameters parameters = new ValidationParameters();
        // The licence started two hours ago with a one-hour period, so its period ended an hour
        // ago.
        License ended = license("license.start-date: " + TestSupport.in(-2 * HOUR), "license.floating-period: " + HOUR);

        assertFalse(plugin.validate(ended, parameters).passed());
        // With no start date, the period runs from the time of import, so it has not ended. A
        // licence with no floating period passes this plugin even when its expiration date is
        // past.
        assertTrue(plugin.validate(license("license.floating-period: " + HOUR), parameters).passed());
        assertTrue(plugin.validate(license("license.expiration-date: " + TestSupport.in(-HOUR)), parameters).passed());
        // Setting ignore-float-time lets even the ended licence pass.
        parameters.setIgnoreFloatTime(true);
        assertTrue(plugin.validate(ended, parameters).passed());
    }

    @Test
    public void theExpirationDateOfAFloatingLicenceIsItsStartPlusThePeriod() throws IOException {
        String start = TestSupport.in(-HOUR);
        License floating = license("license.start-date: " + start, "license.floating-period: " + 3 * HOUR);

        // Worked example: a start one hour ago plus a three-hour period gives an expiry two hours
        // from now, that is, the start in milliseconds plus 3 * HOUR.
        assertEquals(java.time.Instant.parse(start).toEpochMilli() + 3 * HOUR, PLM.getFloatingExpirationDate(floating).getTime());
    }
}
