package net.minecraft;

/**
 * Stand-in for the game's mark of a game-master block (command blocks, structure blocks).
 */
public interface class_5552 {
}
