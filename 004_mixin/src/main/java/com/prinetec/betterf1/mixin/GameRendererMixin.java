/*
 * Hooks class_757's renderWorld so that, while BetterF1.state is NO_HUD, field_1842 under
 * field_4015.field_1690 is false during world rendering and true again when it returns. The HEAD
 * and TAIL hooks act as a pair around each call, and in other states neither touches the flag.
 */
package com.prinetec.betterf1.mixin;

import com.prinetec.betterf1.client.BetterF1;
import com.prinetec.betterf1.client.HUDState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererMixin {

    /**
     * Shadows the target's own final field_4015, which both hooks use to reach the flag.
     */
    @Shadow
    @Final
    private class_310 field_4015;

    // In NO_HUD state, clear the hide-HUD option while the world renders and set it again afterwards
    @Inject(method = "renderWorld", at = @At("HEAD"))
    private void showHandWhileWorldRenders(class_9779 tickCounter, CallbackInfo ci) {
        if (BetterF1.state.equals(HUDState.NO_HUD)) this.field_4015.field_1690.field_1842 = false;
    }

    @Inject(method = "renderWorld", at = @At("TAIL"))
    private void hideHudAfterWorldRenders(CallbackInfo ci) {
        // Setting the flag back to true at TAIL keeps it true for the rest of the frame.
        if (BetterF1.state.equals(HUDState.NO_HUD)) this.field_4015.field_1690.field_1842 = true;
    }

}
