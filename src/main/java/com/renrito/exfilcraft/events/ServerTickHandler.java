package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.afk.AfkAutoAway;
import com.renrito.exfilcraft.afk.AfkBroadcast;
import com.renrito.exfilcraft.afk.AfkEffectSync;
import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.HostileRespawn;
import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.SoulBurn;
import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.extraction.DeepDarkChannel;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.faction.FactionSeason;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.hatch.MiniHatchManager;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.pet.CompanionRecovery;
import com.renrito.exfilcraft.pet.MiniPairing;
import com.renrito.exfilcraft.quest.QuestExpiry;
import com.renrito.exfilcraft.quest.QuestIndicators;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.BoxPregen;
import com.renrito.exfilcraft.raid.DeferredWork;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.TemplateWriteBack;
import com.renrito.exfilcraft.raid.UrnPursuit;
import com.renrito.exfilcraft.shop.DailyQuests;
import com.renrito.exfilcraft.squad.ResidentLeash;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.squad.SquadReadyCheck;
import com.renrito.exfilcraft.villager.ResidentRequests;
import com.renrito.exfilcraft.wanted.WantedManager;
import com.renrito.exfilcraft.wanted.WantedTracking;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Per-tick server hooks. Pre measures the wall-clock gap between tick starts to arm lag-spike
 * immunity. Post drives every subsystem in a fixed order, and part of the work runs only once
 * every 20 ticks.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ServerTickHandler {

    /**
     * System time at the start of the previous server tick, or -1 before the
     * first one. The gap between two consecutive starts is that tick's interval.
     */
    private static long lastTickNanos = -1L;

    /**
     * Arms immunity when the interval ending at this tick's start reaches the configured
     * threshold. The immunity runs until the current tick count plus the grace period.
     */
    @SubscribeEvent
    public static void onServerTickPre(ServerTickEvent.Pre event) {
        // While disabled, lastTickNanos is not updated. After re-enabling, the first gap spans the
        // disabled time, unless it is dropped by the 60 s cap below.
        if (!ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.get()) {
            return;
        }

        // nanoTime is monotonic, so it suits interval measurement, unlike currentTimeMillis.
        long now = System.nanoTime();
        long prev = lastTickNanos;
        // Stored before any filtering, so a discarded interval still starts the next one.
        lastTickNanos = now;
        // The first tick has no previous start, so there is nothing to measure.
        if (prev < 0) {
            return;
        }
        // Integer division truncates. For example, 1,999,999 ns counts as 1 ms.
        long elapsedMs = (now - prev) / 1_000_000L;

        // Negative gaps and gaps over a minute are ignored rather than treated as spikes.
        if (elapsedMs < 0 || elapsedMs > 60_000) {
            return;
        }

        long thresholdMs = ExfilCraftConfig.LAG_SPIKE_THRESHOLD_MS.get();
        if (elapsedMs >= thresholdMs) {
            // Converted at 20 ticks per second. For example, 5 seconds gives immunity until
            // tickCount + 100.
            int graceTicks = ExfilCraftConfig.LAG_SPIKE_GRACE_SECONDS.get() * 20;
            LagSpikeProtectionHandler.armImmunity(event.getServer().getTickCount() + graceTicks);
        }
    }

    /**
     * Calls run in this order every tick. Only the block under the modulo check is throttled.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ExtractionManager.tick(event.getServer());
        DeepDarkChannel.tick(event.getServer());
        CompanionRecovery.tick(event.getServer());
        RaidManager.tick(event.getServer());
        // Finish any raid windows whose reset is pending.
        RaidManager.tickPendingResets(event.getServer());
        // Same, for pending home resets.
        HomeDimensionManager.tickPendingHomeResets(event.getServer());
        RaidManager.tickPendingDeploys(event.getServer());
        // Keep residents leashed to their map.
        ResidentLeash.tick(event.getServer());
        // Run queued deferred work.
        DeferredWork.tick(event.getServer());
        // Box-pregen heartbeat.
        BoxPregen.tick();
        // Write back raid templates queued for saving.
        TemplateWriteBack.tick(event.getServer());
        LobbyManager.tick(event.getServer());
        MiniHatchManager.tick(event.getServer());
        MiniPairing.tick(event.getServer());
        SquadManager.tick(event.getServer());
        FriendManager.tick(event.getServer());
        SquadReadyCheck.tick(event.getServer());
        AuctionManager.tick(event.getServer());
        WantedManager.tick(event.getServer());
        WantedTracking.tickTraces(event.getServer());
        SoulBurn.tick(event.getServer());
        UrnPursuit.tick(event.getServer());
        TargetStands.tick(event.getServer());
        // True on ticks 0, 20, 40 and so on. That is once a second at 20 TPS.
        if (event.getServer().getTickCount() % 20 == 0) {
            SquadManager.pushRosters(event.getServer());
            // Same cadence: push resident counts to squad members.
            SquadManager.pushResidentCounts(event.getServer());
            AfkBroadcast.sync(event.getServer());
            // Sync effects of AFK players.
            AfkEffectSync.sync(event.getServer());
            // Faction collectible bounty: push each player their bounty state.
            pushBountyState(event.getServer());
            // Make sure the daily-quest pool is registered.
            DailyQuests.ensureRegistered(event.getServer());
            // Re-evaluate auto and location quests and sync daily quests for
            // each player.
            for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
                QuestManager.recheckAuto(p);
                QuestManager.tickLocation(p);
                DailyQuests.sync(p);
                // Keep carried faction collectibles up to date.
                com.renrito.exfilcraft.faction.FactionCollectibles.healCarriedStacks(p);
            }
            // Sync held Wanted Contracts and expire any that can no longer be
            // collected on.
            pushWantedContractInfo(event.getServer());
            com.renrito.exfilcraft.weather.SandstormManager.tick(event.getServer());
        }
        // From here on, everything runs every tick again.
        QuestIndicators.tick(event.getServer());
        QuestExpiry.tick(event.getServer());
        // Faction season heartbeat.
        FactionSeason.tick(event.getServer());
        TraderController.tick(event.getServer());
        HostileRespawn.tick(event.getServer());
        ResidentRequests.tick(event.getServer());
        MissingMerchant.tick(event.getServer());
        PlotBoundaryHandler.tickConfine(event.getServer());
        LocationTitleHandler.tick(event.getServer());
        AfkAutoAway.tick(event.getServer());
    }

    /**
     * Push each player the faction collectible bounty state: the current window,
     * the reset countdown, the grace period, their faction's wanted items and
     * how many bountied items they carry.
     */
    private static void pushBountyState(net.minecraft.server.MinecraftServer server) {
        // With bounties disabled, no BountyStatePayload is sent at all.
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) {
            return;
        }
        com.renrito.exfilcraft.faction.FactionBountyData bounty =
                com.renrito.exfilcraft.faction.FactionBountyData.get(server);
        long now = server.overworld().getGameTime();
        long graceTicks = com.renrito.exfilcraft.faction.FactionCollectibles.graceTicks();
        // Truncates partial seconds. For example, 1210 ticks gives 60 s.
        int graceSeconds = (int) (graceTicks / 20L);
        int graceRemaining = (int) (bounty.graceRemainingTicks(now, graceTicks) / 20L);
        // Seconds until the overworld raid resets, or -1 when unavailable.
        int secondsUntilReset = -1;
        // Stays -1 if the overworld raid level is not loaded or no "overworld" map is registered.
        net.minecraft.server.level.ServerLevel ow = server.getLevel(
                com.renrito.exfilcraft.registry.ModDimensions.raidLevelKey("overworld"));
        if (ow != null) {
            var maybeMap = com.renrito.exfilcraft.raid.RaidMapRegistry.get("overworld");
            if (maybeMap.isPresent()) {
                // remain goes negative once elapsed passes the duration, so it is clamped to 0.
                // For example, 59 ticks gives 2 s.
                int remain = maybeMap.get().durationTicks() - com.renrito.exfilcraft.raid.RaidData.get(ow).elapsedTicks();
                secondsUntilReset = Math.max(0, remain / 20);
            }
        }

        for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Bounties are per faction, so each player gets their own faction's items.
            com.renrito.exfilcraft.faction.Faction faction =
                    com.renrito.exfilcraft.faction.Faction.byId(
                            com.renrito.exfilcraft.registry.ModAttachments.get(p).faction);
            // A player with no faction gets an empty item id, an empty previous id and an empty
            // description.
            com.renrito.exfilcraft.faction.FactionCollectible want =
                    faction != null ? bounty.forFaction(faction) : null;
            String itemId = want != null ? want.id() : "";
            // The previous bounty item stays listed while it is still bountied.
            com.renrito.exfilcraft.faction.FactionCollectible prev =
                    faction != null ? bounty.previousFor(faction) : null;
            // Compared by reference. The previous item is listed only if it differs from the
            // current one and still counts as bountied at this game time.
            String prevItemId = (prev != null && prev != want
                    && bounty.isBountiedFor(faction, prev, now, graceTicks))
                    ? prev.id() : "";
            // Counted for every player, including those without a faction.
            int held = com.renrito.exfilcraft.faction.FactionCollectibles.countBountied(p, bounty, now);
            // Only the first sentence of the bounty note is sent.
            String description = want != null
                    ? firstSentence(com.renrito.exfilcraft.faction.FactionOfficialDialogue
                        .bountyNote(faction, want))
                    : "";
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                    new com.renrito.exfilcraft.network.BountyStatePayload(
                            bounty.windowId(), secondsUntilReset,
                            graceSeconds, graceRemaining, itemId, prevItemId, held, description));
        }
    }

    /** Sync each player's held Wanted Contracts; expire any that are settled or no longer bind. */
    private static void pushWantedContractInfo(
            net.minecraft.server.MinecraftServer server) {
        if (!WantedManager.enabled()) return;
        for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Keyed by target, in slot order. Several contracts on the same target give one entry.
            java.util.LinkedHashMap<java.util.UUID, com.renrito.exfilcraft.network.WantedContractInfoPayload.Entry> entries = new java.util.LinkedHashMap<>();
            net.minecraft.world.entity.player.Inventory inv = p.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                net.minecraft.world.item.ItemStack stack = inv.getItem(i);
                // Stacks with no contract info are skipped.
                var info = com.renrito.exfilcraft.wanted.WantedContract.infoOf(stack);
                if (info == null) continue;
                // Settled: the target has no wanted level left and no head trace out.
                boolean settled = WantedManager.levelOf(server, info.target()) <= 0
                        && WantedManager.headTrace(server, info.target()) == null;
                // Every held copy is checked and expired, even when its target already has an
                // entry.
                if (settled || !WantedManager.contractBinds(server, info)) {
                    // Nothing left to collect on: expire the contract.
                    com.renrito.exfilcraft.wanted.WantedContract.expire(stack);
                    continue;
                }
                if (!entries.containsKey(info.target())) {
                    int level = WantedManager.trackingLevelOf(server, info.target());
                    boolean loose = WantedManager.headTrace(server, info.target()) != null;
                    // Bit 1 means the target is online, and bit 2 means a head trace is out. For
                    // example, an online target with a trace gives 3.
                    int flags = (server.getPlayerList().getPlayer(info.target()) != null ? 1 : 0)
                            | (loose ? 2 : 0);
                    entries.put(info.target(), new com.renrito.exfilcraft.network.WantedContractInfoPayload.Entry(
                            info.target(), WantedManager.nameOf(server, info.target()),
                            level, WantedManager.reward(level), flags,
                            WantedManager.raidLocationOf(server, info.target())));
                }
            }
            // Players holding no live contracts receive no payload.
            if (entries.isEmpty()) continue;
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                    new com.renrito.exfilcraft.network.WantedContractInfoPayload(
                            new java.util.ArrayList<>(entries.values())));
        }
    }

    /**
     * Returns text up to and including the first '.', trimmed. With no dot it returns the whole
     * string trimmed, and null or empty gives "". For example, "Bring it. Now." gives "Bring it."
     */
    private static String firstSentence(String s) {
        if (s == null || s.isEmpty()) return "";
        int dot = s.indexOf('.');
        return dot < 0 ? s.trim() : s.substring(0, dot + 1).trim();
    }
}
