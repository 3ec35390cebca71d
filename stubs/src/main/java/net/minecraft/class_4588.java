package net.minecraft;

/**
 * Stand-in for the game's vertex consumer: a vertex is a position, then its colour.
 */
public interface class_4588 {
    class_4588 vertex(float x, float y, float z);

    class_4588 color(int argb);
}
