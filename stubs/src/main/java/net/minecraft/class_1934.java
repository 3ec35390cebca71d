package net.minecraft;

/**
 * Stand-in for the game's game types.
 */
public enum class_1934 {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
