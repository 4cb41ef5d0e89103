/*
 * Cuts off the catalyst's game-event listener in any level ModDimensions treats as a raid level,
 * before it can react to any event. In other dimensions the listener runs unchanged.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.SculkCatalystBlockEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sculk catalysts ignore game events in raid dimensions, so deaths there do not spread sculk.
 */
@Mixin(SculkCatalystBlockEntity.CatalystListener.class)
public abstract class SculkCatalystNoAbsorbMixin {

    @Inject(method = "handleGameEvent", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noAbsorbInRaid(ServerLevel level, Holder<GameEvent> event,
            GameEvent.Context context, Vec3 sourcePosition, CallbackInfoReturnable<Boolean> cir) {
        if (ModDimensions.isRaidLevel(level.dimension())) {
            // Returning false reports the event as not handled and skips the vanilla body, so the
            // catalyst adds no sculk charge.
            cir.setReturnValue(false);
        }
    }
}
