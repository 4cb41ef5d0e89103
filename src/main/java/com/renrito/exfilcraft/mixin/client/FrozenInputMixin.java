/*
 * While the local player has the FROZEN effect, each keyboard input tick ends by clearing the
 * collected key presses and the movement vector, so no movement or key-driven action reaches the
 * player. Injecting at the tail lets vanilla read the keys first and then overwrites its result.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class FrozenInputMixin extends ClientInput {

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void exfilcraft$dropInputWhileFrozen(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.hasEffect(ModEffects.FROZEN)) {
            return;
        }
        keyPresses = Input.EMPTY;
        moveVector = Vec2.ZERO;
    }
}
