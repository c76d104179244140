/*
 * Mutable row type with two long timestamps, two boolean flags and double size and price, filled
 * in OrderBookMorphReplicator.morph.
 */
package io.dalbero.mophling.hdf5morph.orderbook;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class OrderBookRecord {

    public long server_timestamp;
    public long receive_timestamp;
    public boolean is_snapshot;
    public boolean is_bid;
    public double size;
    public double price;
}
