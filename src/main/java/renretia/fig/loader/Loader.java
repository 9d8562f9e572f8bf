/*
 * Returns configs on each call; Fig reads them in order, later names replacing earlier ones.
 */
package renretia.fig.loader;

import java.util.Collection;

import renretia.fig.Config;

/**
 * Reads configs for Fig; a custom one, named by -Drenretia.loader, needs a public no-argument
 * constructor.
 */
public interface Loader {

    public Collection<Config> load();
}
