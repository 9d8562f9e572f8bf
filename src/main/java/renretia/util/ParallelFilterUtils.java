package renretia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.search.QueryFactory;

/**
 * Utility class to facilitate Parallel Filter queries
 */
public class ParallelFilterUtils {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ParallelFilterUtils.class);

    public static final String HITS_WITHOUT_FILTER_ON = "hits_without_filter_on_";

    /**
     * This will check to see whether a facet that has been filtered on should
     * be fetched from the search platform again without the filter
     * in place.
     *
     * @param platform     the search platform to use
     * @param queryFactory the query factory to use
     * @param response     the original response from the platform
     * @param facet        the facet to check for parallel values
     */
    public static void process(Platform platform, QueryFactory queryFactory, Response response, Facet facet) {

        // sanity check
        if (response == null || response.getQuery() == null || facet == null) {
            // Nothing happens without a response, its query, or a facet.
            return;
        }

        logger.trace("Retrieving parallel filters for facet: {}", facet.getId());
        Query query = response.getQuery();

        boolean facetIsApplied = false;
        // Only an included, visible filter on the facet's field triggers the extra search.
        // Excluding or hidden filters do not.
        for (Filter filter : query.getFilters()) {
            if (filter.getField().equals(facet.getField()) &&
                    !filter.isExclude() && !filter.isHidden()) {
                facetIsApplied = true;
                break;
            }
        }

        if (facetIsApplied) {

            // Only this field's filters are dropped. Other filters stay, so the counts still
            // reflect them.
            Query queryWithoutFilters = queryFactory.cloneAndReset(query);
            queryWithoutFilters.removeFiltersForField(facet.getField());
            // No result rows are requested. Only the hit total and the facets are used.
            queryWithoutFilters.setMaxResults(1L);
            queryWithoutFilters.setResultsPerPage(0L);

            if (platform != null) {

                Response responseWithoutFilter = platform.search(queryWithoutFilters);

                // Nothing is recorded unless the unfiltered response contains the same facet id.
                if (responseWithoutFilter != null &&
                        responseWithoutFilter.getFacets().containsKey(facet.getId())) {

                    // Record the hit count without the filter
                    response.addFact(getFactName(facet),
                            responseWithoutFilter.getHits().getActual());

                    // Add the facet as returned without the filter
                    response.addFacet(responseWithoutFilter.getFacets().get(facet.getId()));
                }
            } else {
                logger.error("No platform provided to retrieve parallel filters");
            }
        }
    }

    public static String getFactName(Facet facet) {
        return getFactName(facet.getField());
    }

    public static String getFactName(String field) {
        // For example, field "colour" gives "hits_without_filter_on_colour".
        return HITS_WITHOUT_FILTER_ON + field;
    }
}
