/*
 * Reads LWJGL MemoryUtil's static UNSAFE and ADDRESS fields through Mixin accessors.
 */
package com.fenrofen.axiom.mixin.render;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import sun.misc.Unsafe;

@Mixin(MemoryUtil.class)
public interface MemoryUtilAccessor {

    @Accessor(value = "UNSAFE", remap = false)
    public static Unsafe getUnsafe() {
        // Mixin replaces this body, so the throw runs only if the accessor was never applied.
        throw new AssertionError();
    }

    @Accessor(value = "ADDRESS", remap = false)
    public static long getAddress() {
        // Same as getUnsafe: the throw runs only without the mixin.
        throw new AssertionError();
    }

}
