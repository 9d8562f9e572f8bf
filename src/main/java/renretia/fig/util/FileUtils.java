package renretia.fig.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Resolves a configuration location to a file.
 */
public class FileUtils {

    private static final String FILE_PREFIX = "file://";

    /**
     * The file for a plain path, for a path with a "file://" prefix, or for a classpath resource
     * such as "conf"; a File even when nothing is there.
     */
    public static File getResourceAsFile(String resource) {
        if (resource.startsWith(FILE_PREFIX)) {
            return new File(resource.substring(FILE_PREFIX.length()));
        }
        File file = new File(resource);
        if (!file.exists()) {
            URL url = FileUtils.class.getClassLoader().getResource(resource);
            // A resource inside a jar has another protocol and cannot be a File, so the plain path
            // is returned for it.
            if (url != null && "file".equals(url.getProtocol())) {
                try {
                    return new File(url.toURI());
                } catch (URISyntaxException e) {
                    // Not a file path: the plain path stands
                }
            }
        }
        return file;
    }
}
