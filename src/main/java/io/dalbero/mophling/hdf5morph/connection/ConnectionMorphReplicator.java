/*
 * Turns each raw CSV row into a new ConnectionRecord by reading column 0 as a long timestamp and
 * column 1 as a boolean. Column positions are fixed, so a CSV with a different column order fills
 * the wrong fields.
 */
package io.dalbero.mophling.hdf5morph.connection;

import io.dalbero.mophling.hdf5morph.MorphReplicator;
import io.dalbero.morphling.shared.RawRecord;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ConnectionMorphReplicator extends MorphReplicator<ConnectionRecord> {

    public static final String KEY = "CONNECTION";

    public ConnectionMorphReplicator(String objectPath) {
        super(objectPath, ConnectionRecord.class);
    }

    @Override
    protected ConnectionRecord morph(RawRecord raw) {
        ConnectionRecord result = new ConnectionRecord();
        result.local_timestamp = raw.getLong(0);
        result.connected = raw.getBoolean(1);
        return result;
    }
}
