package renretia.util;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.model.Value;
import renretia.util.html.Localizer;

/**
 * Implementation of the RenreTia {@link Localizer}
 */
public class LocalizerImpl implements Localizer {

    private static final Logger logger = LoggerFactory.getLogger(LocalizerImpl.class);
    public static final String TIME_TO_LIVE_PROPERTY = "bundleTimeToLive";

    private final Locale locale;
    private final String bundleName;
    private LocalizerControl control;

    /**
     * Construct a default implementation of the localization class
     *
     * @param locale     Locale to use when localizing
     * @param bundleName Name of resource bundle to use
     * @param fig        The Fig configuration to perform cache management
     */
    public LocalizerImpl(Locale locale, String bundleName, Fig fig) {
        this.locale = locale;
        this.bundleName = bundleName;

        // A negative value means the control falls back to the JDK default time to live.
        long timeToLive = -1L;
        // Reads bundleTimeToLive, in milliseconds, from the "renretia" config. With no Fig or no
        // such config, the default stays.
        if (fig != null && fig.get("renretia") != null) {
            Config conf = fig.get("renretia");
            if (conf.has(TIME_TO_LIVE_PROPERTY)) {
                timeToLive = conf.value(TIME_TO_LIVE_PROPERTY).as_long();
                if (logger.isTraceEnabled()) logger.trace("Using {} ms as resource bundle TTL", timeToLive);
            }
        }

        this.control = new LocalizerControl(timeToLive);

        if (logger.isTraceEnabled()) logger.trace("Created Localizer for [{}]", locale.getLanguage());
    }

    @Override
    public Value getLocalized(Value value) {
        // The bundle is looked up on every call. ResourceBundle's cache and this control's time to
        // live decide when a changed file is read again.
        return Localisation.localize(Localisation.getBundle(bundleName, locale, this.control), value);
    }

    @Override
    public String getLocalized(String key) {
        return Localisation.get(bundleName, locale, key, this.control);
    }

    /**
     * UTF-8 control using the configured time to live, falling back to the default when negative
     */
    static class LocalizerControl extends Localisation.UTF8Control {

        private long timeToLive;

        LocalizerControl(long timeToLive) {
            this.timeToLive = timeToLive;
        }

        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            // The JDK default is TTL_NO_EXPIRATION_CONTROL. A value of 0 makes cached bundles be
            // checked on every access, and 60000 means they are checked after a minute.
            return timeToLive >= 0 ? timeToLive : super.getTimeToLive(baseName, locale);
        }
    }
}
