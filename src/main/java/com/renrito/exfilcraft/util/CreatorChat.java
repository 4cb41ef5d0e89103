package com.renrito.exfilcraft.util;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Wraps the sender name of chat lines from configured creators in a coloured tag, leaving
 * every other {@link ChatType.Bound} untouched. Only the name half of the bound is rewritten;
 * the chat type and target name pass through unchanged.
 */
public final class CreatorChat {

    /** Fallback tag colour, used when the configured hex is blank/unparseable. */
    private static final int DEFAULT_COLOR = 0xFFAA00;

    /**
     * Only the first occurrence splits the format; any later "{playerName}" is rendered as literal
     * coloured text.
     */
    private static final String PLACEHOLDER = "{playerName}";

    private CreatorChat() {
    }

    /**
     * Returns a bound whose name carries the sender's creator tag, or the bound unchanged
     * (same reference) when the feature is off or the sender has no configured format.
     */
    public static ChatType.Bound decorate(ChatType.Bound bound, ServerPlayer sender) {
        // A null bound or sender, or the feature switched off, hands back the input untouched;
        // there is nothing to tag.
        if (bound == null || sender == null || !ExfilCraftConfig.CREATOR_CHAT_TAG_ENABLED.get()) {
            return bound;
        }
        // Lookup uses the profile name, compared case-sensitively with equals.
        String name = sender.getGameProfile().name();
        String format = formatFor(name);
        // An entry such as "Alex=" yields an empty format and counts as no tag.
        if (format == null || format.isEmpty()) {
            return bound;
        }
        int color = parseColor(ExfilCraftConfig.CREATOR_TAG_COLOR.get());
        Component decorated = build(format, bound.name(), color);
        return new ChatType.Bound(bound.chatType(), decorated, bound.targetName());
    }

    /** The configured {@code "Player=Explorer 👽"} whose left side is exactly {@code name}, or {@code null}. */
    private static String formatFor(String name) {
        if (name == null) {
            return null;
        }
        for (String entry : ExfilCraftConfig.CREATOR_FORMATS.get()) {
            if (entry == null) {
                continue;
            }
            int eq = entry.indexOf('=');
            // eq > 0 skips entries starting with '='. Only the first '=' splits, so the format may
            // contain '='. With duplicate names the first entry wins.
            if (eq > 0 && entry.substring(0, eq).equals(name)) {
                return entry.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * Splits {@code format} at its {@code {playerName}} into coloured literals wrapped
     * around the untouched {@code playerName} component. A format with no placeholder
     * renders as {@code playerName + format}. Only the first placeholder is used as the
     * split point.
     */
    private static Component build(String format, Component playerName, int color) {
        int idx = format.indexOf(PLACEHOLDER);
        if (idx < 0) {
            // copy() gives a MutableComponent to append to, leaving bound.name() as it was.
            return playerName.copy().append(literal(format, color));
        }
        String before = format.substring(0, idx);
        String after = format.substring(idx + PLACEHOLDER.length());
        MutableComponent out = Component.empty();
        if (!before.isEmpty()) {
            out.append(literal(before, color));
        }
        out.append(playerName);
        if (!after.isEmpty()) {
            out.append(literal(after, color));
        }
        return out;
    }

    private static Component literal(String text, int color) {
        return Component.literal(text).withStyle(s -> s.withColor(color));
    }

    /** Parses a hex colour (no {@code #}); returns {@link #DEFAULT_COLOR} on empty or malformed input. */
    private static int parseColor(String hex) {
        if (hex == null || hex.isBlank()) {
            return DEFAULT_COLOR;
        }
        try {
            // A leading '#' throws and falls back to the default. The mask keeps 24 bits:
            // "1FFAA00" gives 0xFFAA00 and "-1" gives 0xFFFFFF. Values above 7FFFFFFF overflow
            // parseInt and fall back.
            return Integer.parseInt(hex.trim(), 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return DEFAULT_COLOR;
        }
    }
}
