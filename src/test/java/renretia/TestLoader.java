/*
 * Supplies one fixed config, renretia with from=TestLoader, so ConfigurationTest can see that a
 * loader named by renretia.loader is used.
 */
package renretia;

import java.util.Collection;
import java.util.Collections;

import renretia.fig.Config;
import renretia.fig.loader.Loader;

public class TestLoader implements Loader {

    @Override
    public Collection<Config> load() {
        return Collections.singletonList(new Config("renretia", Collections.singletonMap("from", "TestLoader")));
    }
}
