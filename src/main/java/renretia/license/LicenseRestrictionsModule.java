package renretia.license;

import com.google.inject.servlet.ServletModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.loader.Loader;
import renretia.util.FigUtils;

public class LicenseRestrictionsModule extends AbstractRenreTiaModule
{
    private static final Logger logger = LoggerFactory.getLogger( LicenseRestrictionsModule.class );

    private static final String RENRETIA_CONF = "renretia";
    private static final String ALL_REQUESTS_PATTERN = "request-pattern-all";
    private static final String DEFAULT_ALL_REQUESTS_PATTERN = "/*";

    @Override
    protected void configure()
    {
        // Reads the "renretia" config through the application loader.
        Config config = Fig.getInstance( new Loader[] { FigUtils.getApplicationLoader() } ).get( new String[] { RENRETIA_CONF } );

        // Computed before install because the anonymous ServletModule can only capture a final
        // value. It is read once, when this module is configured.
        final String allRequestsPattern =
                config == null || !config.has( ALL_REQUESTS_PATTERN ) ?
                        DEFAULT_ALL_REQUESTS_PATTERN :
                        config.value( ALL_REQUESTS_PATTERN ).as_string();

        install( new ServletModule()
        {
            @Override
            protected void configureServlets()
            {
                filter( allRequestsPattern ).through( LicenseRestrictionFilter.class );
            }
        } );

        logger.info( "License Restrictions Module loaded!" );
    }
}
