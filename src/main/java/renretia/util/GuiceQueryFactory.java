/*
 * Lets Guice build the default query factory, injecting the Encoder it needs.
 */
package renretia.util;

import com.google.inject.Inject;

/**
 * Default Guice QueryFactory
 */
public class GuiceQueryFactory extends QueryFactoryImpl {

    @Inject
    public GuiceQueryFactory(Encoder encoder) {
        super(encoder);
    }
}
