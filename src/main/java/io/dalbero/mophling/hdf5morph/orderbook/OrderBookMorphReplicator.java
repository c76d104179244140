/*
 * Turns each raw CSV row into a new OrderBookRecord by fixed column position. Columns 0 and 1 are
 * the server and receive timestamps as longs, and 2 and 3 are the snapshot and bid flags as
 * booleans. Column 4 is the size and column 5 the price, both doubles, so size comes before price.
 */
package io.dalbero.mophling.hdf5morph.orderbook;

import io.dalbero.mophling.hdf5morph.MorphReplicator;
import io.dalbero.morphling.shared.RawRecord;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class OrderBookMorphReplicator extends MorphReplicator<OrderBookRecord> {

    public static final String KEY = "ORDERBOOK";

    public OrderBookMorphReplicator(String objectPath) {
        super(objectPath, OrderBookRecord.class);
    }

    @Override
    protected OrderBookRecord morph(RawRecord raw) {
        OrderBookRecord result = new OrderBookRecord();
        result.server_timestamp = raw.getLong(0);
        result.receive_timestamp = raw.getLong(1);
        result.is_snapshot = raw.getBoolean(2);
        result.is_bid = raw.getBoolean(3);
        result.size = raw.getDouble(4);
        result.price = raw.getDouble(5);
        return result;
    }
}
