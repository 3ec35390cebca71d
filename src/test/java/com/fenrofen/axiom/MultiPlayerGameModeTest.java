/*
 * Drives class_636's use and destroy calls on a small in-memory world to check the order in which
 * the mod's handlers take a click before the game does. Each handler is switched by a static
 * field, and handlers such as Tinker and ReplaceMode read the level from the shared client, so
 * newWorld installs a fresh level, player and game mode there and resets every switch. Tests call
 * it again wherever they need a clean start, then read block states at the clicked position and
 * the cells above and below it.
 */
package com.fenrofen.axiom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrofen.axiom.capabilities.ArcballCamera;
import com.fenrofen.axiom.capabilities.FastPlace;
import com.fenrofen.axiom.capabilities.ReplaceMode;
import com.fenrofen.axiom.capabilities.SpecialPlace;
import com.fenrofen.axiom.capabilities.Tinker;
import com.fenrofen.axiom.editor.EditorUI;

import net.fabricmc.loader.standin.StandInLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_5552;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MultiPlayerGameModeTest {

    private static final class_2248 STONE = new class_2248();
    private static final class_2248 DIRT = new class_2248();
    private static final class_2338 POS = new class_2338(0, 64, 0);
    /**
     * A click on the top face of POS at y 64, so placements go to y 65, and pushes or row destroys
     * head down towards y 63.
     */
    private static final class_3965 HIT_TOP = new class_3965(POS, class_2350.UP);

    private final class_310 client = class_310.method_1551();
    private class_636 gameMode;
    private class_638 level;
    private class_746 player;

    @BeforeAll
    static void loadMod() throws Exception {
        StandInLoader.load();
    }

    @BeforeEach
    void newWorld() {
        // The client from method_1551 is one shared object, and handlers read field_1687 from it
        // rather than from this test, so the level must be set there.
        this.client.field_1687 = this.level = new class_638();
        this.client.field_1724 = this.player = new class_746();
        this.client.gameMode = this.gameMode = new class_636(this.client);
        this.gameMode.setLocalMode(class_1934.CREATIVE);
        this.client.field_1765 = HIT_TOP;
        this.level.setBlockState(POS, STONE.defaultState());
        this.player.setItemInHand(class_1268.MAIN_HAND, new class_1799(new class_1792(DIRT, false)));
        // These switches are static and outlive a test, so each is put back to its off value here.
        ArcballCamera.locked = false;
        EditorUI.active = false;
        ReplaceMode.enabled = false;
        Tinker.enabled = false;
        SpecialPlace.count = 1;
        FastPlace.disabledTemporarily = false;
    }

    private class_1269 useOnTop() {
        return this.gameMode.method_2896(this.player, class_1268.MAIN_HAND, HIT_TOP);
    }

    /**
     * Only the sign of dy counts: at(1) reads y 65 and at(-1) reads y 63, and any larger offset
     * reads the same cells.
     */
    private class_2680 at(int dy) {
        return this.level.method_8320(POS.offset(dy > 0 ? class_2350.UP : class_2350.DOWN));
    }

    @Test
    void alwaysFlyingIsForcedByTheEditorOrTheArcballLock() {
        assertFalse(this.gameMode.method_2928());
        EditorUI.active = true;
        assertTrue(this.gameMode.method_2928());
        EditorUI.active = false;
        ArcballCamera.locked = true;
        assertTrue(this.gameMode.method_2928());
        ArcballCamera.locked = false;
        // With both flags off, spectator mode alone still makes method_2928 answer true.
        this.gameMode.setLocalMode(class_1934.SPECTATOR);
        assertTrue(this.gameMode.method_2928());
    }

    @Test
    void useOnABlockGoesToEachHandlerInTurnThenToTheGame() {
        // With no switch on, the game places the held DIRT against the top face, at y 65.
        assertEquals(class_1269.SUCCESS, this.useOnTop());
        assertSame(DIRT, at(1).method_26204(), "the game places the held block");

        class_2680 custom = new class_2680(STONE);
        this.newWorld();
        // The check is by identity, so the custom item's own state object must land at y 65, not a
        // fresh default state.
        this.player.getItemInHand(class_1268.MAIN_HAND).customData = custom;
        this.useOnTop();
        assertSame(custom, at(1), "a custom item places its own state");

        this.newWorld();
        ReplaceMode.enabled = true;
        this.useOnTop();
        // Replace mode writes into POS itself, so y 65 stays air.
        assertSame(DIRT, this.level.method_8320(POS).method_26204(), "replace mode swaps the clicked block");
        assertTrue(at(1).method_26215());

        this.newWorld();
        Tinker.enabled = true;
        // The top face pushes downwards: STONE moves from y 64 into the empty y 63 and POS becomes
        // air.
        this.useOnTop();
        assertSame(STONE, at(-1).method_26204(), "tinker pushes the block away from the face");
        assertTrue(this.level.method_8320(POS).method_26215());

        this.newWorld();
        SpecialPlace.count = 3;
        // With count 3 the first placement goes to y 65, and each next one is against the block
        // just placed, at y 66 and then y 67; the loop stops at i = 3, so y 68 stays air.
        assertEquals(class_1269.SUCCESS, this.useOnTop());
        for (int dy = 1; dy <= 3; dy++) {
            assertSame(DIRT, this.level.method_8320(new class_2338(0, 64 + dy, 0)).method_26204(), "special place puts a row");
        }
        assertTrue(this.level.method_8320(new class_2338(0, 68, 0)).method_26215());
    }

    @Test
    void anEarlierHandlerWinsAndOnlyTinkerPausesFastPlace() {
        // All three handlers are on at once; the custom item comes first, so neither replace mode
        // nor tinker touches POS.
        class_2680 custom = new class_2680(STONE);
        this.player.getItemInHand(class_1268.MAIN_HAND).customData = custom;
        ReplaceMode.enabled = true;
        Tinker.enabled = true;
        this.useOnTop();
        assertSame(custom, at(1));
        assertSame(STONE, this.level.method_8320(POS).method_26204());
        assertFalse(FastPlace.disabledTemporarily);

        // Without the custom state, replace mode is next and takes the click before tinker.
        this.player.getItemInHand(class_1268.MAIN_HAND).customData = null;
        this.useOnTop();
        assertFalse(FastPlace.disabledTemporarily, "a replace mode success does not pause fast place");

        ReplaceMode.enabled = false;
        // With y 63 filled, tinker's move finds its target occupied and answers field_5811, so
        // fast place stays unpaused.
        this.level.setBlockState(POS.offset(class_2350.DOWN), STONE.defaultState());
        this.useOnTop();
        assertFalse(FastPlace.disabledTemporarily, "a tinker pass does not pause fast place");
        this.level.setBlockState(POS.offset(class_2350.DOWN), class_2248.AIR.defaultState());
        // Once y 63 is air the push succeeds, and only that success sets
        // FastPlace.disabledTemporarily.
        this.useOnTop();
        assertTrue(FastPlace.disabledTemporarily);
    }

    @Test
    void aCreativeDestroyIsTakenByTinkerThenSpecialPlaceElseTheGameDestroys() {
        // With no switch on, method_2910 destroys the block itself and leaves a destroy delay of
        // 5.
        assertTrue(this.gameMode.method_2910(POS, class_2350.UP));
        assertTrue(this.level.method_8320(POS).method_26215(), "the game destroys the block");
        assertEquals(5, this.gameMode.getDestroyDelay());

        this.newWorld();
        Tinker.enabled = true;
        // Tinker is tried before the row destroy, so the block is pulled up to y 65 rather than
        // destroyed, and the delay is still 5.
        SpecialPlace.count = 2;
        assertTrue(this.gameMode.method_2910(POS, class_2350.UP));
        assertSame(STONE, at(1).method_26204(), "tinker pulls the block towards the face");
        assertEquals(5, this.gameMode.getDestroyDelay());

        this.newWorld();
        SpecialPlace.count = 2;
        this.level.setBlockState(POS.offset(class_2350.DOWN), DIRT.defaultState());
        this.level.setBlockState(new class_2338(0, 62, 0), DIRT.defaultState());
        // The row destroy with count 2 from the top face clears y 64 and then y 63; the loop ends
        // before y 62, whose DIRT stays.
        assertTrue(this.gameMode.method_2902(POS, class_2350.UP));
        assertTrue(this.level.method_8320(POS).method_26215());
        assertTrue(at(-1).method_26215(), "special place destroys the cells behind");
        assertSame(DIRT, this.level.method_8320(new class_2338(0, 62, 0)).method_26204());
        assertEquals(5, this.gameMode.getDestroyDelay());

        this.level.setBlockState(POS, STONE.defaultState());
        // Right after a destroy, a further method_2902 call only counts the delay down from 5 to 4
        // and leaves the new STONE in place.
        assertTrue(this.gameMode.method_2902(POS, class_2350.UP));
        assertSame(STONE, this.level.method_8320(POS).method_26204(), "continuing waits out the delay");
        assertEquals(4, this.gameMode.getDestroyDelay());
    }

    @Test
    void eachEarlyReturnOfStartDestroyLeavesTheGameItsOwnDestroy() {
        Tinker.enabled = true;
        // In spectator mode method_2910 answers false and no handler moves the block, even with
        // tinker on.
        this.gameMode.setLocalMode(class_1934.SPECTATOR);
        assertFalse(this.gameMode.method_2910(POS, class_2350.UP), "restricted");
        assertSame(STONE, this.level.method_8320(POS).method_26204());

        this.gameMode.setLocalMode(class_1934.CREATIVE);
        // The item built from null and true is the one the message calls a sword: tinker leaves y
        // 65 empty and the game's own destroy clears POS.
        this.player.setItemInHand(class_1268.MAIN_HAND, new class_1799(new class_1792(null, true)));
        this.gameMode.method_2910(POS, class_2350.UP);
        assertTrue(at(1).method_26215() && this.level.method_8320(POS).method_26215(), "a sword may not attack");

        class_2248 commandBlock = new CommandBlock();
        // Without the player's gameMaster flag tinker skips this block and the game destroys it;
        // with the flag tinker pulls it up.
        this.level.setBlockState(POS, commandBlock.defaultState());
        this.player.setItemInHand(class_1268.MAIN_HAND, class_1799.EMPTY);
        this.gameMode.method_2910(POS, class_2350.UP);
        assertTrue(at(1).method_26215() && this.level.method_8320(POS).method_26215(), "a game-master block without the rights");
        this.player.gameMaster = true;
        this.level.setBlockState(POS, commandBlock.defaultState());
        this.gameMode.method_2910(POS, class_2350.UP);
        assertSame(commandBlock, at(1).method_26204(), "with the rights tinker takes it");

        Tinker.enabled = false;
        SpecialPlace.count = 2;
        // POS is air here; destroyBlock would skip that cell but still try to destroy y 63, so the
        // STONE left there shows the row destroy never ran.
        this.level.setBlockState(POS, class_2248.AIR.defaultState());
        this.level.setBlockState(POS.offset(class_2350.DOWN), STONE.defaultState());
        this.gameMode.method_2910(POS, class_2350.UP);
        assertSame(STONE, at(-1).method_26204(), "air");
    }

    /**
     * Only the class_5552 marker separates it from a plain block, and the two cases above behave
     * differently because of it.
     */
    private static class CommandBlock extends class_2248 implements class_5552 {
    }

}
