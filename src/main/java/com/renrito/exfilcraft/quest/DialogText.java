package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeader;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fills the {@code {token}}s in authored dialog and quest text for one player:
 * <ul>
 *   <li>{@code {player}} — the player's name;</li>
 *   <li>{@code {faction}} — the player's faction, or "your faction" when they have none;</li>
 *   <li>{@code {leading_faction}} — the faction leading the race, or "nobody" on a tie.</li>
 * </ul>
 * Unknown tokens are left as written.
 */
public final class DialogText {

    private DialogText() {}

    /** {@code text} with its tokens filled for {@code player}; null reads as empty. */
    public static String resolve(String text, ServerPlayer player, MinecraftServer server) {
        if (text == null || text.isEmpty()) return text == null ? "" : text;
        // Plain lines skip the lookups below.
        if (text.indexOf('{') < 0) return text;
        String out = text;
        if (player != null) {
            out = out.replace("{player}", player.getGameProfile().name());
            if (out.contains("{faction}")) {
                Faction own = Faction.byId(ModAttachments.get(player).faction);
                out = out.replace("{faction}", own != null ? own.displayName() : "your faction");
            }
        }
        if (out.contains("{leading_faction}")) {
            Faction leader = FactionLeader.current(server);
            out = out.replace("{leading_faction}", leader != null ? leader.displayName() : "nobody");
        }
        return out;
    }
}
