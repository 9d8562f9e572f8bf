/*
 * Records, for RenreTiaApplicationTest, what the application hands a module: the greeting set from
 * the TestModule config and the injector passed once it is created. The MEDIUM priority passed to
 * super decides where it sits among the other modules.
 */
package renretia;

import com.google.inject.Injector;

import renretia.platform.Platform;

/**
 * A module that ServiceLoader finds in the tests: it binds a Platform under Primary.
 */
public class TestModule extends AbstractRenreTiaModule {

    public String greeting;
    public Injector injector;

    public TestModule() {
        super(Priority.MEDIUM);
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    @Override
    protected void configure() {
        bind(Platform.class).annotatedWith(Primary.class).to(TestPlatform.class);
    }

    @Override
    public void afterInjectorInitialised(Injector injector) {
        this.injector = injector;
    }
}
