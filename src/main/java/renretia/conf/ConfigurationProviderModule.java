package renretia.conf;

import com.google.common.eventbus.Subscribe;
import com.google.inject.Injector;
import com.google.inject.multibindings.OptionalBinder;
import com.google.inject.spi.InjectionPoint;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;
import renretia.event.InjectorReady;

public class ConfigurationProviderModule extends AbstractRenreTiaModule {

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationProviderModule.class);

	public ConfigurationProviderModule() {
		super(RenreTiaModule.Priority.HIGHEST);
	}

	@Override
	protected void configure() {

		logger.info("Binding RenreTia Platform configurations...");

		// This is a default binding, which another module can replace through OptionalBinder. It is
		// bound to the @Inject constructor, as a link to the class itself would point to itself.
		OptionalBinder.newOptionalBinder(binder(), ConfiguredPlatformProvider.class).setDefault()
				.toConstructor((Constructor<ConfiguredPlatformProvider>) InjectionPoint.forConstructorOf(ConfiguredPlatformProvider.class).getMember());

        // The injector does not exist yet during configure(). Registering the provider for
        // FigReloadedEvent therefore waits for InjectorReady, using the instance the injector
        // hands out for this type.
        eventBus.register(new Object() {
            @Subscribe
            public void injectorReady(InjectorReady event) {
                Injector injector = event.getInjector();
                eventBus.register(injector.getInstance(ConfiguredPlatformProvider.class));
            }
        });

		logger.info("Done binding RenreTia Platform configurations!");
	}

}
