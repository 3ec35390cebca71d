/*
 * Round-trips the allowed game-mode packet through its write and read paths and through
 * AxiomClientboundPacket.receive, whose handler sets AxiomClient.allowedGameTypes to the received
 * set.
 */
package com.fenrofen.axiom.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrofen.axiom.AxiomClient;

import java.util.EnumSet;

import net.fabricmc.loader.standin.StandInLoader;
import net.minecraft.class_1934;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5455;

import org.junit.jupiter.api.Test;

class AxiomClientboundAllowedGamemodesTest {

    private static class_2540 written(EnumSet<class_1934> gameTypes) {
        // The bytes are copied into a new buffer, so the constructor reads exactly what write
        // produced.
        class_2540 buf = new class_2540();
        new AxiomClientboundAllowedGamemodes(gameTypes).write(buf);
        return new class_2540(buf.toByteArray());
    }

    @Test
    void receivedSetBecomesTheAllowedGameTypes() throws Exception {
        // Loading runs AxiomClient's entrypoint, which registers the packet; without it, receive
        // would answer false for this identifier.
        StandInLoader.load();
        EnumSet<class_1934> sent = EnumSet.of(class_1934.CREATIVE, class_1934.SPECTATOR);

        assertTrue(AxiomClientboundPacket.receive(class_2960.method_60654("axiom:allowed_gamemodes"), written(sent), new class_5455()));

        assertEquals(sent, AxiomClient.allowedGameTypes);
    }

    @Test
    void aTruncatedPayloadIsRejected() {
        // An empty buffer leaves the constructor nothing to read, so it throws instead of building
        // an empty set.
        assertThrows(IndexOutOfBoundsException.class, () -> new AxiomClientboundAllowedGamemodes(new class_2540()));
    }

    @Test
    void anUnregisteredIdentifierIsNotHandled() {
        assertFalse(AxiomClientboundPacket.receive(class_2960.method_60654("axiom:unknown"), new class_2540(), new class_5455()));
    }

}
