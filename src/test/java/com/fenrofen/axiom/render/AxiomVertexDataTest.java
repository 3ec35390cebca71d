/*
 * Checks AxiomVertexData across threads: update builds a mesh off the render thread, and upload,
 * on the render thread, turns the latest pending mesh into the AxiomDrawBuffer that is drawn. The
 * tests follow which buffers get closed, and when.
 */
package com.fenrofen.axiom.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrofen.axiom.core_rendering.AxiomDrawBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import net.fabricmc.loader.standin.StandInLoader;
import net.minecraft.class_293;
import net.minecraft.class_4588;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AxiomVertexDataTest {

    /**
     * The 16 is the stride the tests read back: three position floats at offsets 0, 4 and 8, then
     * the colour int at 12.
     */
    private static final class_293 POSITION_COLOR = new class_293(16);

    @BeforeAll
    static void renderOnThisThread() throws Exception {
        StandInLoader.load();
        // The JUnit thread becomes the render thread, so calls made here pass the render-thread
        // check and calls through offThread fail it.
        RenderSystem.initRenderThread();
    }

    private static void offThread(Runnable work) throws Exception {
        try {
            CompletableFuture.runAsync(work).get();
        } catch (ExecutionException e) {
            // The cause is rethrown so that assertThrows sees the IllegalStateException itself,
            // not the ExecutionException around it.
            throw (Exception) e.getCause();
        }
    }

    private static void update(AxiomVertexData data, int vertices) throws Exception {
        Consumer<class_4588> writer = consumer -> {
            for (int i = 0; i < vertices; i++) {
                // Vertex i is (i, i + 0.5, -i) with colour 0xFF000000 | i; a count of 0 writes
                // nothing.
                consumer.vertex(i, i + 0.5f, -i).color(0xFF000000 | i);
            }
        };
        offThread(() -> data.update(class_293.class_5596.TRIANGLES, POSITION_COLOR, writer));
    }

    /** The draw buffer that waits for upload, read from the private pending slot. */
    private static AxiomDrawBuffer pending(AxiomVertexData data) throws Exception {
        // Reaches the pending draw buffer through three private fields, so renaming any of them
        // breaks this helper.
        Field inner = AxiomVertexData.class.getDeclaredField("inner");
        inner.setAccessible(true);
        Object innerData = inner.get(data);
        Field slot = innerData.getClass().getDeclaredField("pendingMeshData");
        slot.setAccessible(true);
        Object pendingMeshData = slot.get(innerData);
        Field drawBuffer = pendingMeshData.getClass().getDeclaredField("drawBuffer");
        drawBuffer.setAccessible(true);
        return (AxiomDrawBuffer) drawBuffer.get(pendingMeshData);
    }

    @Test
    void aMeshBuiltOffThreadIsUploadedOnTheRenderThread() throws Exception {
        AxiomVertexData data = new AxiomVertexData();
        assertTrue(data.isEmpty());
        update(data, 3);
        assertFalse(data.isEmpty());

        AxiomDrawBuffer buffer = data.upload();

        assertEquals(3, buffer.getVertexCount());
        ByteBuffer vertices = buffer.getVertices();
        // 3 vertices at 16 bytes make 48; vertex 1, for example, reads 1.0, 1.5 and -1.0 at
        // offsets 16, 20 and 24, and 0xFF000001 at 28.
        assertEquals(3 * 16, vertices.remaining());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, vertices.getFloat(i * 16));
            assertEquals(i + 0.5f, vertices.getFloat(i * 16 + 4));
            assertEquals(-i, vertices.getFloat(i * 16 + 8));
            assertEquals(0xFF000000 | i, vertices.getInt(i * 16 + 12));
        }
        assertFalse(data.isEmpty());
        data.close();
    }

    @Test
    void anEmptyUpdateClearsTheDrawingOnTheNextUpload() throws Exception {
        AxiomVertexData data = new AxiomVertexData();
        update(data, 2);
        AxiomDrawBuffer old = data.upload();

        // An empty update makes isEmpty true at once, and the next upload answers null and closes
        // the buffer drawn before.
        update(data, 0);
        assertTrue(data.isEmpty());
        assertNull(data.upload());
        assertTrue(old.isClosed());
    }

    @Test
    void onlyTheLatestOfTwoUpdatesIsUploaded() throws Exception {
        AxiomVertexData data = new AxiomVertexData();
        update(data, 1);
        AxiomDrawBuffer first = pending(data);
        // A second update before any upload closes the first pending buffer, so only the
        // two-vertex mesh reaches upload.
        update(data, 2);

        assertTrue(first.isClosed());
        assertEquals(2, data.upload().getVertexCount());
        data.close();
    }

    @Test
    void uploadAssertsTheRenderThreadOnlyWhenWorkIsPending() throws Exception {
        AxiomVertexData data = new AxiomVertexData();
        update(data, 1);
        // With a mesh pending, an off-thread upload throws; once an upload has taken the mesh, an
        // off-thread call just returns the current buffer.
        assertThrows(IllegalStateException.class, () -> offThread(data::upload));

        update(data, 1);
        AxiomDrawBuffer current = data.upload();
        AxiomDrawBuffer[] seen = new AxiomDrawBuffer[1];
        offThread(() -> seen[0] = data.upload());
        assertSame(current, seen[0]);
        data.close();
    }

    @Test
    void clearAndCloseFreeTheBuffersOnTheRenderThread() throws Exception {
        AxiomVertexData data = new AxiomVertexData();
        update(data, 1);
        AxiomDrawBuffer drawn = data.upload();
        update(data, 1);
        AxiomDrawBuffer waiting = pending(data);

        // Clear closes the pending buffer on the calling thread, but the drawn one only when the
        // render thread replays its queued calls.
        offThread(data::clear);
        assertTrue(waiting.isClosed());
        assertFalse(drawn.isClosed(), "the drawn buffer waits for the render thread");
        RenderSystem.replayQueue();
        assertTrue(drawn.isClosed());
        assertTrue(data.isEmpty());

        update(data, 1);
        drawn = data.upload();
        // Close on the render thread frees the drawn buffer at once, with no replay needed.
        data.close();
        assertTrue(drawn.isClosed());
    }

}
