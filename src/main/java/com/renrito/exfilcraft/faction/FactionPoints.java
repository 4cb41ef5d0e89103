package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.raid.PhoenixRules;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Awards faction points (and keeps the contribution board + player metrics in sync). */
public final class FactionPoints {
    private FactionPoints() {}

    /** Award {@code amount} faction points to {@code faction} on behalf of {@code player}. */
    public static void add(MinecraftServer server, Faction faction, long amount, ServerPlayer player) {
        add(server, faction, amount, player, "other");
    }

    /**
     * Award faction points — with an explicit activity {@code source} for the round's contribution board.
     * In a raid, an active faction contract scales the points (except for "time"), and the map's
     * multiplier applies on top (except for "quest").
     */
    public static void add(MinecraftServer server, Faction faction, long amount, ServerPlayer player, String source) {
        // A null faction or a non-positive amount is dropped before any scaling.
        if (faction == null || amount <= 0) return;

        // The contract bonus is applied and rounded first, then the integer map multiplier.
        // Example: 10 points × 1.5 contract = 15, then × 3 map = 45.
        amount = applyContractBonus(player, source, amount);
        amount = applyMapMultiplier(player, source, amount);

        FactionScoreData.get(server).addScore(faction, amount);

        // Without a player only the faction score changes. Donations, metrics and the contribution
        // board are skipped.
        if (player != null) {
            FactionDonationData.get(server).addDonation(player.getUUID(), amount, faction.id());
            ModAttachments.getMetrics(player).addFactionContrib(amount);
            RaidRoundManager.addFaction(player, source, amount);
        }
    }

    /**
     * Map value tier: points are scaled by the map's {@link PhoenixRules#multiplier}.
     * Stacks with {@link #applyContractBonus}. Quest turn-ins skip it.
     */
    private static long applyMapMultiplier(ServerPlayer player, String source, long amount) {
        if (player == null) return amount;
        if ("quest".equals(source)) return amount;
        int mult = PhoenixRules.multiplier(player.level());
        // A multiplier of 1 or less, including 0 or negative, leaves the amount unchanged.
        return mult <= 1 ? amount : amount * mult;
    }

    /**
     * In a raid, if the player has an active faction contract, scale the faction points.
     * Time is always face value.
     */
    private static long applyContractBonus(ServerPlayer player, String source, long amount) {
        if (player == null) return amount;
        if ("time".equals(source)) return amount;
        // The contract bonus applies only while the player stands in a raid level.
        if (!(player.level() instanceof ServerLevel level) || !ModDimensions.isRaidLevel(level.dimension())) return amount;
        Contract c = Contract.active(player);
        if (c == null || !c.isFaction()) return amount;
        // Rounds to the nearest whole point. A multiplier below 1 can round a small amount down to
        // 0, and the score store ignores that.
        return Math.round(amount * c.gainMultiplier());
    }
}
