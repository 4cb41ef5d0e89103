package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.events.DisconnectCause;

import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.SkipPacketException;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags a player as dropped by the network when Netty reports an exception on their game connection,
 * since a broken connection can close without a clean disconnect.
 *
 * <p>{@link net.minecraft.network.SkipPacketException} is filtered out: it does not drop the
 * connection, so it must not flag a drop.
 */
@Mixin(Connection.class)
public abstract class ConnectionExceptionMixin {

    /**
     * There is no cancel, so vanilla still handles the exception after the drop is flagged.
     */
    @Inject(method = "exceptionCaught", at = @At("HEAD"))
    private void exfilcraft$flagNetworkDrop(ChannelHandlerContext ctx, Throwable t, CallbackInfo ci) {
        // instanceof also filters subclasses of SkipPacketException.
        if (t instanceof SkipPacketException) return;
        PacketListener listener = ((Connection) (Object) this).getPacketListener();
        // Only game-phase connections carry a player. Listeners from other phases, and a game
        // listener with no player yet, are skipped.
        if (listener instanceof ServerGamePacketListenerImpl game && game.player != null) {
            DisconnectCause.markDropped(game.player.getUUID());
            // String.valueOf logs the throwable's class and message, not its stack trace.
            ExfilCraft.LOGGER.warn("Network drop (connection error) for {} [{}]: {}",
                    game.player.getGameProfile().name(), game.player.getUUID(), String.valueOf(t));
        }
    }
}
