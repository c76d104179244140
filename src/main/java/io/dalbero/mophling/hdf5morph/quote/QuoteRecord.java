/*
 * Mutable row for one quote, filled by QuoteMorphReplicator.morph; the writer infers the HDF5
 * compound type from these public fields.
 */
package io.dalbero.mophling.hdf5morph.quote;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class QuoteRecord {

    public long server_timestamp;
    public long receive_timestamp;
    public long event_sequence;
    public long event_timestamp;
    public double ask_price;
    public double ask_lots;
    public double bid_price;
    public double bid_lots;
}
