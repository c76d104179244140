package io.dalbero.morphling.shared;

import java.nio.file.Path;

/**
 * A source of raw records. Every iteration continues right after the last record taken by the
 * previous one, and yields nothing once the source is exhausted.
 */
public interface IRawRecordReader extends Iterable<RawRecord> {

    /**
     * The file the records come from; the CSV reader returns the path it was opened with.
     */
    Path getPath();

    /**
     * Returns the line number of the record just read, counting from 1.
     */
    long getCurrentPosition();
}
