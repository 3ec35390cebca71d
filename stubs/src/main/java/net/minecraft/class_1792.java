package net.minecraft;

/**
 * Stand-in for the game's item: the block it places, if any, and whether it is a sword.
 */
public class class_1792 {
    public static final class_1792 AIR = new class_1792(null, false);

    private final class_2248 block;
    private final boolean sword;

    public class_1792(class_2248 block, boolean sword) {
        this.block = block;
        this.sword = sword;
    }

    /** The block the item places, or null. */
    public class_2248 getBlock() {
        return this.block;
    }

    /** Whether the item may attack a block: a sword may not in creative. */
    public boolean method_7885(class_2680 state, class_638 level, class_2338 pos, class_746 player) {
        return !(this.sword && player.isCreative());
    }
}
