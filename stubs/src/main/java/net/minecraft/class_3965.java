package net.minecraft;

/**
 * Stand-in for the game's block hit result: the block position and the face hit.
 */
public class class_3965 extends class_239 {
    private final class_2338 pos;
    private final class_2350 direction;

    public class_3965(class_2338 pos, class_2350 direction) {
        this.pos = pos;
        this.direction = direction;
    }

    public class_2338 getBlockPos() {
        return this.pos;
    }

    public class_2350 getDirection() {
        return this.direction;
    }
}
