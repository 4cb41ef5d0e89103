package com.renrito.exfilcraft.util;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The shared request sound: a note block bell sent via {@code ClientboundSoundPacket}
 * only to the player it concerns.
 */
public final class RequestChime {

    private RequestChime() {
    }

    /** Requester-side acknowledgement: a soft, low tap. */
    public static void playSent(ServerPlayer requester) {
        // Volume 0.4 at normal pitch.
        play(requester, 0.4F, 1.0F);
    }

    /** Recipient-side notice: louder and higher in pitch than {@link #playSent}. */
    public static void playIncoming(ServerPlayer target) {
        play(target, 0.7F, 1.4F);
    }

    private static void play(ServerPlayer player, float volume, float pitch) {
        // Sent on this player's connection only, so nearby players don't hear it. It plays at the
        // player's position, with a seed from the player's random.
        player.connection.send(new ClientboundSoundPacket(SoundEvents.NOTE_BLOCK_BELL, SoundSource.PLAYERS,
                player.getX(), player.getY(), player.getZ(), volume, pitch, player.getRandom().nextLong()));
    }
}
