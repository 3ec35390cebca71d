package net.minecraft;

/**
 * Stand-in for the game's item stack: an item and the custom data a mod may attach.
 */
public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(class_1792.AIR);

    private final class_1792 item;
    public Object customData;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public class_1792 method_7909() {
        return this.item;
    }
}
