package com.fenrofen.axiom;

import com.fenrofen.axiom.packets.AxiomClientboundAllowedGamemodes;

import java.util.EnumSet;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1934;

public class AxiomClient implements ClientModInitializer {

    /**
     * The game types that the server allows: every type until a server says otherwise.
     */
    public static EnumSet<class_1934> allowedGameTypes = EnumSet.allOf(class_1934.class);

    @Override
    public void onInitializeClient() {
        AxiomClientboundAllowedGamemodes.register();
    }

}
