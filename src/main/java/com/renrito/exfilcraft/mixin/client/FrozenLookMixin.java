/*
 * Cancels mouse-driven view turning at its start whenever the local player has the FROZEN effect,
 * so yaw and pitch stay fixed. With no player loaded, turning runs normally.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class FrozenLookMixin {

    @Inject(method = "turnPlayer(D)V", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$holdViewWhileFrozen(double partialTime, CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.hasEffect(ModEffects.FROZEN)) {
            ci.cancel();
        }
    }
}
