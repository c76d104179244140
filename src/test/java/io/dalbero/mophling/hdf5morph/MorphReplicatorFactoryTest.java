/*
 * Checks that an unknown replicator key is rejected, with the key itself as the message.
 */
package io.dalbero.mophling.hdf5morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MorphReplicatorFactoryTest {

    @Test
    void unknownKeyThrowsNamingIt() {
        IllegalArgumentException e = assertThrows(
                IllegalArgumentException.class, () -> MorphReplicatorFactory.create("trade", "/trades"));
        // Keys match case-sensitively: "TRADE" works in the other tests, but "trade" does not.
        assertEquals("trade", e.getMessage());
    }
}
