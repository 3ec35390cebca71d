package net.minecraft;

/**
 * Stand-in for the game's predictive action, which the game mode runs through method_41931.
 */
@FunctionalInterface
public interface class_7204 {
    void predict();
}
