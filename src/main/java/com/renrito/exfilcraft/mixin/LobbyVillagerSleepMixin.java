/*
 * Cancels LivingEntity.startSleeping at its start for Villager instances on a server level in the
 * lobby dimension. Other entities, client copies and other dimensions pass through untouched.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Villagers in the lobby dimension never start sleeping.
 */
@Mixin(LivingEntity.class)
public abstract class LobbyVillagerSleepMixin {

    /**
     * The hook sits on LivingEntity, so it fires for every living entity; the checks below narrow
     * it to lobby villagers before cancelling.
     */
    @Inject(method = "startSleeping(Lnet/minecraft/core/BlockPos;)V", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noLobbySleep(BlockPos pos, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Villager)) return;
        if (!(self.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;

        ci.cancel();
    }
}
