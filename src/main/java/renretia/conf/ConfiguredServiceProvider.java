/*
 * Resolves RenreTiaService instances through an @Named binding or a class name, with optional Fig
 * configuration.
 */
package renretia.conf;

import com.google.inject.Inject;
import com.google.inject.Injector;

import renretia.fig.Fig;
import renretia.service.RenreTiaService;

public class ConfiguredServiceProvider extends AbstractConfigurationProvider<RenreTiaService> {

	@Inject
	public ConfiguredServiceProvider(Injector injector, Fig fig) {
		super(injector, fig, RenreTiaService.class);
	}
}
