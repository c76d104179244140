/*
 * Mutable row type filled field by field in ConnectionMorphReplicator.morph.
 */
package io.dalbero.mophling.hdf5morph.connection;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ConnectionRecord {

    public long local_timestamp;
    public boolean connected;

}
