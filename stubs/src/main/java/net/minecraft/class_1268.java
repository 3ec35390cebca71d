package net.minecraft;

/**
 * Stand-in for the game's hands.
 */
public enum class_1268 {
    MAIN_HAND,
    OFF_HAND
}
