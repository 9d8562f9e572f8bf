package renretia.util;

import renretia.fig.loader.Loader;
import renretia.fig.loader.MergedPropertiesLoader;
import renretia.fig.loader.PropertiesLoader;

/**
 * Utility class for use with the RenreTia Fig library
 */
public class FigUtils {

    /**
     * Will return the location of the application configuration directory.
     * This will use the "renretia.conf" system property. If this isn't provided
     * "conf" will be used.
     *
     * @return the location of the application configuration directory
     */
    public static String getApplicationConfig() {
        // The relative path "conf" is used when renretia.conf is unset.
        if (System.getProperty("renretia.conf") != null) {
            return System.getProperty("renretia.conf");
        }

        return "conf";
    }

    /**
     * Will return the location of the application overlay configuration directory.
     * This will use the "renretia.conf.overlay" system property. If this isn't provided null will be returned.
     *
     * @return the location of the application overlay configuration directory
     */
    public static String getOverlayConfig() {
        return System.getProperty("renretia.conf.overlay");
    }

    /**
     * Creates a new Application config loader using the configuration directory
     * which is determined by the "renretia.conf" system property, merged with the
     * overlay directory if one is provided.
     *
     * @return a new configuration loader for the RenreTia application
     */
    public static Loader getApplicationLoader() {

        // With an overlay directory, the loader merges the overlay with the base config directory.
        // Otherwise only the base directory is read.
        if (getOverlayConfig() != null) {
            return new MergedPropertiesLoader(getApplicationConfig(), getOverlayConfig());
        }

        return new PropertiesLoader(getApplicationConfig());
    }

    /**
     * Returns true if the "renretia.conf.watch" system property is set to true,
     * i.e. the configuration files are to be watched for changes.
     *
     * @return true if watching is enabled
     */
    public static boolean isConfigWatched() {
        String configWatched = System.getProperty("renretia.conf.watch");

        // Only "true" in any case enables watching. Values such as "yes" or "1" do not.
        return (configWatched != null && "true".equalsIgnoreCase(configWatched));
    }

    /**
     * Will return the location of the profile configuration directory.
     * This will use the "renretia.profile" system property. If this isn't provided
     * null will be returned.
     *
     * @return the location of the profile configuration directory
     */
    public static String getProfileConfig() {
        return (System.getProperty("renretia.profile") != null ?
                "file://src/main/profiles/" + System.getProperty("renretia.profile") + "/conf" : null);
    }

}
