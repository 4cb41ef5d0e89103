/*
 * Lets other code call LivingEntityRenderer's scale method, given a render state and pose stack,
 * on any renderer cast to this interface.
 */
package com.renrito.exfilcraft.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererScaleInvoker {
    @Invoker("scale")
    void invokeScale(LivingEntityRenderState renderState, PoseStack poseStack);
}
