package com.fenrofen.axiom;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_746;

public class GeneralGameFeatures {

    /**
     * A custom item is a stack that carries a block state of its own, for states that have no
     * item. Using one on a block places that state against the clicked face.
     */
    public static class_1269 handleUseCustomItemOn(class_746 player, class_1268 hand, class_3965 hitResult) {
        if (!(player.getItemInHand(hand).customData instanceof class_2680 blockState)) {
            return class_1269.field_5811;
        }
        class_310.method_1551().field_1687.setBlockState(hitResult.getBlockPos().offset(hitResult.getDirection()), blockState);
        return class_1269.SUCCESS;
    }

}
