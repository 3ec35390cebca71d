/*
 * Puts the held stack's block into the clicked position itself, not against its face, and only
 * while the static flag is on; otherwise it answers field_5811 so the caller moves on.
 */
package com.fenrofen.axiom.capabilities;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2248;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_746;

public class ReplaceMode {

    public static boolean enabled = false;

    /**
     * Replaces the clicked block by the block in the hand.
     */
    public static class_1269 performUseItemOn(class_746 player, class_1268 hand, class_3965 hitResult) {
        class_2248 block = player.getItemInHand(hand).method_7909().getBlock();
        // A held item that yields no block also answers field_5811, even with the flag on.
        if (!enabled || block == null) {
            return class_1269.field_5811;
        }
        class_310.method_1551().field_1687.setBlockState(hitResult.getBlockPos(), block.defaultState());
        return class_1269.SUCCESS;
    }

}
