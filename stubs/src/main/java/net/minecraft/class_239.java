package net.minecraft;

/**
 * Stand-in for the game's hit result: what the crosshair is on.
 */
public abstract class class_239 {
}
