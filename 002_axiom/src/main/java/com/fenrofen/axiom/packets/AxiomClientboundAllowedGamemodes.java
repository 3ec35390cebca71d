/*
 * Moves an enum set of class_1934 values between a class_2540 buffer and AxiomClient. One
 * constructor takes a set to send and the other decodes one from a buffer, and handle publishes
 * the set as AxiomClient.allowedGameTypes. register must run before incoming packets under this
 * identifier can be decoded.
 */
package com.fenrofen.axiom.packets;

import com.fenrofen.axiom.AxiomClient;

import java.util.EnumSet;

import net.minecraft.class_1934;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5455;

public class AxiomClientboundAllowedGamemodes implements AxiomClientboundPacket {

    private final static class_2960 IDENTIFIER = class_2960.method_60654("axiom:allowed_gamemodes");

    private final EnumSet<class_1934> gameTypes;

    public AxiomClientboundAllowedGamemodes(EnumSet<class_1934> gameTypes) {
        // Copying keeps later changes to the caller's set out of this packet.
        this.gameTypes = EnumSet.copyOf(gameTypes);
    }

    public AxiomClientboundAllowedGamemodes(class_2540 buf) {
        this.gameTypes = buf.method_46251(class_1934.class);
    }

    @Override
    public class_2960 packetIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public void write(class_2540 buf) {
        buf.method_46253(this.gameTypes, class_1934.class);
    }

    @Override
    public void handle(class_310 minecraft, class_5455 registryAccess) {
        // Stores this packet's own set by reference, replacing any earlier one.
        AxiomClient.allowedGameTypes = this.gameTypes;
    }

    public static void register() {
        AxiomClientboundPacket.register(IDENTIFIER, AxiomClientboundAllowedGamemodes::new);
    }

}
