package com.renrito.exfilcraft.afk;

import com.renrito.exfilcraft.data.AfkSettingsData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * What an AFK player automatically whispers back when someone messages them.
 */
public final class AfkReply {

    private AfkReply() { }

    /**
     * Reads the flag, not the effect, so it holds even on the tick before AfkEffectSync catches
     * up.
     */
    public static boolean isAfk(ServerPlayer player) {
        return ModAttachments.getAfkSettings(player).enabled;
    }

    /**
     * The reply text, or null when the player isn't AFK.
     *
     * An empty custom message falls back to the default text with the
     * player's name.
     */
    public static @Nullable Component textFor(ServerPlayer player) {
        AfkSettingsData data = ModAttachments.getAfkSettings(player);
        if (!data.enabled) return null;
        return data.customMessage.isEmpty()
                ? Component.translatable("exfilcraft.afk.default", player.getGameProfile().name())
                : Component.literal(data.customMessage);
    }

    /**
     * Whisper {@code afk}'s reply to {@code recipient}.
     *
     * Returns false, sending nothing, when both are the same player or
     * {@code afk} isn't AFK.
     */
    public static boolean whisperBack(ServerPlayer afk, ServerPlayer recipient) {
        // Reference comparison: a player messaging themselves gets no automatic reply.
        if (afk == recipient) return false;
        Component text = textFor(afk);
        if (text == null) return false;

        // Shaped like an incoming whisper.
        recipient.sendSystemMessage(Component.translatable("commands.message.display.incoming",
                afk.getDisplayName(), text).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        return true;
    }
}
