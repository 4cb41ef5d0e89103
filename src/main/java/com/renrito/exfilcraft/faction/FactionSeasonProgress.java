package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Routes objective progress into {@link FactionSeasonData} and fires the
 * completion broadcast once — on the transition into completion. Progress
 * delivered after the objective is already complete stays silent.
 */
public final class FactionSeasonProgress {

    private FactionSeasonProgress() {}

    /**
     * Add progress to an objective's single row (clamped at its target by
     * {@link FactionSeasonData#add}). Does nothing when the season feature is
     * disabled.
     *
     * @return true iff this add completed the objective (broadcast fired).
     */
    public static boolean add(MinecraftServer server, Faction faction,
                              FactionSeasonObjective objective, int n) {
        // With the feature disabled, no progress is recorded at all, not just no broadcast.
        if (server == null || faction == null || n <= 0) return false;
        if (!ExfilCraftConfig.FACTION_SEASON_ENABLED.get()) return false;
        FactionSeasonData data = FactionSeasonData.get(server);
        // data.add returns the amount counted, not whether it completed, so state is compared
        // before and after. Adds after completion are clamped to nothing and stay silent.
        boolean was = data.isObjectiveComplete(faction, objective);
        data.add(faction, objective, n);
        if (!was && data.isObjectiveComplete(faction, objective)) {
            announce(server, faction, objective);
            return true;
        }
        return false;
    }

    public static void announce(MinecraftServer server, Faction f,
                                FactionSeasonObjective objective) {
        if (server == null || f == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only online members are told. Offline members still have the completion stored and
            // can claim later.
            if (Faction.byId(ModAttachments.get(p).faction) != f) continue;
            p.sendSystemMessage(Component.literal("The " + f.displayName()
                + " have completed the season objective " + objective.displayName()
                + "! Claim your reward at the Faction Officer."));
        }
    }
}
