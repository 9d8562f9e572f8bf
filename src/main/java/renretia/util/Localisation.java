package renretia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Value;

/**
 * Utility class for perform Localisation and Internationalisation tasks
 */
public class Localisation {

    private static final Logger logger = LoggerFactory.getLogger(Localisation.class);

    /**
     * Returns an instance of ResourceBundle that implements {@link UTF8Control}
     *
     * @param bundle The bundle to load e.g. i18n/resource (will use classpath)
     * @param locale The locale whose resources bundle to load
     * @return a ResourceBundle with UTF-8 encoding
     */
    public static ResourceBundle getBundle(String bundle, Locale locale) {
        return getBundle(bundle, locale, new UTF8Control());
    }

    /**
     * Returns an instance of ResourceBundle using the provided Control
     *
     * @param bundle  The bundle to load e.g. i18n/resource (will use classpath)
     * @param locale  The locale whose resources bundle to load
     * @param control control to use to load the resource
     * @return an instance of ResourceBundle
     */
    public static ResourceBundle getBundle(String bundle, Locale locale, ResourceBundle.Control control) {

        // A null or empty bundle name yields null.
        if (bundle != null && bundle.length() > 0) {

            ResourceBundle b = null;

            try {
                // A null control falls back to the JDK's default bundle loading.
                if (control != null) {
                    b = ResourceBundle.getBundle(bundle, locale, control);
                } else {
                    b = ResourceBundle.getBundle(bundle, locale);
                }
            } catch (Exception e) {
                // a missing bundle yields null
            }

            return b;
        }

        return null;
    }

    /**
     * Convenience method combining getBundle and localize.  with the UTF-8 Control.
     *
     * @param bundle The bundle to load e.g. i18n/resource
     * @param locale The locale whose resources bundle to load
     * @param key    the key to use to retrieve the bundle value
     * @return the bundle string
     */
    public static String get(String bundle, Locale locale, String key) {
        return get(bundle, locale, key, new UTF8Control());
    }

    /**
     * Convenience method combining getBundle and localize.
     *
     * @param bundle      The bundle to load e.g. i18n/resource
     * @param locale      The locale whose resources bundle to load
     * @param key         the key to use to retrieve the bundle value
     * @param utf8Control control to use when loading the bundle
     * @return the bundle string
     */
    public static String get(String bundle, Locale locale, String key, ResourceBundle.Control utf8Control) {

        // If the bundle is missing, the key is returned. If the key is missing, English is tried
        // next and then the key itself.
        ResourceBundle resourceBundle = getBundle(bundle, locale, utf8Control);

        String value = null;
        if (resourceBundle != null) {
            try {
                value = resourceBundle.getString(key);
            } catch (Exception e) {
                try {
                    // This retry uses a new UTF8Control, not the control passed in, so settings
                    // such as its time to live do not apply here.
                    resourceBundle = getBundle(bundle, Locale.ENGLISH);
                    if (resourceBundle != null) {
                        value = resourceBundle.getString(key);
                    } else {
                        value = key;
                    }
                } catch (Exception mre) {
                    value = key;
                }
            }
        } else {
            return key;
        }
        return value;
    }

    /**
     * Localizes a {@link renretia.model.Value} object by looking up the value in the provided resource bundle
     *
     * @param bundle The resource bundle to use to retrieve the value of the Value
     * @param value  the value itself
     * @return a Value with a localized display label
     */
    public static Value localize(ResourceBundle bundle, Value value) {

        // Only replaces a missing display, or one that just repeats the actual value. A distinct
        // display label is kept. The current display is the fallback.
        if (!value.hasDisplay() || value.getDisplay().equals(value.getActualAsString())) {
            value.setDisplay(localize(bundle, value.getActualAsString(), value.getDisplay()));
        }

        return value;
    }

    /**
     * Looks up the provided key in the supplied bundle, returning the key if not found
     *
     * @param bundle The bundle to check for the key's value
     * @param key    The key to lookup
     * @return The localized string for the key, if available
     */
    public static String localize(ResourceBundle bundle, String key) {

        return localize(bundle, key, key);
    }

    /**
     * Looks up the provided key in the supplied bundle, returning the default if not found
     *
     * @param bundle       The bundle to check for the key's value
     * @param key          The key to lookup
     * @param defaultValue The default value to use if the key's value isn't found
     * @return The localized string for the key, if available
     */
    public static String localize(ResourceBundle bundle, String key, String defaultValue) {

        // With no bundle the key is returned, not defaultValue.
        if (bundle != null) {
            try {
                return bundle.getString(key);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return key;
    }

    /**
     * Resource bundle control that reads properties files as UTF-8
     */
    public static class UTF8Control extends ResourceBundle.Control {

        /**
         * Ignores the requested format and always reads "<name>.properties" as UTF-8. Returning
         * null when the resource is absent lets ResourceBundle move on to the next candidate
         * locale.
         */
        @Override
        public ResourceBundle newBundle(
                String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IllegalAccessException, InstantiationException, IOException {

            // For example, "i18n/resource" with fr_FR resolves to
            // "i18n/resource_fr_FR.properties".
            String bundleName = toBundleName(baseName, locale);
            String resourceName = toResourceName(bundleName, "properties");

            ResourceBundle bundle = null;
            InputStream stream = null;
            // On reload the URL connection cache is turned off, so an edited file is read fresh
            // and not served from a cached stream.
            if (reload) {
                URL url = loader.getResource(resourceName);
                if (url != null) {
                    URLConnection connection = url.openConnection();
                    if (connection != null) {
                        connection.setUseCaches(false);
                        stream = connection.getInputStream();
                    }
                }
            } else {
                stream = loader.getResourceAsStream(resourceName);
            }

            if (stream != null) {
                try {
                    bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
                } finally {
                    // Closed even when parsing fails.
                    stream.close();
                }
            }

            return bundle;
        }
    }

    /**
     * Enum of language orientations
     */
    public enum Orientation {

        /**
         * Left to right orientation
         */
        LEFT_TO_RIGHT {
            @Override
            public String toString() {
                // toString gives the short code rather than the constant name.
                return "LTR";
            }
        },
        /**
         * Right to left orientation
         */
        RIGHT_TO_LEFT {
            @Override
            public String toString() {
                return "RTL";
            }
        }
    }

    /**
     * Get a Locale's orientation
     *
     * @param locale Locale to check
     * @return Orientation left to right or right to left
     */
    public static Orientation getOrientation(final Locale locale) {

        // testing Arabic (ar), Hebrew (iw, or he since Java 17), Farsi (fa), and Urdu (ur)
        if (locale.getLanguage().equals("ar")
                || locale.getLanguage().equals("iw")
                || locale.getLanguage().equals("he")
                || locale.getLanguage().equals("fa")
                || locale.getLanguage().equals("ur")) {
            // Only the language part is compared, so ar_EG also counts. Every other language code
            // is left to right.
            return Orientation.RIGHT_TO_LEFT;
        }

        // everything else is left to right
        return Orientation.LEFT_TO_RIGHT;
    }


}
