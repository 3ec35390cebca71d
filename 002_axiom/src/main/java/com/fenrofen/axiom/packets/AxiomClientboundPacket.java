package com.fenrofen.axiom.packets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5455;

public interface AxiomClientboundPacket {

    /**
     * The readers of the packets that the client can receive, by identifier.
     */
    Map<class_2960, Function<class_2540, ? extends AxiomClientboundPacket>> READERS = new ConcurrentHashMap<>();

    class_2960 packetIdentifier();

    void write(class_2540 buf);

    void handle(class_310 minecraft, class_5455 registryAccess);

    static void register(class_2960 identifier, Function<class_2540, ? extends AxiomClientboundPacket> reader) {
        READERS.put(identifier, reader);
    }

    /**
     * The game's connection calls this with each custom payload. Answers false when no packet is
     * registered under the identifier.
     */
    static boolean receive(class_2960 identifier, class_2540 buf, class_5455 registryAccess) {
        Function<class_2540, ? extends AxiomClientboundPacket> reader = READERS.get(identifier);
        if (reader == null) {
            return false;
        }
        reader.apply(buf).handle(class_310.method_1551(), registryAccess);
        return true;
    }

}
