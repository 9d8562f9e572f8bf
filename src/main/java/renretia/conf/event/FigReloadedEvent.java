/*
 * Posted after a Fig reload and carries the reloaded tree.
 */
package renretia.conf.event;

import renretia.fig.Fig;

public class FigReloadedEvent {

    private Fig fig;

    public FigReloadedEvent(Fig fig) {
        this.fig = fig;
    }

    public Fig getFig() {
        return fig;
    }
}
