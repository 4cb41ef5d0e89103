/*
 * Cancels the shrieker's stepOn handler, including vanilla's shriek trigger, for living entities
 * under the Silence effect. Only stepping is hooked, so other handlers on the block still run.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Living entities with the Silence effect do not trigger sculk shriekers by stepping on them. */
@Mixin(SculkShriekerBlock.class)
public abstract class SculkShriekerStepMixin {

    @Inject(method = "stepOn", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$silentStep(Level level, BlockPos pos, BlockState state, Entity entity, CallbackInfo ci) {
        // Effect level and duration are not checked; any active Silence instance is enough, and
        // non-living entities always fall through.
        if (entity instanceof LivingEntity living && living.hasEffect(ModEffects.SILENCE)) ci.cancel();
    }
}
