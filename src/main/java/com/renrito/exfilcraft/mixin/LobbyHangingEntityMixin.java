/*
 * Forces HangingEntity.survives() to return true before the vanilla support check runs, but only
 * when the entity's level is a server level in the lobby dimension. Elsewhere, and on the client,
 * the vanilla result stands.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.HangingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hanging entities in the lobby dimension always survive their support check, so they never break off.
 */
@Mixin(HangingEntity.class)
public abstract class LobbyHangingEntityMixin {

    @Inject(method = "survives()Z", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$lobbyHangablesAlwaysSurvive(CallbackInfoReturnable<Boolean> cir) {
        if (((Entity) (Object) this).level() instanceof ServerLevel level
                && ModDimensions.isLobbyLevel(level.dimension())) {
            // Setting the return value cancels the method, so vanilla's support check is skipped
            // entirely.
            cir.setReturnValue(true);
        }
    }
}
