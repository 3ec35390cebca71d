package net.minecraft;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/**
 * Stand-in for the game's byte buffer builder: native memory that grows as bytes are reserved and
 * is reused from the start by each new builder over it.
 */
public class class_9799 implements AutoCloseable {
    private ByteBuffer buffer;
    private int writeOffset;

    public class_9799(int capacity) {
        this.buffer = MemoryUtil.memAlloc(capacity);
    }

    /** Starts over at the beginning of the memory. */
    void clear() {
        this.writeOffset = 0;
    }

    /** Reserves the next bytes and answers them as a buffer to write into. */
    ByteBuffer reserve(int bytes) {
        if (this.writeOffset + bytes > this.buffer.capacity()) {
            this.buffer = MemoryUtil.memRealloc(this.buffer, Math.max(this.buffer.capacity() * 2, this.writeOffset + bytes));
        }
        ByteBuffer reserved = MemoryUtil.memSlice(this.buffer, this.writeOffset, bytes);
        this.writeOffset += bytes;
        return reserved;
    }

    /** The bytes written since the last clear. */
    ByteBuffer written() {
        return MemoryUtil.memSlice(this.buffer, 0, this.writeOffset);
    }

    @Override
    public void close() {
        if (this.buffer != null) {
            MemoryUtil.memFree(this.buffer);
            this.buffer = null;
        }
    }
}
