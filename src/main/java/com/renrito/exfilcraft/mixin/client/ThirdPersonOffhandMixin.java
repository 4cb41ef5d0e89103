/*
 * Stops third-person rendering of the item in the non-main arm while the main hand holds a
 * TwoHandedWeapon, unless TwoHandedHandler exempts that item.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.events.TwoHandedHandler;
import com.renrito.exfilcraft.item.TwoHandedWeapon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class ThirdPersonOffhandMixin {
    /**
     * Cancelling at HEAD skips the whole submit for that arm, so nothing for its item reaches the
     * collector.
     */
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$hideDeadOffhand(ArmedEntityRenderState state, ItemStackRenderState item, ItemStack itemStack,
            HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CallbackInfo ci) {
        if (arm == state.mainArm) return;
        if (TwoHandedHandler.isExempt(itemStack)) return;
        // The main hand comes from mainArm, so a left-handed entity's main item is read from
        // leftHandItemStack.
        ItemStack mainHand = state.mainArm == HumanoidArm.RIGHT ? state.rightHandItemStack : state.leftHandItemStack;
        if (mainHand.getItem() instanceof TwoHandedWeapon) ci.cancel();
    }
}
