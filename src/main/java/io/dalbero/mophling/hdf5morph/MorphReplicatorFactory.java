/*
 * Chooses a replicator by record-type key and builds it for the given HDF5 object path; an unknown
 * key throws IllegalArgumentException carrying the key.
 */
package io.dalbero.mophling.hdf5morph;

import io.dalbero.mophling.hdf5morph.connection.ConnectionMorphReplicator;
import io.dalbero.mophling.hdf5morph.orderbook.OrderBookMorphReplicator;
import io.dalbero.mophling.hdf5morph.quote.QuoteMorphReplicator;
import io.dalbero.mophling.hdf5morph.trade.TradeMorphReplicator;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MorphReplicatorFactory {

    /**
     * Keys must equal the replicators' KEY constants exactly, since the String switch is
     * case-sensitive, and a null key throws NullPointerException.
     */
    public static MorphReplicator<?> create(String key, String objectPath) {
        switch (key) {
            case ConnectionMorphReplicator.KEY:
                return new ConnectionMorphReplicator(objectPath);
            case OrderBookMorphReplicator.KEY:
                return new OrderBookMorphReplicator(objectPath);
            case TradeMorphReplicator.KEY:
                return new TradeMorphReplicator(objectPath);
            case QuoteMorphReplicator.KEY:
                return new QuoteMorphReplicator(objectPath);
            default:
                throw new IllegalArgumentException(key);
        }
    }

    /**
     * The private constructor blocks instances, so only the static create method is used.
     */
    private MorphReplicatorFactory() {}
}
