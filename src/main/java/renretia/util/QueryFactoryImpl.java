/*
 * Keeps the Encoder it is built with in a protected field for subclasses; it adds no methods of
 * its own.
 */
package renretia.util;

import renretia.search.QueryFactory;

/**
 * QueryFactory that encodes with the given Encoder.
 */
public class QueryFactoryImpl implements QueryFactory {

    protected final Encoder encoder;

    public QueryFactoryImpl(Encoder encoder) {
        this.encoder = encoder;
    }
}
