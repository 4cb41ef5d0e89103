/*
 * Gates bamboo sapling growth by cancelling its random tick at the start, unless the level is not
 * the home dimension or the sapling's position is recorded as fertilized.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In the home dimension a bamboo sapling only grows on random ticks once its position is fertilized.
 */
@Mixin(BambooSaplingBlock.class)
public abstract class BambooSaplingGrowthMixin {

	/**
	 * Injecting at HEAD with cancellation skips the whole vanilla tick, so no growth roll happens
	 * when cancelled.
	 */
	@Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
	private void exfilcraft$noGrowInHome(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
		// Outside the home dimension vanilla ticking runs unchanged.
		if (!ModDimensions.isHomeLevel(level.dimension())) return;
		// Fertilized positions come from the level's saved crop data.
		if (FertilizedCropData.get(level).isFertilized(pos)) return;
		// Reached only for unfertilized saplings in the home level.
		ci.cancel();
	}
}
