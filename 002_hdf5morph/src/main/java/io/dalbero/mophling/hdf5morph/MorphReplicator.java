package io.dalbero.mophling.hdf5morph;

import ch.systemsx.cisd.hdf5.HDF5CompoundType;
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

    private static final int MAX_BUFFER_SIZE = 2_000_000;
    private static final Logger log = LoggerFactory.getLogger(MorphReplicator.class);

    private final String objectPath;
    private final Class<T> exportType;

    protected MorphReplicator(String objectPath, Class<T> exportType) {
        this.objectPath = objectPath;
        this.exportType = exportType;
    }

    protected abstract T morph(RawRecord raw);

    String getObjectPath() {
        return objectPath;
    }

    Class<T> getExportType() {
        return exportType;
    }

    /**
     * Each batch lands right after the previous one, so the dataset grows by offset; with no
     * records at all nothing is written and the count is zero.
     */
    Result replicate(IRawRecordReader reader, IHDF5CompoundWriter writer) {
        Stopwatch sw = Stopwatch.createStarted();
        // The compound layout comes from the public fields of the export type, so renaming or
        // reordering them changes the stored columns.
        HDF5CompoundType<T> type = writer.getInferredType(exportType);
        int count = 0;
        while (true) {
            T[] batch = readNextBatch(reader);
            if (batch.length == 0) {
                return new Result(count, sw.stop().elapsed());
            }
            log.info("Writing {} {} records.", batch.length, exportType.getSimpleName());
            // The first batch creates the dataset at the object path, and later batches are
            // appended at the running count, e.g. a second batch of 2,000,000 starts at offset
            // 2,000,000.
            if (count == 0) {
                writer.writeArray(objectPath, type, batch);
            } else {
                writer.writeArrayBlockWithOffset(objectPath, type, batch, count);
            }
            count += batch.length;
        }
    }

    // Reads up to MAX_BUFFER_SIZE records; records that fail to morph are logged and skipped.
    private T[] readNextBatch(IRawRecordReader reader) {
        List<T> buffer = new ArrayList<>();
        int count = 0;
        for (RawRecord record : reader) {
            try {
                T row = morph(record);
                buffer.add(row);
                count++;
                // Caps memory per batch; the reader keeps its position, so the next call continues
                // after the last record taken.
                if (count == MAX_BUFFER_SIZE) {
                    break;
                }
            } catch (Throwable t) {
                // Skipped records are not counted, so a batch may be shorter than the cap without
                // the input being exhausted.
                log.error("Failed to read {} line {}: {}.", reader.getPath(), reader.getCurrentPosition(), record, t);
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
