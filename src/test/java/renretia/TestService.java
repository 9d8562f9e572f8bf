/*
 * A service whose public injected Fig shows that Guice created it.
 */
package renretia;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.service.RenreTiaService;

public class TestService implements RenreTiaService {

    @Inject
    public Fig fig;
}
