/*
 * Scans the class path with ServiceLoader for RenreTiaService implementations when Guice
 * configures this module, binding each class under a name key. ServiceLoader creates an instance
 * of each in order to yield it, but only the class is bound, so Guice builds its own instances
 * with injection.
 */
package renretia.service;

import com.google.inject.Key;
import com.google.inject.multibindings.OptionalBinder;
import com.google.inject.name.Names;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;

/**
 * Binds every RenreTiaService that ServiceLoader finds under its class name, as a default that a
 * module may override through OptionalBinder.
 */
public class ServiceLoaderModule extends AbstractRenreTiaModule {

	private static final Logger logger = LoggerFactory.getLogger(ServiceLoaderModule.class);

	@Override
	protected void configure() {
		for (RenreTiaService service : ServiceLoader.load(RenreTiaService.class)) {
			Class<? extends RenreTiaService> clz = service.getClass();
			logger.info("Binding service {}", clz.getName());
			// Naming by the full class name keeps services apart, e.g. renretia.TestService is
			// bound under Names.named("renretia.TestService").
			OptionalBinder.newOptionalBinder(binder(), Key.get(RenreTiaService.class, Names.named(clz.getName()))).setDefault().to(clz);
		}
	}

}
