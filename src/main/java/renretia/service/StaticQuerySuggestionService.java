/*
 * Answers a query with suggestions drawn from the keys of a resource bundle named by the "source"
 * parameter. The bundle is loaded once for the configured locale and then cached. suggest() scans
 * the keys and keeps those whose lowercased text starts with the query text, or contains it after
 * a space. Each kept key becomes a suggestion whose value is the bundle entry and whose query is
 * the key, quoted when exactMatches is on. Every call returns a list holding exactly one group,
 * which may be empty.
 */
package renretia.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Parameter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.messages.Group;
import renretia.model.messages.QuerySuggestion;
import renretia.search.service.QuerySuggestionService;
import renretia.util.StringUtils;

/**
 * Query suggestion service that works from hardcoded query suggestions provided in an associated properties file.
 */
public class StaticQuerySuggestionService extends Parameters implements QuerySuggestionService, RenreTiaService {

    private static final Logger logger = LoggerFactory.getLogger(StaticQuerySuggestionService.class);
    public static final String LOCALE = "locale";
    public static final String DEFAULT_LOCALE = Locale.ENGLISH.toString();
    public static final String EXACT_MATCHES = "exactMatches";
    /**
     * Cached after the first successful load; it stays null after a failure, so each later call
     * tries to load it again.
     */
    private ResourceBundle bundle;

    public StaticQuerySuggestionService() {
        // Suggestion queries are quoted unless this parameter is later set to false.
        setParameter(new Parameter(EXACT_MATCHES, true));
    }

    private ResourceBundle getBundle() {

        if (bundle == null) {
            // Without a locale parameter the English locale ("en") is used.
            String locale = hasParameter(LOCALE)
                    ? getParameterStringValue(LOCALE)
                    : DEFAULT_LOCALE;

            try {
                bundle = ResourceBundle.getBundle(
                        getParameterStringValue("source"),
                        new Locale(locale));
            } catch (Exception e) {
                logger.error("Failed to find resource bundle " + getParameterStringValue("source") + "for suggestions.");
            }
        }

        return bundle;
    }

    @Override
    public List<Group<QuerySuggestion>> suggest(Query query) {

        Group<QuerySuggestion> suggestions = new Group<>();

        if (hasParameter("title")) {
            suggestions.setTitle(getParameterStringValue("title"));
        }

        if (hasParameter("description")) {
            suggestions.setName(getParameterStringValue("description"));
        }

        // Without a bundle there is nothing to suggest, and the group stays empty.
        ResourceBundle suggestionBundle = getBundle();
        Enumeration<String> keys = suggestionBundle != null ? suggestionBundle.getKeys() : Collections.<String>emptyEnumeration();
        // Stops once the group holds maxResults suggestions, even if more keys would match.
        while (keys.hasMoreElements() && suggestions.getValues().size() < query.getMaxResults()) {
            String key = keys.nextElement();

            if (logger.isTraceEnabled()) {
                logger.trace("Comparing [" + key + "] and [" + query.getValue().getActualAsString() + "]");
            }

            // Case-insensitive match at the start of the key or at the start of any later word:
            // query "ban" matches "Banana split" and "split banana" but not "urban".
            if (key.toLowerCase().startsWith(query.getValue().getActualAsString().toLowerCase()) ||
                    key.toLowerCase().contains(" " + query.getValue().getActualAsString().toLowerCase())) {

                QuerySuggestion<String> s = new QuerySuggestion<>();

                try {
                    // Re-decodes the ISO-8859-1 bytes of key and value as UTF-8, so UTF-8 text in
                    // the properties file appears as written. Both are standard charsets every
                    // Java platform must support.
                    s.setLabel(new String(key.getBytes("ISO-8859-1"), "UTF-8"));
                    s.setValue(new String(getBundle().getString(key).getBytes("ISO-8859-1"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    logger.warn("Failed to encode suggestion from properties file", e);
                }

                Query q = new Query();
                q.setValue(
                        getParameterBooleanValue(EXACT_MATCHES)
                                ? StringUtils.quote(s.getLabel())
                                : s.getLabel());

                s.setQuery(q);
                suggestions.addValue(s);
            }
        }
        List<Group<QuerySuggestion>> s = new ArrayList<>();
        s.add(suggestions);

        return s;
    }
}
