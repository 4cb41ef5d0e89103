/*
 * Hooks every entity's walking step sound, choosing the noise kind from sprint state at the moment
 * of the step, so an entity can be silent while walking yet heard while sprinting, or the reverse.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.NoiseSilence;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels walking step sounds when the entity's walk (or run, while sprinting) noise is silenced. */
@Mixin(Entity.class)
public abstract class QuietStepSoundMixin {

    @Inject(method = "walkingStepSound", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$silenceStep(BlockPos pos, BlockState state, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Sprinting maps to RUN; any other movement, including sneaking, maps to WALK.
        NoiseKind kind = self.isSprinting() ? NoiseKind.RUN : NoiseKind.WALK;

        if (NoiseSilence.silences(self, kind)) ci.cancel();
    }
}
