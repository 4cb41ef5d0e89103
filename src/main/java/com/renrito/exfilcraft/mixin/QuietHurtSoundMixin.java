/*
 * Checked on every playHurtSound call, before any sound is chosen or played; only the sound method
 * is cancelled, so the damage itself still applies.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.NoiseSilence;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels the hurt sound when the entity's hurt noise is silenced. */
@Mixin(LivingEntity.class)
public abstract class QuietHurtSoundMixin {

    @Inject(method = "playHurtSound", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$silenceHurt(DamageSource source, CallbackInfo ci) {
        // The damage source is never consulted, so silence covers every kind of damage.
        if (NoiseSilence.silences((LivingEntity) (Object) this, NoiseKind.HURT)) ci.cancel();
    }
}
