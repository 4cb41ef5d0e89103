package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Matches a player against a dimension-name token list.
 *
 * <p>A token is any of (case-insensitive):
 * <ul>
 *   <li>{@code "home"} / {@code "lobby"} / {@code "raid"} — the dimension KIND;</li>
 *   <li>the current raid's map id or content, matched only inside a raid.</li>
 * </ul>
 * Empty/null list = no constraint (always matches).
 */
public final class QuestDims {
    private QuestDims() {}

    /** True when {@code player} is in at least one of {@code tokens}. */
    public static boolean matches(ServerPlayer player, List<String> tokens) {
        // A null or empty list places no constraint on the player.
        if (tokens == null || tokens.isEmpty()) return true;
        ResourceKey<Level> key = player.level().dimension();
        boolean isRaid = ModDimensions.isRaidLevel(key);
        // Resolve this raid's map once: its id and content both serve as
        // dimension labels.
        String mapId = null, mapContent = null;
        // The map is looked up only inside a raid. Elsewhere mapId and mapContent stay null, so
        // map tokens never match.
        if (isRaid && player.level() instanceof ServerLevel sl) {
            RaidMap map = RaidManager.mapForLevelPublic(sl);
            if (map != null) { mapId = map.id(); mapContent = map.content(); }
        }
        for (String raw : tokens) {
            // Only the token is lowercased; the map id and content are compared as stored.
            String tok = raw.toLowerCase(Locale.ROOT);
            // Tokens are OR-ed: the first one that matches is enough.
            if (switch (tok) {
                case "home"  -> ModDimensions.isHomeLevel(key);
                case "lobby" -> ModDimensions.isLobbyLevel(key);
                case "raid"  -> isRaid;
                // A map token narrows to THAT raid map, not any raid at all.
                default      -> isRaid && (tok.equals(mapId) || tok.equals(mapContent));
            }) return true;
        }
        return false;
    }
}
