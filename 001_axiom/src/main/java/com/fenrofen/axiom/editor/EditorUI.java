package com.fenrofen.axiom.editor;

import com.fenrofen.axiom.core_rendering.AxiomDrawBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

public class EditorUI {

    /**
     * Set while the editor is open.
     */
    public static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    /**
     * Closes the buffer on the render thread: at once when called there, else on its next frame.
     */
    public static void deferredClose(AxiomDrawBuffer buffer) {
        if (RenderSystem.isOnRenderThread()) {
            buffer.close();
        } else {
            RenderSystem.recordRenderCall(buffer::close);
        }
    }

}
