package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.TargetStands;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After each aiStep, re-poses the body parts of a dragon that has NoAI set.
 */
@Mixin(EnderDragon.class)
public abstract class TargetStandDragonMixin {

    /**
     * At TAIL, so the posing overrides whatever aiStep left on the parts this tick; dragons with
     * AI are untouched.
     */
    @Inject(method = "aiStep()V", at = @At("TAIL"))
    private void exfilcraft$poseFrozenDragon(CallbackInfo ci) {
        EnderDragon self = (EnderDragon) (Object) this;
        if (self.isNoAi()) TargetStands.poseDragonParts(self);
    }
}
