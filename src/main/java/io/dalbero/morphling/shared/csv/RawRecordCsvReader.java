package io.dalbero.morphling.shared.csv;

import io.dalbero.morphling.shared.IRawRecordReader;
import io.dalbero.morphling.shared.RawRecord;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Reads one record a line, with its fields split at commas; there is no header, quoting or other
 * separator.
 */
@NotThreadSafe
public final class RawRecordCsvReader implements IRawRecordReader, Closeable {

    private final Path path;
    private final BufferedReader lines;

    /**
     * The line that a {@code hasNext} read and no {@code next} took yet; kept here rather than in
     * the iterator, so that a new iteration does not lose it.
     */
    @Nullable
    private String pending;
    /**
     * Counts records taken by next: 0 before the first, 1 after it.
     */
    private long currentPosition;

    private RawRecordCsvReader(Path path, BufferedReader lines) {
        this.path = path;
        this.lines = lines;
    }

    public static RawRecordCsvReader read(Path path) throws IOException {
        // Decoded as UTF-8; bytes that are not valid UTF-8 throw when read.
        return new RawRecordCsvReader(path, Files.newBufferedReader(path));
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public Iterator<RawRecord> iterator() {
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                // A second hasNext without next reads no further line.
                if (pending == null) {
                    try {
                        // readLine gives null at end of input. An empty line is read as "" and
                        // becomes a record with one empty field.
                        pending = lines.readLine();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                return pending != null;
            }

            @Override
            public RawRecord next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String line = pending;
                pending = null;
                currentPosition++;
                // Limit -1 keeps trailing empties: "a,,b," yields four fields, the last one empty.
                return new RawRecord(line.split(",", -1));
            }
        };
    }

    @Override
    public void close() throws IOException {
        lines.close();
    }
}
