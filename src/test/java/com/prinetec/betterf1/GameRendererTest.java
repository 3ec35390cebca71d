/*
 * Renders one world frame with a class_757 and counts the hands it draws, to check how BetterF1's
 * HUD state and the client option field_1842 together decide whether the hand shows and what the
 * option holds afterwards.
 */
package com.prinetec.betterf1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prinetec.betterf1.client.BetterF1;
import com.prinetec.betterf1.client.HUDState;

import net.fabricmc.loader.standin.StandInLoader;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GameRendererTest {

    private final class_310 client = class_310.method_1551();
    private final class_757 renderer = new class_757(this.client);

    @BeforeAll
    static void loadMod() throws Exception {
        StandInLoader.load();
    }

    @AfterEach
    void resetState() {
        BetterF1.state = HUDState.DEFAULT;
        this.client.field_1690.field_1842 = false;
    }

    @Test
    void noHudShowsTheHandWhileTheWorldRendersAndHidesTheHudAgain() {
        BetterF1.state = HUDState.NO_HUD;
        this.client.field_1690.field_1842 = true;

        // In NO_HUD the hand is drawn although field_1842 is true, and the option reads true again
        // after the frame.
        this.renderer.renderWorld(new class_9779(0.5f));

        assertEquals(1, this.renderer.getHandsRendered());
        assertTrue(this.client.field_1690.field_1842);
    }

    @Test
    void anotherStateLeavesTheOptionToTheGame() {
        // In DEFAULT the option alone decides: true draws no hand, false draws one, and the option
        // is left as it was.
        this.client.field_1690.field_1842 = true;
        this.renderer.renderWorld(new class_9779(0.5f));
        assertEquals(0, this.renderer.getHandsRendered());
        assertTrue(this.client.field_1690.field_1842);

        this.client.field_1690.field_1842 = false;
        this.renderer.renderWorld(new class_9779(0.5f));
        assertEquals(1, this.renderer.getHandsRendered());
        assertFalse(this.client.field_1690.field_1842);
    }

}
