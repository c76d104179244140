/*
 * Turns each raw CSV row into a new TradeRecord by fixed column position. Columns 0 and 1 are the
 * server and receive timestamps as longs, column 2 is the size and column 3 the price, both as
 * doubles.
 */
package io.dalbero.mophling.hdf5morph.trade;

import io.dalbero.mophling.hdf5morph.MorphReplicator;
import io.dalbero.morphling.shared.RawRecord;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class TradeMorphReplicator extends MorphReplicator<TradeRecord> {

    public static final String KEY = "TRADE";

    public TradeMorphReplicator(String objectPath) {
        super(objectPath, TradeRecord.class);
    }

    @Override
    protected TradeRecord morph(RawRecord raw) {
        TradeRecord result = new TradeRecord();
        result.server_timestamp = raw.getLong(0);
        result.receive_timestamp = raw.getLong(1);
        result.size = raw.getDouble(2);
        result.price = raw.getDouble(3);
        return result;
    }
}
