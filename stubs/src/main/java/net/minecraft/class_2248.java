package net.minecraft;

/**
 * Stand-in for the game's block, with its default state.
 */
public class class_2248 {
    public static final class_2248 AIR = new class_2248();

    private final class_2680 defaultState = new class_2680(this);

    public class_2680 defaultState() {
        return this.defaultState;
    }
}
