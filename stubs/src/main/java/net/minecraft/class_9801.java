package net.minecraft;

import java.nio.ByteBuffer;

/**
 * Stand-in for the game's mesh data: the vertex bytes in the builder's memory, the vertex count,
 * the format and the draw mode. Closing it gives the memory back to the builder.
 */
public class class_9801 implements AutoCloseable {
    private ByteBuffer vertexBuffer;
    private final int vertexCount;
    private final class_293 format;
    private final class_293.class_5596 mode;

    public class_9801(ByteBuffer vertexBuffer, int vertexCount, class_293 format, class_293.class_5596 mode) {
        this.vertexBuffer = vertexBuffer;
        this.vertexCount = vertexCount;
        this.format = format;
        this.mode = mode;
    }

    public ByteBuffer vertexBuffer() {
        if (this.vertexBuffer == null) {
            throw new IllegalStateException("mesh data already closed");
        }
        return this.vertexBuffer;
    }

    public int vertexCount() {
        return this.vertexCount;
    }

    public class_293 format() {
        return this.format;
    }

    public class_293.class_5596 mode() {
        return this.mode;
    }

    @Override
    public void close() {
        this.vertexBuffer = null;
    }
}
