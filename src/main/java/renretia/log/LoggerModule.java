/*
 * Installs a Guice ServletModule that routes every request path through LoggerFilter; the base
 * class receives the highest module priority.
 */
package renretia.log;

import com.google.inject.servlet.ServletModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;

public class LoggerModule extends AbstractRenreTiaModule {

    private static final Logger logger = LoggerFactory.getLogger(LoggerModule.class);

    private static final String ALL_REQUESTS_PATTERN = "/*";
    
	public LoggerModule() {		
		super(RenreTiaModule.Priority.HIGHEST);
	}
    
	@Override
	protected void configure() {
		
        install(new ServletModule() {
			@Override
            protected void configureServlets() {
                filter(ALL_REQUESTS_PATTERN).through(LoggerFilter.class);
            }
        });
        
		logger.info("Logger Module loaded!");
	}
	
}
