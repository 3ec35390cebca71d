/*
 * Hooks into class_636 so other handlers can override the flying check, item use on blocks and
 * block breaking. isAlwaysFlying forces method_2928 to return true whenever ArcballCamera is
 * locked or EditorUI is active. performUseItemOn runs just before method_2896 calls method_41931.
 * It tries GeneralGameFeatures, ReplaceMode, Tinker and SpecialPlace in that order, and the first
 * result other than class_1269.field_5811 becomes the return value and cancels the rest of the
 * method. startDestroyBlock does the same in method_2910 and method_2902 with Tinker and
 * SpecialPlace, after guard checks that can leave the original path running.
 */
package com.fenrofen.axiom.mixin;

import com.fenrofen.axiom.GeneralGameFeatures;
import com.fenrofen.axiom.capabilities.ArcballCamera;
import com.fenrofen.axiom.capabilities.FastPlace;
import com.fenrofen.axiom.capabilities.ReplaceMode;
import com.fenrofen.axiom.capabilities.SpecialPlace;
import com.fenrofen.axiom.capabilities.Tinker;
import com.fenrofen.axiom.editor.EditorUI;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1934;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_5552;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7204;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public abstract class MixinMultiPlayerGameMode {

    /**
     * Shadowed so that startDestroyBlock can write 5 into it whenever a handler takes over a
     * break.
     */
    @Shadow private int field_3716;

    @Shadow @Final private class_310 field_3712;

    @Shadow private class_1934 field_3719;

    @Shadow protected abstract void method_41931(class_638 level, class_7204 predictiveAction);

    /**
     * Shadowed so it can be handed to SpecialPlace.performUseItemOn as a callback through a method
     * reference.
     */
    @Shadow protected abstract class_1269 method_41934(class_746 player, class_1268 hand, class_3965 hitResult);

    /**
     * Passed to SpecialPlace.destroyBlock as a method reference.
     */
    @Shadow public abstract boolean method_2899(class_2338 pos);

    @Inject(method = "method_2928", at = @At(value = "HEAD"), cancellable = true)
    public void isAlwaysFlying(CallbackInfoReturnable<Boolean> cir) {
        if (ArcballCamera.isLocked() || EditorUI.isActive()) {
            // Setting a return value in a cancellable HEAD injection skips the original body; when
            // neither condition holds, the original runs unchanged.
            cir.setReturnValue(true);
        }
    }

    /**
     * Injected just before the call to method_41931, so setting a return value here prevents that
     * call and everything after it in method_2896.
     */
    @Inject(method = "method_2896",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_636;method_41931" +
                    "(Lnet/minecraft/class_638;Lnet/minecraft/class_7204;)V", shift = At.Shift.BEFORE),
            cancellable = true)
    public void performUseItemOn(class_746 player, class_1268 interactionHand, class_3965 blockHitResult, CallbackInfoReturnable<class_1269> cir) {
        class_1269 result = GeneralGameFeatures.handleUseCustomItemOn(player, interactionHand, blockHitResult);
        // Order matters: a handler only sees the click if every earlier handler returned
        // class_1269.field_5811.
        if (result != class_1269.field_5811) {
            cir.setReturnValue(result);
            return;
        }

        result = ReplaceMode.performUseItemOn(player, interactionHand, blockHitResult);
        if (result != class_1269.field_5811) {
            cir.setReturnValue(result);
            return;
        }

        result = Tinker.performUseItemOn(player, interactionHand, blockHitResult);
        if (result != class_1269.field_5811) {
            cir.setReturnValue(result);
            // Only a Tinker result also calls FastPlace.disableTemporarily; the other handlers
            // leave FastPlace alone.
            FastPlace.disableTemporarily();
            return;
        }

        result = SpecialPlace.performUseItemOn(player, interactionHand, blockHitResult, this::method_41934);
        if (result != class_1269.field_5811) {
            // When all four return class_1269.field_5811, no value is set and method_2896 goes on
            // to call method_41931 as usual.
            cir.setReturnValue(result);
        }
    }

    /**
     * ordinal = 0 picks the first method_41931 call in each of the two targets, and one handler
     * serves both, so their injected parameters must match this signature.
     */
    @Inject(method = {"method_2910", "method_2902"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_636;method_41931" +
                    "(Lnet/minecraft/class_638;Lnet/minecraft/class_7204;)V", shift = At.Shift.BEFORE, ordinal = 0),
            cancellable = true)
    public void startDestroyBlock(class_2338 blockPos, class_2350 direction, CallbackInfoReturnable<Boolean> cir) {
        // Each guard below returns without setting a value, so the original method handles the
        // break exactly as it would without this mixin.
        if (this.field_3712.field_1724.method_21701(this.field_3712.field_1687, blockPos, this.field_3719)) {
            return;
        }

        class_638 level = this.field_3712.field_1687;
        class_2680 blockState = level.method_8320(blockPos);
        if (!this.field_3712.field_1724.method_6047().method_7909().method_7885(blockState, level, blockPos, this.field_3712.field_1724)) {
            return;
        }

        class_2248 block = blockState.method_26204();
        if (block instanceof class_5552 && !this.field_3712.field_1724.method_7338()) {
            return;
        }
        if (blockState.method_26215()) {
            return;
        }

        class_3965 blockHitResult = (class_3965) class_310.method_1551().field_1765;
        // Tinker is asked before SpecialPlace, and both success paths set field_3716 to 5 and
        // return true, which cancels the original.
        if (Tinker.startDestroyBlockCreative(blockHitResult)) {
            this.field_3716 = 5;
            cir.setReturnValue(true);
            return;
        }

        if (SpecialPlace.destroyBlock(this.field_3712.field_1687, blockPos, direction, this::method_2899)) {
            this.field_3716 = 5;
            cir.setReturnValue(true);
        }
    }

}
