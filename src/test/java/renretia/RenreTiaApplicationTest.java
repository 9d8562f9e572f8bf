/*
 * Starts the application once for the whole class against a temporary conf folder holding
 * TestModule.conf and platforms/primary.conf. The tests then check what start produced: the
 * configs Fig read, the module order, TestModule's greeting and injector, the default bindings, a
 * configured platform and a service found by ServiceLoader. Because all tests share one start,
 * none may change the injector's state; the AfterClass shuts down and clears the properties.
 */
package renretia;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.conf.ConfiguredServiceProvider;
import renretia.conf.reload.ConfigurationReloadModule;
import renretia.crypto.IdentityMapping;
import renretia.crypto.TextEncryptor;
import renretia.fig.Fig;
import renretia.license.LicenseRestrictionsModule;
import renretia.log.LoggerModule;
import renretia.platform.Platform;
import renretia.service.RenreTiaService;
import renretia.util.ESAPIEncoder;
import renretia.util.Encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RenreTiaApplicationTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Injector injector;

    @BeforeClass
    public static void start() throws Exception {
        File conf = TestSupport.isolate(tmp);
        // Named after TestModule's simple class name, which is the config that Fig.configure looks
        // up for a TestModule.
        TestSupport.write(new File(conf, "TestModule.conf"), "greeting: hello");
        // Gives the config platforms.primary, whose index value the tests below read back.
        TestSupport.write(new File(conf, "platforms/primary.conf"), "name: renretia.Primary", "index: books");
        RenreTiaApplication.getInstance().start();
        injector = RenreTiaApplication.getInstance().getInjector();
    }

    @AfterClass
    public static void shutdown() {
        RenreTiaApplication.getInstance().shutdown();
        TestSupport.clear();
    }

    @Test
    public void startReadsTheConfFolderAndInstallsTheModulesByPriority() {
        assertEquals("books", injector.getInstance(Fig.class).get("platforms", "primary").value("index").as_string());

        List<RenreTiaModule> modules = RenreTiaApplication.getInstance().getModules();
        List<Class<?>> order = new ArrayList<>();
        modules.forEach(module -> order.add(module.getClass()));
        // Asserts the exact order that getModules returns, with TestModule, of MEDIUM priority,
        // second; the index 1 below relies on that.
        assertEquals(Arrays.asList(LoggerModule.class, TestModule.class, LicenseRestrictionsModule.class, ConfigurationReloadModule.class), order);
        TestModule testModule = (TestModule) modules.get(1);
        assertEquals("hello", testModule.greeting);
        // The injector passed to afterInjectorInitialised is the same one that the application
        // exposes.
        assertSame(injector, testModule.injector);

        Encoder encoder = injector.getInstance(Encoder.class);
        assertTrue(encoder instanceof ESAPIEncoder);
        // ESAPIEncoder turns angle brackets into HTML entities.
        assertEquals("&lt;b&gt;", encoder.encodeForHTML("<b>"));
        assertTrue(injector.getInstance(TextEncryptor.class) instanceof IdentityMapping);
    }

    @Test
    public void aConfiguredPlatformIsTheBoundOneNamedAfterItsConfigWithItsValues() {
        ConfiguredPlatformProvider provider = injector.getInstance(ConfiguredPlatformProvider.class);
        // The provider is asked by config name, not by platform id.
        Platform platform = provider.get("platforms.primary");

        assertTrue(platform instanceof TestPlatform);
        // The platform's name comes from its config's name, and index reaches it through
        // setParameterValue.
        assertEquals("platforms.primary", platform.getName());
        assertEquals("books", ((TestPlatform) platform).parameters.get("index"));
        // A second get for the same name returns the same instance.
        assertSame(platform, provider.get("platforms.primary"));
    }

    @Test
    public void aListedServiceIsBoundUnderItsClassNameAndResolvedThroughGuice() {
        String name = TestService.class.getName();
        // Guice cannot make a just-in-time binding for a Named key, so a non-null result means a
        // module bound it.
        assertNotNull(injector.getExistingBinding(Key.get(RenreTiaService.class, Names.named(name))));

        RenreTiaService service = injector.getInstance(ConfiguredServiceProvider.class).get(name);
        assertTrue(service instanceof TestService);
        // A non-null fig shows that Guice built this instance and injected its field.
        assertNotNull(((TestService) service).fig);
    }

    @Test
    public void onlyDevInAnyCaseIsDevelopmentMode() {
        // Only "dev" in any letter case gives DEVELOPMENT; null, blank and the full words all give
        // PRODUCTION.
        assertEquals(RenreTiaApplication.Mode.DEVELOPMENT, RenreTiaApplication.Mode.get("DeV"));
        for (String mode : new String[] {null, " ", "development", "production"}) {
            assertEquals(RenreTiaApplication.Mode.PRODUCTION, RenreTiaApplication.Mode.get(mode));
        }
    }
}
