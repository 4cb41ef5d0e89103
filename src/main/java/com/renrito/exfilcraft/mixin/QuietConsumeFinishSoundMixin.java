/*
 * Stops the sound played when an item finishes being consumed, if NoiseSilence silences the user's
 * CONSUME noise; otherwise the effect runs as usual.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.NoiseSilence;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips the consume-finish sound effect when the user's consume noise is silenced. */
@Mixin(PlaySoundConsumeEffect.class)
public abstract class QuietConsumeFinishSoundMixin {

    @Inject(method = "apply", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$silenceConsumeFinish(
            Level level, ItemStack stack, LivingEntity user,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value of true ends apply before the sound plays and hands true back to
        // the caller as if the effect had run.
        if (NoiseSilence.silences(user, NoiseKind.CONSUME)) cir.setReturnValue(true);
    }
}
