package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the renderer's RenderSystem: which thread renders, and the queue of calls that the
 * render thread runs each frame.
 */
public final class RenderSystem {
    private static final Queue<Runnable> RECORDED_CALLS = new ConcurrentLinkedQueue<>();
    private static volatile Thread renderThread;

    private RenderSystem() {
    }

    /** Makes the calling thread the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("RenderSystem called from wrong thread " + Thread.currentThread().getName());
        }
    }

    /** Queues a call for the render thread's next frame. */
    public static void recordRenderCall(Runnable call) {
        RECORDED_CALLS.add(call);
    }

    /** Runs the queued calls, on the render thread, as each frame starts. */
    public static void replayQueue() {
        assertOnRenderThread();
        for (Runnable call = RECORDED_CALLS.poll(); call != null; call = RECORDED_CALLS.poll()) {
            call.run();
        }
    }
}
