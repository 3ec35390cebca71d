package com.fenrofen.axiom.core_rendering;

import java.nio.ByteBuffer;

import net.minecraft.class_9801;

import org.lwjgl.system.MemoryUtil;

/**
 * Vertices ready to draw, in memory that this buffer owns: the builder that made the mesh reuses
 * its own memory for the next mesh.
 */
public class AxiomDrawBuffer implements AutoCloseable {

    private final AxiomBufferUsage usage;
    private ByteBuffer vertices;
    private int vertexCount;

    public AxiomDrawBuffer(AxiomBufferUsage usage) {
        this.usage = usage;
    }

    /**
     * Copies the mesh's vertices and closes the mesh. May run on any thread.
     */
    public void upload(class_9801 meshData) {
        try {
            ByteBuffer source = meshData.vertexBuffer();
            this.close();
            this.vertices = MemoryUtil.memAlloc(source.remaining());
            MemoryUtil.memCopy(source, this.vertices);
            this.vertexCount = meshData.vertexCount();
        } finally {
            meshData.close();
        }
    }

    public ByteBuffer getVertices() {
        return this.vertices;
    }

    public int getVertexCount() {
        return this.vertexCount;
    }

    public boolean isClosed() {
        return this.vertices == null;
    }

    @Override
    public void close() {
        if (this.vertices != null) {
            MemoryUtil.memFree(this.vertices);
            this.vertices = null;
        }
    }

}
