package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.util.DoorWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports a door's open->closed transition to {@link DoorWatch}. Hooked where {@code DoorBlock}
 * sets {@code OPEN}; only fires when the door was actually open ({@code !shouldOpen && OPEN}), so
 * closing an already closed door does nothing.
 */
@Mixin(DoorBlock.class)
public abstract class DoorCloseWatchMixin {

	/**
	 * At HEAD the given state is still the state before the change, so its OPEN value shows
	 * whether the door was open.
	 */
	@Inject(method = "setOpen", at = @At("HEAD"))
	private void exfilcraft$watchDoorClose(Entity sourceEntity, Level level,
			BlockState state, BlockPos pos, boolean shouldOpen, CallbackInfo ci) {
		if (shouldOpen) return;
		// Calls on the client level are not reported.
		if (!(level instanceof ServerLevel serverLevel)) return;
		// hasProperty guards getValue, which throws on a state that lacks OPEN.
		if (state.hasProperty(DoorBlock.OPEN) && state.getValue(DoorBlock.OPEN)) {
			DoorWatch.closed(serverLevel, pos, state, sourceEntity);
		}
	}
}
