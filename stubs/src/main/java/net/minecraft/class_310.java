package net.minecraft;

/**
 * Stand-in for the game's client: its one instance, with the player, the level, the options, the
 * current hit result and the game mode that the game would set.
 */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public class_315 field_1690 = new class_315();
    public class_636 gameMode;

    public static class_310 method_1551() {
        return INSTANCE;
    }
}
