/*
 * Runs after a server player's save data has been read and hands the stored health to
 * PlayerHealthHandler, keyed by the player's UUID.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.PlayerHealthHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records the health stored in a player's save data when it is read. */
@Mixin(ServerPlayer.class)
public abstract class PlayerLoadHealthMixin {

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void exfilcraft$rememberSavedHealth(ValueInput input, CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // A save without a Health entry is reported as 0.0.
        PlayerHealthHandler.rememberSavedHealth(self.getUUID(), input.getFloatOr("Health", 0.0F));
    }
}
