package net.minecraft;

/**
 * Stand-in for the game's block state: one state of a block.
 */
public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return this.block;
    }

    /** Is air. */
    public boolean method_26215() {
        return this.block == class_2248.AIR;
    }
}
