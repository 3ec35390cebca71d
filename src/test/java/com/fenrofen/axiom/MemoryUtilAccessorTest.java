/*
 * Reads a direct buffer's native address by hand, as a long at the offset from getAddress through
 * the object from getUnsafe, and checks it against what MemoryUtil.memAddress reports.
 */
package com.fenrofen.axiom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrofen.axiom.mixin.render.MemoryUtilAccessor;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;
import org.lwjgl.system.MemoryUtil;

class MemoryUtilAccessorTest {

    @Test
    void theAccessorsReadADirectBuffersAddress() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(16);

        long address = MemoryUtilAccessor.getUnsafe().getLong(buffer, MemoryUtilAccessor.getAddress());

        assertEquals(MemoryUtil.memAddress(buffer), address);
    }

}
