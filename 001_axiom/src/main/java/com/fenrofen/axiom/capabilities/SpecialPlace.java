package com.fenrofen.axiom.capabilities;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class SpecialPlace {

    /**
     * The game's own use of an item on a block.
     */
    @FunctionalInterface
    public interface UseItemOn {
        class_1269 useItemOn(class_746 player, class_1268 hand, class_3965 hitResult);
    }

    /**
     * How many cells a row places or destroys; off at 1 or less.
     */
    public static int count = 1;

    /**
     * Places a row outward from the clicked face, each block against the one placed before.
     * Answers the first placement's result.
     */
    public static class_1269 performUseItemOn(class_746 player, class_1268 hand, class_3965 hitResult, UseItemOn placer) {
        if (count <= 1) {
            return class_1269.field_5811;
        }
        class_2350 face = hitResult.getDirection();
        class_2338 against = hitResult.getBlockPos();
        class_1269 first = placer.useItemOn(player, hand, hitResult);
        for (int i = 1; i < count && first != class_1269.field_5811; i++) {
            against = against.offset(face);
            placer.useItemOn(player, hand, new class_3965(against, face));
        }
        return first;
    }

    /**
     * Destroys the clicked block and the cells behind it, away from the clicked face. True when
     * any was destroyed.
     */
    public static boolean destroyBlock(class_638 level, class_2338 pos, class_2350 face, Predicate<class_2338> destroyer) {
        if (count <= 1) {
            return false;
        }
        boolean destroyed = false;
        for (int i = 0; i < count; i++) {
            if (!level.method_8320(pos).method_26215()) {
                destroyed |= destroyer.test(pos);
            }
            pos = pos.offset(face.opposite());
        }
        return destroyed;
    }

}
