/*
 * Pairs an encode method and a decode method for two contexts, HTML text and URLs, each taking and
 * returning one string.
 */
package renretia.util;

/**
 * Encodes and decodes text for HTML and URLs; InitializerModule binds ESAPIEncoder.
 */
public interface Encoder {

    public String encodeForHTML(String obj);

    public String decodeFromHTML(String obj);

    public String encodeForURL(String obj);

    public String decodeFromURL(String obj);
}
