package net.minecraft;

import java.nio.ByteBuffer;

/**
 * Stand-in for the game's buffer builder: writes vertices of a format into a class_9799, a
 * position of three floats and, where the format has room, a colour of four bytes.
 */
public class class_287 implements class_4588 {
    private static final int POSITION_BYTES = 12;

    private final class_9799 buffer;
    private final class_293.class_5596 mode;
    private final class_293 format;
    private ByteBuffer vertex;
    private int vertexCount;

    public class_287(class_9799 buffer, class_293.class_5596 mode, class_293 format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
        buffer.clear();
    }

    @Override
    public class_4588 vertex(float x, float y, float z) {
        this.vertex = this.buffer.reserve(this.format.getVertexSize());
        this.vertex.putFloat(0, x).putFloat(4, y).putFloat(8, z);
        this.vertexCount++;
        return this;
    }

    @Override
    public class_4588 color(int argb) {
        if (this.format.getVertexSize() >= POSITION_BYTES + 4) {
            this.vertex.putInt(POSITION_BYTES, argb);
        }
        return this;
    }

    /** Ends the builder: the mesh, or null when nothing was written. */
    public class_9801 method_60794() {
        return this.vertexCount == 0 ? null : new class_9801(this.buffer.written(), this.vertexCount, this.format, this.mode);
    }
}
