package com.renrito.exfilcraft.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

/**
 * Client-side rewrite of the chat shorthand {@code @PlayerName message ...} into the vanilla
 * whisper command {@code /msg PlayerName message ...}.
 *
 * <p>The token {@link #GLOBAL_TOKEN} is deliberately passed through untouched when no online
 * player has that name.
 */
public final class WhisperShorthand {

    /** Reserved shorthand token; passed through unchanged. */
    private static final String GLOBAL_TOKEN = "everyone";

    private WhisperShorthand() {}

    /** Characters allowed in a player name token. */
    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
            || (c >= '0' && c <= '9') || c == '_';
    }

    /**
     * If {@code message} is a well-formed {@code @PlayerName rest...} shorthand whose name is
     * currently online, send {@code /msg PlayerName rest} and return {@code true} (consumed — the
     * caller must NOT also send the raw text). Otherwise:
     * <ul>
     *   <li>not {@code @}-prefixed, no name token, or no connection: {@code false};</li>
     *   <li>token not followed by text (no message body to whisper): {@code false};</li>
     *   <li>token matches no online player: {@code true}, so nothing is sent at all — except for
     *       {@code @everyone}, which returns {@code false}.</li>
     * </ul>
     */
    public static boolean handle(Minecraft minecraft, String message) {
        // A lone "@" or any text not starting with "@" goes out as normal chat.
        if (minecraft == null || minecraft.player == null || message.length() < 2
                || message.charAt(0) != '@') {
            return false;
        }
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) return false;

        // @<NameToken> message-body — token is the leading run of name-chars up to the first space.
        int i = 1;
        while (i < message.length() && isNameChar(message.charAt(i))) i++;
        if (i == 1) return false;                       // "@ ..." / "@@..." — no name token
        // "@Steve hi" stops at index 6 with the token "Steve". "@Steve" with no body, or
        // "@Steve,hi", is sent unchanged as raw text.
        if (i >= message.length() || message.charAt(i) != ' ') return false;   // no message body
        String body = message.substring(i + 1).trim();
        // A body of only spaces, such as "@Steve   ", is not whispered and goes out as raw text.
        if (body.isEmpty()) return false;

        String token = message.substring(1, i);
        String target = resolveOnline(connection, token);
        // Returning true for an unknown name drops the text, so a mistyped whisper never goes out
        // as public chat. "@Everyone" passes through in any case.
        if (target == null) {
            // Token matches no online player: consume without sending anything. Only the
            // reserved @everyone token passes through.
            return !token.toLowerCase(Locale.ROOT).equals(GLOBAL_TOKEN);
        }

        // Uses the resolved exact-case name. sendCommand takes the command without its leading
        // slash.
        minecraft.player.connection.sendCommand("msg " + target + " " + body);
        return true;
    }

    /**
     * Resolve a typed (case-insensitive) token to the online player's exact name, so the
     * emitted {@code /msg} carries the real name case.
     * Prefers an exact-case match, then falls back to a case-insensitive one; {@code null} if the
     * player is not currently on the player list.
     */
    private static String resolveOnline(ClientPacketListener connection, String typed) {
        String ciMatch = null;
        // An exact-case match returns at once. Otherwise the first case-insensitive match in list
        // order is used.
        for (PlayerInfo pi : connection.getOnlinePlayers()) {
            String name = pi.getProfile().name();
            // Entries with no name are skipped, so they can never match.
            if (name == null || name.isEmpty()) continue;
            if (name.equals(typed)) return name;
            if (ciMatch == null && name.equalsIgnoreCase(typed)) ciMatch = name;
        }
        return ciMatch;
    }
}
