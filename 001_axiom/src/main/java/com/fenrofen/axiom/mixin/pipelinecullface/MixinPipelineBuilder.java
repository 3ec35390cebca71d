/*
 * Targets Dummy and declares nothing, so no code is changed.
 */
package com.fenrofen.axiom.mixin.pipelinecullface;

import com.fenrofen.axiom.Dummy;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Dummy.class)
public class MixinPipelineBuilder {

}
