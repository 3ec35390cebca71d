package net.minecraft;

/**
 * Stand-in for the game's frame time: the part of a tick that has passed.
 */
public record class_9779(float partialTick) {
}
