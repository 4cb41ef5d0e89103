package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Awards faction points earned by time spent in a raid, one point per minute.
 */
public final class FactionRaidContribution {
    private FactionRaidContribution() {}

    /** Award {@code minutes} faction points to the player's faction (no-op if none selected). */
    public static void award(ServerPlayer player, long minutes) {
        if (minutes <= 0) return;
        // Logged before the faction check, so raid time reaches the contribution board even for
        // players with no faction.
        RaidRoundManager.addActivity(player, "time", minutes);
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        if (faction == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // The "time" source skips the contract bonus but still gets the map multiplier.
        FactionPoints.add(server, faction, minutes, player, "time");
        FactionLeaderBanners.update(server); // a big add can flip the lead
        // Reports the raw minutes, not the scaled amount actually added. The true flag shows the
        // message on the action bar.
        player.sendSystemMessage(Component.literal(
                "Contributed " + minutes + " point" + (minutes == 1 ? "" : "s") + " to "
                        + faction.displayName() + " for your raid."), true);
    }
}
