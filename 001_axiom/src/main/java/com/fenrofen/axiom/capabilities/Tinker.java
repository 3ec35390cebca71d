package com.fenrofen.axiom.capabilities;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class Tinker {

    public static boolean enabled = false;

    /**
     * Pushes the clicked block one cell away from the clicked face.
     */
    public static class_1269 performUseItemOn(class_746 player, class_1268 hand, class_3965 hitResult) {
        return move(hitResult.getBlockPos(), hitResult.getDirection().opposite()) ? class_1269.SUCCESS : class_1269.field_5811;
    }

    /**
     * Pulls the clicked block one cell out towards the clicked face.
     */
    public static boolean startDestroyBlockCreative(class_3965 hitResult) {
        return move(hitResult.getBlockPos(), hitResult.getDirection());
    }

    /**
     * Moves the block by one cell in the direction, if tinkering is on and that cell is air.
     */
    private static boolean move(class_2338 pos, class_2350 direction) {
        class_638 level = class_310.method_1551().field_1687;
        class_2338 target = pos.offset(direction);
        if (!enabled || !level.method_8320(target).method_26215()) {
            return false;
        }
        level.setBlockState(target, level.method_8320(pos));
        level.setBlockState(pos, class_2248.AIR.defaultState());
        return true;
    }

}
