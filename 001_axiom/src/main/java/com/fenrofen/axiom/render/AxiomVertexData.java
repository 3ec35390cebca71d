/*
 * Builds vertex meshes on any thread and hands the resulting draw buffers to the render thread.
 * update fills a builder from a thread-local VertexConsumerProvider, uploads the finished mesh
 * into a new AxiomDrawBuffer, and parks it as pending with needsUpload set. upload, run on the
 * render thread, moves the pending buffer into place, passes the old one to EditorUI.deferredClose
 * and returns the current buffer. Native resources are released through GlobalCleaner, either by
 * close or when the object becomes unreachable.
 */
package com.fenrofen.axiom.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrofen.axiom.GlobalCleaner;
import com.fenrofen.axiom.core_rendering.AxiomBufferUsage;
import com.fenrofen.axiom.core_rendering.AxiomDrawBuffer;
import com.fenrofen.axiom.editor.EditorUI;

import java.lang.ref.Cleaner;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_293;
import net.minecraft.class_4588;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.jetbrains.annotations.Nullable;

public class AxiomVertexData implements AutoCloseable {
    private static class PendingMeshData {
        private AxiomDrawBuffer drawBuffer;
        /**
         * Serialises closing a pending buffer against upload taking ownership of it, so a buffer
         * is never freed after it has been moved out.
         */
        private final Lock lock = new ReentrantLock();

        public PendingMeshData(AxiomDrawBuffer drawBuffer) {
            this.drawBuffer = drawBuffer;
        }

        public void close() {
            if (this.drawBuffer != null) {
                this.drawBuffer.close();
                this.drawBuffer = null;
            }
        }
    }

    private static class VertexConsumerProvider implements AutoCloseable {
        private static class VertexConsumerProviderInner implements Runnable {
            private final class_9799 byteBufferBuilder = new class_9799(256);

            @Override
            public void run() {
                this.byteBufferBuilder.close();
            }
        }

        private final VertexConsumerProviderInner inner = new VertexConsumerProviderInner();
        private final Lock lock = new ReentrantLock();
        private final Cleaner.Cleanable cleanable;

        public VertexConsumerProvider() {
            // The cleaning action holds only inner and never this provider, which lets the Cleaner
            // still see the provider become unreachable and then close the builder's memory.
            this.cleanable = GlobalCleaner.INSTANCE.register(this, this.inner);
        }

        public class_287 begin(class_293.class_5596 mode, class_293 vertexFormat) {
            return new class_287(this.inner.byteBufferBuilder, mode, vertexFormat);
        }

        @Override
        public void close() {
            this.cleanable.clean();
        }
    }

    /**
     * Each thread lazily gets its own provider, so builds on different threads never share a
     * builder.
     */
    private static final ThreadLocal<VertexConsumerProvider> LOCAL_PROVIDER = ThreadLocal.withInitial(VertexConsumerProvider::new);

    /**
     * Kept apart from the outer object so it can act as the Cleaner action without holding a
     * reference back to the object being tracked.
     */
    private static class AxiomVertexDataInner implements Runnable {
        private PendingMeshData pendingMeshData = null;
        private AxiomDrawBuffer drawBuffer = null;

        /**
         * Clears the field before closing, so a second call finds null and does nothing.
         */
        private void closePendingMeshDataWithLock() {
            PendingMeshData pendingMeshData = this.pendingMeshData;
            this.pendingMeshData = null;

            if (pendingMeshData != null) {
                pendingMeshData.lock.lock();
                try {
                    pendingMeshData.close();
                } finally {
                    pendingMeshData.lock.unlock();
                }
            }
        }

        @Override
        public void run() {
            this.closePendingMeshDataWithLock();

            // run also executes on the Cleaner's thread when the object becomes unreachable, not
            // only from clear or close.
            if (this.drawBuffer != null) {
                EditorUI.deferredClose(this.drawBuffer);
                this.drawBuffer = null;
            }
        }
    }

    private final AxiomVertexDataInner inner = new AxiomVertexDataInner();
    private boolean needsUpload = false;
    private final Cleaner.Cleanable cleanable;

    public AxiomVertexData() {
        this.cleanable = GlobalCleaner.INSTANCE.register(this, this.inner);
    }

    public boolean isEmpty() {
        if (this.needsUpload) {
            return this.inner.pendingMeshData == null;
        } else {
            return this.inner.drawBuffer == null;
        }
    }

    public void update(class_293.class_5596 mode, class_293 vertexFormat, Consumer<class_4588> bufferSupplier) {
        PendingMeshData pendingMeshData;

        VertexConsumerProvider provider = LOCAL_PROVIDER.get();
        // The provider lock is released before the instance lock is taken, so update never holds
        // both at once.
        provider.lock.lock();
        try {
            class_287 bufferBuilder = provider.begin(mode, vertexFormat);
            bufferSupplier.accept(bufferBuilder);
            class_9801 meshData = bufferBuilder.method_60794();

            // A null mesh from method_60794 still sets needsUpload: the next upload then defers
            // the old buffer, returns null and isEmpty reports true.
            if (meshData != null) {
                AxiomDrawBuffer drawBuffer = new AxiomDrawBuffer(AxiomBufferUsage.STATIC_WRITE);
                drawBuffer.upload(meshData);
                pendingMeshData = new PendingMeshData(drawBuffer);
            } else {
                pendingMeshData = null;
            }
        } finally {
            provider.lock.unlock();
        }

        this.lock.lock();
        try {
            // Frees any pending buffer that no upload consumed, so two updates in a row do not
            // leak the first one.
            this.inner.closePendingMeshDataWithLock();
            this.inner.pendingMeshData = pendingMeshData;
            this.needsUpload = true;
        } finally {
            this.lock.unlock();
        }
    }

    @Nullable
    public AxiomDrawBuffer upload() {
        this.lock.lock();
        try {
            if (this.needsUpload) {
                this.needsUpload = false;

                RenderSystem.assertOnRenderThread();

                PendingMeshData meshData = this.inner.pendingMeshData;
                this.inner.pendingMeshData = null;

                // The old buffer is released even when the new mesh is null, so an empty update
                // clears what is drawn.
                if (this.inner.drawBuffer != null) {
                    EditorUI.deferredClose(this.inner.drawBuffer);
                    this.inner.drawBuffer = null;
                }

                if (meshData != null) {
                    meshData.lock.lock();
                    try {
                        // Ownership moves to inner.drawBuffer; the PendingMeshData is emptied, so
                        // a close that already took it finds nothing to free.
                        this.inner.drawBuffer = meshData.drawBuffer;
                        meshData.drawBuffer = null;
                    } finally {
                        meshData.lock.unlock();
                    }
                }
            }

            // Returns the same buffer on every call until another update arrives, or null when
            // nothing is built.
            return this.inner.drawBuffer;
        } finally {
            this.lock.unlock();
        }
    }

    public void clear() {
        this.lock.lock();
        try {
            // Reuses the cleaning logic but leaves the Cleanable registered, so a later update can
            // fill the object again.
            this.inner.run();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Guards needsUpload and inner's fields across update, upload and clear.
     */
    private final Lock lock = new ReentrantLock();

    @Override
    public void close() {
        // Cleanable.clean runs the action at most once, so repeated close calls or a later
        // collection do nothing further.
        this.cleanable.clean();
    }

}
