/*
 * Reads the reason at the start of onDisconnect, before vanilla's disconnect handling runs, and
 * passes its translation key with the player's UUID to DisconnectCause.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.DisconnectCause;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records the translation key of a player's disconnect reason in onDisconnect(). */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerDisconnectReasonMixin {

    @Inject(method = "onDisconnect", at = @At("HEAD"))
    private void exfilcraft$recordDisconnectReason(DisconnectionDetails details, CallbackInfo ci) {
        ServerPlayer player = ((ServerGamePacketListenerImpl) (Object) this).player;
        // A listener without an attached player, or a call without details, records nothing.
        if (player == null || details == null) return;

        // Only translatable reasons carry a key to record; literal or other text reasons are
        // skipped, so nothing is marked for them.
        if (details.reason().getContents() instanceof TranslatableContents contents) {
            DisconnectCause.markReason(player.getUUID(), contents.getKey());
        }
    }
}
