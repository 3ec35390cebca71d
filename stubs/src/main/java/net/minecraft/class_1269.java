package net.minecraft;

/**
 * Stand-in for the game's interaction result: a success, or pass (field_5811) to let the next
 * handler or the game act.
 */
public enum class_1269 {
    SUCCESS,
    field_5811
}
