/*
 * Delegates HTML and URL encoding and decoding to the ESAPI default encoder.
 */
package renretia.util;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESAPIEncoder implements Encoder {

    private static final Logger logger = LoggerFactory.getLogger(ESAPIEncoder.class);

    @Override
    public String encodeForHTML(String obj) {
        return ESAPI.encoder().encodeForHTML(obj);
    }

    @Override
    public String decodeFromHTML(String obj) {
        return ESAPI.encoder().decodeForHTML(obj);
    }

    @Override
    public String encodeForURL(String obj) {
        // On an ESAPI encoding failure the warning is logged and the input is returned unchanged,
        // so callers still get a string back.
        try {
            return ESAPI.encoder().encodeForURL(obj);
        } catch (EncodingException e) {
            logger.warn("Failed to encode for URL", e);
        }

        return obj;
    }

    @Override
    public String decodeFromURL(String obj) {
        // A decoding failure likewise returns the input as given.
        try {
            return ESAPI.encoder().decodeFromURL(obj);
        } catch (EncodingException e) {
            logger.warn("Failed to decode from URL", e);
        }
        return obj;
    }
}
