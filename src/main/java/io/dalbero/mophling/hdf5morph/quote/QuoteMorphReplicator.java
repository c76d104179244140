/*
 * Turns raw quote records into QuoteRecord rows: columns 0 to 3 are read as longs and columns 4 to
 * 7 as doubles.
 */
package io.dalbero.mophling.hdf5morph.quote;

import io.dalbero.mophling.hdf5morph.MorphReplicator;
import io.dalbero.morphling.shared.RawRecord;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class QuoteMorphReplicator extends MorphReplicator<QuoteRecord> {

    /**
     * MorphReplicatorFactory matches this key to build this replicator.
     */
    public static final String KEY = "QUOTE";

    public QuoteMorphReplicator(String objectPath) {
        super(objectPath, QuoteRecord.class);
    }

    @Override
    protected QuoteRecord morph(RawRecord raw) {
        // A new row is built on every call, so rows in a batch never share state.
        QuoteRecord result = new QuoteRecord();

        result.server_timestamp = raw.getLong(0);
        result.receive_timestamp = raw.getLong(1);
        result.event_sequence = raw.getLong(2);
        result.event_timestamp = raw.getLong(3);

        result.ask_price = raw.getDouble(4);
        result.ask_lots = raw.getDouble(5);
        result.bid_price = raw.getDouble(6);
        result.bid_lots = raw.getDouble(7);

        return result;
    }
}
