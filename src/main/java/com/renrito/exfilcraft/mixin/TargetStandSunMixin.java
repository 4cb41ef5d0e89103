/*
 * Skips Mob's daylight burning step for mobs that TargetStands marks as target stands. All other
 * mobs keep vanilla burning.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.TargetStands;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Target stands never burn in daylight.
 */
@Mixin(Mob.class)
public abstract class TargetStandSunMixin {

    @Inject(method = "burnUndead()V", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$targetStandsDoNotBurn(CallbackInfo ci) {
        // Cancelling at HEAD skips all of burnUndead for target stands, so vanilla's burn logic
        // never runs for them.
        if (TargetStands.isTargetStand((Mob) (Object) this)) ci.cancel();
    }
}
