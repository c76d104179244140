/*
 * Converts one or more CSV files into compound datasets inside a single HDF5 output file. main
 * turns each command-line triple of kind, CSV path and object path into a builder entry. run then
 * deletes any old output, creates its parent directories and opens one writer. Each CSV and its
 * replicator go through morphReplicateTo, which logs and hands off to morphReplicate, where a
 * RawRecordCsvReader feeds rows to the replicator. Input sizes are summed across inputs and
 * reported with the output size. An IOException anywhere becomes a RuntimeException that stops the
 * remaining inputs.
 */
package io.dalbero.mophling.hdf5morph;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5CompoundWriter;
import ch.systemsx.cisd.hdf5.IHDF5Writer;

import com.google.common.collect.ImmutableMap;

import io.dalbero.morphling.shared.csv.RawRecordCsvReader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a fixed input map and output path for one conversion per run call; instances come only
 * from Builder, since the constructor is private.
 */
@NotThreadSafe
public final class Morphling implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(Morphling.class);

    /**
     * Keyed by CSV path, so each file appears once; adding the same path twice keeps only the last
     * replicator given for it.
     */
    private final ImmutableMap<Path, MorphReplicator<?>> inputs;
    private final Path output;

    private Morphling(ImmutableMap<Path, MorphReplicator<?>> inputs, Path output) {
        this.inputs = inputs;
        this.output = output;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Arguments: {@code OUTPUT.h5 KIND INPUT.csv OBJECT_PATH [KIND INPUT.csv OBJECT_PATH ...]}; an
     * unknown kind throws from the factory before any file is touched.
     */
    public static void main(String[] args) {
        // Needs the output path plus whole triples: 4 or 7 arguments pass, while 5 fails because
        // (5 - 1) % 3 is 1.
        if (args.length < 4 || (args.length - 1) % 3 != 0) {
            System.err.println(
                    "Usage: OUTPUT.h5 KIND INPUT.csv OBJECT_PATH [KIND INPUT.csv OBJECT_PATH ...]");
            System.exit(2);
        }
        Builder builder = newBuilder().setOutput(Path.of(args[0]));
        // Each pass reads one triple: args[i] is the kind, args[i + 1] the CSV and args[i + 2] the
        // object path; i = 1 reads arguments 1 to 3.
        for (int i = 1; i < args.length; i += 3) {
            builder.addInput(Path.of(args[i + 1]), MorphReplicatorFactory.create(args[i], args[i + 2]));
        }
        builder.build().run();
    }

    @Override
    public void run() {
        log.info("Start morph-replicating data to \"{}\".", output);
        try {
            // Removing any old file means the writer starts from a new file rather than one still
            // holding a previous run's objects.
            Files.deleteIfExists(output);
            // Absolute, since a bare file name has no parent.
            Files.createDirectories(output.toAbsolutePath().getParent());
            // An AtomicLong because the lambda from morphReplicateTo cannot reassign a captured
            // local; it is only used as a running sum.
            AtomicLong inputBytes = new AtomicLong(0L);
            try (IHDF5Writer writer = HDF5Factory.open(output.toFile())) {
                // Inputs run one at a time in the immutable map's order, which copies the
                // builder's HashMap order rather than argument order.
                inputs.forEach(morphReplicateTo(writer.compound(), inputBytes));
            }
            // Closing flushes the file, so the output size is read only afterwards; the writer is
            // closed even when an input throws.
            long outputBytes = Files.size(output);
            log.info(
                    "Morph-replication completed. Total input size {}, output size: {}.",
                    FileUtils.byteCountToDisplaySize(inputBytes.get()),
                    FileUtils.byteCountToDisplaySize(outputBytes));
        } catch (IOException e) {
            // run cannot throw checked exceptions, so I/O failures leave as unchecked ones.
            throw new RuntimeException(e);
        }
    }

    private static BiConsumer<Path, MorphReplicator<?>> morphReplicateTo(
            IHDF5CompoundWriter writer, AtomicLong inputBytes
    ) {
        return (csv, replicator) -> {
            try {
                // The size is read before replicating but added only after replication returns, so
                // an input that fails adds nothing to the total.
                long bytes = Files.size(csv);
                log.info(
                        "Morph-replicating {} data from \"{}\" to object path \"{}\". File size: {}.",
                        replicator.getExportType().getSimpleName(),
                        csv,
                        replicator.getObjectPath(),
                        FileUtils.byteCountToDisplaySize(bytes));
                morphReplicate(csv, replicator, writer);
                inputBytes.addAndGet(bytes);
            } catch (IOException e) {
                // BiConsumer allows no checked exception; this unchecked wrapper ends forEach,
                // skipping later inputs, and is not caught by run's IOException handler.
                throw new RuntimeException(e);
            }
        };
    }

    private static void morphReplicate(
            Path csv, MorphReplicator<?> replicator, IHDF5CompoundWriter writer
    ) throws IOException {
        // The reader is closed once replicate returns or throws, before the next input opens its
        // own reader.
        try (RawRecordCsvReader records = RawRecordCsvReader.read(csv)) {
            MorphReplicator.Result result = replicator.replicate(records, writer);
            log.info(
                    "Successfully morph replicated {} records in {} seconds.",
                    result.getCount(),
                    result.getElapsed().getSeconds());
        }
    }

    @NotThreadSafe
    public static final class Builder {

        private Map<Path, MorphReplicator<?>> inputs = new HashMap<>();
        private Path output;

        private Builder() {}

        public Builder addInput(Path csv, MorphReplicator<?> replicator) {
            inputs.put(csv, replicator);
            return this;
        }

        /**
         * Replaces the whole map, dropping entries from earlier addInput calls; later addInput
         * calls then write into the map the caller passed in.
         */
        public Builder setInputs(Map<Path, MorphReplicator<?>> inputs) {
            this.inputs = inputs;
            return this;
        }

        public Builder setOutput(Path output) {
            this.output = output;
            return this;
        }

        public Morphling build() {
            // Copies the inputs, so builder changes made after build leave the built instance
            // unchanged.
            return new Morphling(ImmutableMap.copyOf(inputs), output);
        }
    }
}
