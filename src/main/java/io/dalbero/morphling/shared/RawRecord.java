package io.dalbero.morphling.shared;

import javax.annotation.concurrent.Immutable;

/**
 * One input record as its text fields, read by column index; a field that does not parse as the
 * requested type throws.
 */
@Immutable
public final class RawRecord {

    /**
     * The reader splits with limit -1, so trailing empty fields are kept. An index past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    private final String[] fields;

    /**
     * Keeps the given array rather than a copy, as the reader makes one fresh array per line.
     */
    public RawRecord(String[] fields) {
        this.fields = fields;
    }

    public long getLong(int index) {
        // Non-numeric text, an empty field or surrounding spaces throw NumberFormatException.
        return Long.parseLong(fields[index]);
    }

    public double getDouble(int index) {
        return Double.parseDouble(fields[index]);
    }

    /**
     * Unlike {@link Boolean#parseBoolean(String)}, anything but true or false (in any case)
     * throws {@link IllegalArgumentException}.
     */
    public boolean getBoolean(int index) {
        String field = fields[index];
        if (field.equalsIgnoreCase("true")) {
            return true;
        } else if (field.equalsIgnoreCase("false")) {
            return false;
        }
        throw new IllegalArgumentException("Not a boolean: \"" + field + "\"");
    }

    @Override
    public String toString() {
        // Rejoining with commas gives back the line as read.
        return String.join(",", fields);
    }
}
