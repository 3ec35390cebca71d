package net.minecraft;

/**
 * Stand-in for the game's registry access, which packets receive with the client.
 */
public class class_5455 {
}
