package net.minecraft;

/**
 * Stand-in for the game's vertex format: its size per vertex.
 */
public class class_293 {
    /** The draw modes. */
    public enum class_5596 {
        LINES,
        TRIANGLES,
        QUADS
    }

    private final int vertexSize;

    public class_293(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return this.vertexSize;
    }
}
