/*
 * Resolves Platform instances by annotation class name, keeping one instance per injector.
 */
package renretia.conf;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.platform.Platform;

@Singleton
public class ConfiguredPlatformProvider extends AbstractConfigurationProvider<Platform> {

	@Inject
	public ConfiguredPlatformProvider(Injector injector, Fig fig) {
		super(injector, fig, Platform.class, true);
	}

    @Override
	protected Platform getConfigured(String name, Config config) {
        Platform platform = super.getConfigured(name, config);
        // A blank name, or one equal to the id ignoring case, counts as unset; for example, a
        // platform named "SOLR" with id "solr" that is fetched as "platforms.solr" is renamed
        // "platforms.solr".
        if(platform != null && (platform.getName() == null || platform.getName().equals("") || platform.getName().equalsIgnoreCase(platform.getId()))) {
			platform.setName(name); // fall back to the requested config name
		}
        return platform;
	}

}
