/*
 * Tests whole conversions end to end. Each test writes CSV inputs into the temporary folder, runs
 * the conversion through the builder or the command line, then opens the output with JHDF5 and
 * checks each dataset. The csv helper writes the inputs, and the rows helper turns compound
 * records back into comma-joined strings. Because of that, the expected rows are simply the input
 * lines themselves.
 */
package io.dalbero.mophling.hdf5morph;

import static io.dalbero.mophling.hdf5morph.MorphReplicatorFactory.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import io.dalbero.mophling.hdf5morph.connection.ConnectionRecord;
import io.dalbero.mophling.hdf5morph.orderbook.OrderBookRecord;
import io.dalbero.mophling.hdf5morph.quote.QuoteRecord;
import io.dalbero.mophling.hdf5morph.trade.TradeRecord;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs whole conversions and reads the written file back with JHDF5; every row read back is
 * compared as its fields joined by commas, the form of the CSV lines.
 */
class MorphlingTest {

    /**
     * Each value is spelled as String.valueOf prints it back, for example 2.0 rather than 2 and
     * booleans in lowercase, so the input lines equal the rows read back.
     */
    private static final List<String> CONNECTIONS = List.of("10,true", "11,false");
    private static final List<String> ORDERBOOK =
            List.of("1,2,true,false,0.5,100.25", "3,4,false,true,1.5,99.75");
    private static final List<String> TRADES = List.of("5,6,0.25,101.5", "7,8,2.0,102.0");
    private static final List<String> QUOTES =
            List.of("1,2,3,4,100.5,1.0,99.5,2.0", "5,6,7,8,101.5,3.0,98.5,4.0");

    @TempDir
    Path dir;

    @Test
    void writesAllFourKindsIntoOneFile() throws IOException {
        // The out folder does not exist yet, so the run has to create parent folders.
        Path output = dir.resolve("out/all.h5");
        // There are four inputs, each with its own dataset path inside the one output file.
        Morphling.newBuilder()
                .addInput(csv("connection.csv", CONNECTIONS), create("CONNECTION", "/connection"))
                .addInput(csv("orderbook.csv", ORDERBOOK), create("ORDERBOOK", "/orderbook"))
                .addInput(csv("trade.csv", TRADES), create("TRADE", "/trade"))
                .addInput(csv("quote.csv", QUOTES), create("QUOTE", "/quote"))
                .setOutput(output)
                .build()
                .run();

        // Try-with-resources closes the HDF5 file even when an assertion fails.
        try (IHDF5Reader reader = HDF5Factory.openForReading(output.toFile())) {
            assertEquals(CONNECTIONS, rows(reader.compound().readArray("/connection", ConnectionRecord.class)));
            assertEquals(ORDERBOOK, rows(reader.compound().readArray("/orderbook", OrderBookRecord.class)));
            assertEquals(TRADES, rows(reader.compound().readArray("/trade", TradeRecord.class)));
            assertEquals(QUOTES, rows(reader.compound().readArray("/quote", QuoteRecord.class)));
        }
    }

    /**
     * The middle lines fail to parse: "x" is not a long, and "yes" is neither true nor false, so
     * getBoolean throws.
     */
    @Test
    void skipsLinesThatDoNotParse() throws IOException {
        Path output = dir.resolve("out.h5");
        Morphling.newBuilder()
                .addInput(csv("trade.csv", List.of(TRADES.get(0), "5,x,0.25,101.5", TRADES.get(1))),
                        create("TRADE", "/trade"))
                .addInput(csv("connection.csv", List.of(CONNECTIONS.get(0), "12,yes", CONNECTIONS.get(1))),
                        create("CONNECTION", "/connection"))
                .setOutput(output)
                .build()
                .run();

        try (IHDF5Reader reader = HDF5Factory.openForReading(output.toFile())) {
            // The expected rows are only the valid lines, so a bad line is dropped without
            // stopping the lines after it.
            assertEquals(TRADES, rows(reader.compound().readArray("/trade", TradeRecord.class)));
            assertEquals(CONNECTIONS, rows(reader.compound().readArray("/connection", ConnectionRecord.class)));
        }
    }

