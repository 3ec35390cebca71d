package net.minecraft;

/**
 * Stand-in for the game's options: the hide-HUD option.
 */
public class class_315 {
    public boolean field_1842;
}
