/*
 * Converts raw records from a reader into typed rows and writes them to a single HDF5 compound
 * dataset in batches. A subclass supplies morph for one record. replicate pulls batches through
 * readNextBatch, creates the dataset from the first batch and appends each later batch at the
 * running offset. It then reports the row count and the elapsed time.
 */
package io.dalbero.mophling.hdf5morph;

import ch.systemsx.cisd.hdf5.HDF5CompoundType;
import ch.systemsx.cisd.hdf5.HDF5GenericStorageFeatures;
import ch.systemsx.cisd.hdf5.IHDF5CompoundWriter;

import com.google.common.base.Stopwatch;

import io.dalbero.morphling.shared.IRawRecordReader;
import io.dalbero.morphling.shared.RawRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public abstract class MorphReplicator<T> {

    /**
     * Upper bound on rows per batch; only records that morph successfully count towards it.
     */
    private static final int MAX_BUFFER_SIZE = 2_000_000;

    private static final Logger log = LoggerFactory.getLogger(MorphReplicator.class);

    private final String objectPath;
    private final Class<T> exportType;

    protected MorphReplicator(String objectPath, Class<T> exportType) {
        this.objectPath = objectPath;
        this.exportType = exportType;
    }

    /**
     * Maps one raw record to a row; if it throws anything at all, readNextBatch logs the record
     * and skips it.
     */
    protected abstract T morph(RawRecord raw);

    String getObjectPath() {
        return objectPath;
    }

    Class<T> getExportType() {
        return exportType;
    }

    /**
     * Loops until readNextBatch returns an empty batch. The first non-empty batch creates the
     * dataset with deflate compression, and each later batch is written at offset count, the
     * number of rows already written. For example, batches of 2,000,000 and 500 put the second at
     * offset 2,000,000 and return 2,000,500. An empty reader writes nothing and returns 0.
     */
    Result replicate(IRawRecordReader reader, IHDF5CompoundWriter writer) {
        var sw = Stopwatch.createStarted();

        HDF5CompoundType<T> type = writer.getInferredType(exportType);

        var count = 0;
        for (; ; ) {
            T[] batch = readNextBatch(reader);
            if (batch.length == 0) {
                break;
            } else {
                log.info("Writing {} {} records.", batch.length, exportType.getSimpleName());
            }

            if (count == 0) {
                writer.writeArray(objectPath, type, batch, HDF5GenericStorageFeatures.GENERIC_DEFLATE);
            } else {
                writer.writeArrayBlockWithOffset(objectPath, type, batch, count);
            }

            count += batch.length;
        }

        return new Result(count, sw.stop().elapsed());
    }

    private T[] readNextBatch(IRawRecordReader reader) {
        List<T> buffer = new ArrayList<>();

        var count = 0;
        // Each call starts a new for-each over the reader, so successive batches differ only if
        // its iterator resumes after the last record read.
        for (RawRecord record : reader) {
            try {
                T row = morph(record);
                buffer.add(row);
                count++;
            } catch (Throwable t) {
                log.error("Failed to read {} line {}: {}.",
                        reader.getPath(),
                        reader.getCurrentPosition(),
                        record,
                        t);
                continue;
            }

            if (count == MAX_BUFFER_SIZE) {
                break;
            }
        }

        return (T[]) buffer.toArray();
    }

    @Immutable
    public static final class Result {

        private final int count;
        private final Duration elapsed;

        private Result(int count, Duration elapsed) {
            this.count = count;
            this.elapsed = elapsed;
        }

        public int getCount() {
            return count;
        }

        public Duration getElapsed() {
            return elapsed;
        }
    }
}
