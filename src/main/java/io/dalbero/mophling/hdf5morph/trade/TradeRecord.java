/*
 * Mutable row type with two long timestamps and double size and price, filled in
 * TradeMorphReplicator.morph.
 */
package io.dalbero.mophling.hdf5morph.trade;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class TradeRecord {

    public long server_timestamp;
    public long receive_timestamp;
    public double size;
    public double price;
}
