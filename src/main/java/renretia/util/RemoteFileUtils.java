package renretia.util;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to help perform file checks of remote files.
 */
public class RemoteFileUtils {

    private static final Logger logger = LoggerFactory.getLogger(RemoteFileUtils.class);
    public static final String HEAD = "HEAD";

    /**
     * Checks whether the provided URL exists. Only supports HTTP protocols.
     *
     * @param url the URL to check
     * @return whether the file exists remotely
     */
    public static boolean exists(String url) {
        return exists(url, null);
    }

    /**
     * Checks whether the provided URL exists and matches the MIME type.
     * Only supports HTTP protocols.
     *
     * @param url      the URL to check
     * @param mimeType the MIME type to match
     * @return whether the file exists remotely
     */
    public static boolean exists(String url, String mimeType) {
        boolean exists;

        try {
            // This is a static setting and applies to every HttpURLConnection in the JVM.
            HttpURLConnection.setFollowRedirects(true);

            // A non-HTTP URL fails this cast. The failure is caught below and gives false.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(HEAD);
            if (logger.isTraceEnabled()) logger.trace("Checking file [" + url + "] = " + con.getResponseCode());

            // When a MIME type is given and the header is present, the Content-Type prefix must
            // match as well as the status. For example, "image/" matches "image/png".
            if (mimeType != null && con.getHeaderField("Content-Type") != null) {
                exists = con.getResponseCode() == HttpURLConnection.HTTP_OK && con.getHeaderField("Content-Type").startsWith(mimeType);
            } else {
                // Only status 200 counts. Codes such as 204 or 304 give false.
                exists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            }
        } catch (Exception e) {
            logger.error("Failed to check file", e);
            exists = false;
        }

        return exists;
    }
}
