/*
 * In first-person view, the off-hand item is hidden whenever the main hand holds a
 * TwoHandedWeapon, by cancelling the arm-and-item draw at its start. Main-hand draws, and off-hand
 * items that TwoHandedHandler marks exempt, pass through so vanilla draws them.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.events.TwoHandedHandler;
import com.renrito.exfilcraft.item.TwoHandedWeapon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class FirstPersonOffhandMixin {

    @Inject(
            method = "submitArmWithItem",
            at = @At("HEAD"),
            cancellable = true
    )
    private void exfilcraft$hideDeadOffhand(
            AbstractClientPlayer player,
            float frameInterp,
            float xRot,
            InteractionHand hand,
            float attack,
            ItemStack stack,
            float invArmHeight,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            CallbackInfo ci) {

        if (hand != InteractionHand.OFF_HAND) {
            return; // only touch the offhand path
        }

        if (TwoHandedHandler.isExempt(stack)) {
            return; // let vanilla draw the item normally
        }

        ItemStack mainHand = player.getMainHandItem();
        // The main-hand item is read on every off-hand draw call, so switching away from the
        // two-handed weapon brings the off-hand back on the next frame. Cancelling skips the whole
        // method body for that hand.
        if (mainHand.getItem() instanceof TwoHandedWeapon) {
            // A two-handed weapon occupies both hands, so the off-hand item is not drawn.
            ci.cancel();
        }
    }
}