    @Test
    void writesRowsPastOneBatch() throws IOException {
        Path csv = dir.resolve("connection.csv");
        try (BufferedWriter writer = Files.newBufferedWriter(csv)) {
            // The bound is inclusive, which gives 2,000,001 lines numbered 0 to 2,000,000; even
            // numbers get true.
            for (int i = 0; i <= 2_000_000; i++) {
                writer.write(i + "," + (i % 2 == 0) + "\n");
            }
        }
        Path output = dir.resolve("out.h5");
        Morphling.newBuilder()
                .addInput(csv, create("CONNECTION", "/connection"))
                .setOutput(output)
                .build()
                .run();

        try (IHDF5Reader reader = HDF5Factory.openForReading(output.toFile())) {
            // Only the rows either side of the batch boundary are read back: reading all of them
            // through JHDF5 takes minutes.
            assertEquals(2_000_001, reader.object().getDimensions("/connection")[0]);
            // This reads a block of 2 starting at offset 1,999,999: row 1,999,999 (odd, so false)
            // and row 2,000,000 (even, so true), which is the last row.
            ConnectionRecord[] boundary = reader.compound().readArrayBlockWithOffset(
                    "/connection", reader.compound().getInferredType(ConnectionRecord.class), 2, 1_999_999);
            assertEquals(List.of("1999999,false", "2000000,true"), rows(boundary));
        }
    }

    @Test
    void replacesEarlierOutputAndWritesNothingForEmptyInput() throws IOException {
        Path output = dir.resolve("out.h5");
        Morphling.newBuilder()
                .addInput(csv("trade.csv", TRADES), create("TRADE", "/trade"))
                .setOutput(output)
                .build()
                .run();
        // A second run writes to the same path with an empty input. The first run's /trade is
        // gone, so the file is replaced, and zero rows create no /connection dataset.
        Morphling.newBuilder()
                .addInput(csv("empty.csv", List.of()), create("CONNECTION", "/connection"))
                .setOutput(output)
                .build()
                .run();

        try (IHDF5Reader reader = HDF5Factory.openForReading(output.toFile())) {
            assertFalse(reader.exists("/trade"));
            assertFalse(reader.exists("/connection"));
        }
    }

    @Test
    void mainWritesEachInputOfTheCommandLine() throws IOException {
        Path output = dir.resolve("main.h5");
        // The arguments are the output path followed by one triple per input: replicator key, CSV
        // path, dataset path.
        Morphling.main(new String[] {
                output.toString(),
                "TRADE", csv("trade.csv", TRADES).toString(), "/trade",
                "QUOTE", csv("quote.csv", QUOTES).toString(), "/quote"});

        try (IHDF5Reader reader = HDF5Factory.openForReading(output.toFile())) {
            assertEquals(TRADES, rows(reader.compound().readArray("/trade", TradeRecord.class)));
            assertEquals(QUOTES, rows(reader.compound().readArray("/quote", QuoteRecord.class)));
        }
    }

    @Test
    void writesToABareFileName() throws IOException {
        // A name with no parent folder lands in the working folder.
        Path output = Path.of("morphling-test-" + ProcessHandle.current().pid() + ".h5");
        // The file lies outside the temporary folder, so finally removes it even if an assertion
        // fails. The process id keeps concurrently running test JVMs from sharing the name.
        try {
            Morphling.newBuilder()
                    .addInput(csv("trade.csv", TRADES), create("TRADE", "/trade"))
                    .setOutput(output)
                    .build()
                    .run();

            try (IHDF5Reader reader = HDF5Factory.openForReading(output.toFile())) {
                assertEquals(TRADES, rows(reader.compound().readArray("/trade", TradeRecord.class)));
            }
        } finally {
            Files.deleteIfExists(output);
        }
    }

    /**
     * Files.write writes each line followed by the line separator and returns the path, so the
     * result goes straight to addInput or main.
     */
    private Path csv(String name, List<String> lines) throws IOException {
        return Files.write(dir.resolve(name), lines);
    }

    /**
     * Joins each record's public field values with commas, so a compound row compares directly to
     * a CSV line; an empty array gives an empty list.
     */
    private static List<String> rows(Object[] array) {
        List<String> rows = new ArrayList<>();
        try {
            for (Object row : array) {
                StringJoiner fields = new StringJoiner(",");
                for (Field field : row.getClass().getFields()) {
                    fields.add(String.valueOf(field.get(row)));
                }
                rows.add(fields.toString());
            }
        } catch (IllegalAccessException e) {
            // A reflection access failure is reported as a failed test rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
        return rows;
    }
}
