/*
 * Stand-in for the padlock licensing library, which no registry here serves: only the members
 * that this project calls, written from its callers (see README, "Stand-ins").
 */
package net.padlocksoftware.padlock.validator;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import net.padlocksoftware.padlock.license.ImportException;
import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.plugins.ExpiredPlugin;

/**
 * Validates a licence: its DSA signature against the vendor's public key, its expiration date,
 * and every added plugin.
 */
public class Validator {

    private static final LicenseTest SIGNATURE = new LicenseTest("net.padlocksoftware.signature", "Signature Test",
            "The license is signed with the vendor's key",
            "The license signature does not verify with the vendor's key");

    private final License license;
    private final PublicKey publicKey;
    private final List<ValidatorPlugin> plugins = new ArrayList<>();

    /**
     * @param publicKeyHex an X.509-encoded DSA public key, in hex
     */
    public Validator(License license, String publicKeyHex) throws ImportException {
        this.license = license;
        try {
            publicKey = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(hex(publicKeyHex)));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ImportException("Unable to read the public key", e);
        }
        plugins.add(new ExpiredPlugin());
    }

    public void addPlugin(ValidatorPlugin plugin) {
        plugins.add(plugin);
    }

    public LicenseState validate() throws ValidatorException {
        ValidationParameters parameters = new ValidationParameters();
        List<TestResult> results = new ArrayList<>();
        results.add(new TestResult(SIGNATURE, verifies()));
        for (ValidatorPlugin plugin : plugins) {
            results.add(plugin.validate(license, parameters));
        }
        LicenseState state = new LicenseState(results);
        if (!state.isValid()) {
            throw new ValidatorException(state);
        }
        return state;
    }

    private boolean verifies() {
        try {
            Signature signature = Signature.getInstance("SHA1withDSA");
            signature.initVerify(publicKey);
            signature.update(license.getContent().getBytes(StandardCharsets.UTF_8));
            return license.getSignature() != null && signature.verify(hex(license.getSignature().trim()));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static byte[] hex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
