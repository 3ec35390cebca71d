/*
 * Loads the mod through StandInLoader and checks the result as a whole: exactly one mod and one
 * client entrypoint of the expected types, and a BuildConfig class that can be found.
 */
package com.fenrofen.axiom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import net.fabricmc.loader.standin.StandInLoader;

import org.eldevex.generated.axiom_DunnR.Entrypoint_axiom;
import org.junit.jupiter.api.Test;

class ModLoadTest {

    @Test
    void loadingTheModConstructsBothEntriesAndAppliesEveryListedMixin() throws Exception {
        StandInLoader.load();

        assertEquals(1, StandInLoader.MODS.size());
        assertInstanceOf(Entrypoint_axiom.class, StandInLoader.MODS.get(0));
        assertEquals(1, StandInLoader.CLIENT_ENTRYPOINTS.size());
        assertInstanceOf(AxiomClient.class, StandInLoader.CLIENT_ENTRYPOINTS.get(0));
        // Both sides are lists, so the applied map's keys must come back in the listed names'
        // sorted order, with no listed mixin missing or extra.
        assertEquals(StandInLoader.listedMixins().stream().sorted().toList(), List.copyOf(StandInLoader.appliedMixins().keySet()));
        assertNotNull(Class.forName("com.fenrofen.axiom.BuildConfig"));
    }

}
