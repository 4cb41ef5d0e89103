package com.renrito.exfilcraft.extraction;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.pet.CompanionRecovery;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadHome;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Tracks players in the middle of an extraction cast and players descending through a tunnel.
 * Per-tick updates happen in {@link #tick(MinecraftServer)}.
 */
public final class ExtractionManager {

    private ExtractionManager() {}

    /**
     * warmedHome is null when begin() ran without a server, and that null is what gets released.
     */
    private record State(long startTick, UUID warmedHome) {}

    private static final Map<UUID, State> ACTIVE = new HashMap<>();

    /** Players descending through a tunnel, keyed by UUID, mapped to their tunnel anchor. */
    private static final Map<UUID, BlockPos> DESCENDING = new HashMap<>();

    /** Begins the cast countdown. */
    public static void begin(ServerPlayer player) {
        long now = player.level().getGameTime();
        // Warm the home the player will return to; the deploy origin is peeked, not consumed.
        MinecraftServer server = player.level().getServer();
        UUID warmedHome = null;
        if (server != null) {
            // Only peeked, so a cancelled cast keeps the deploy origin. complete() consumes it.
            warmedHome = RaidManager.peekDeployFrom(player);
            HomeDimensionManager.prewarmHomeSpawn(server, warmedHome);
        }
        ACTIVE.put(player.getUUID(), new State(now, warmedHome));
        player.sendSystemMessage(Component.literal("Extraction started..."), true);
    }

    public static boolean isExtracting(UUID uuid) {
        return ACTIVE.containsKey(uuid);
    }

    /** Effective cast time: the CAST_TIME_TICKS rule minus the worn trait's saved ticks. */
    private static int castTimeFor(ServerPlayer player) {
        int base = ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS);
        // Clamped at 0. For example, base 100 and 120 saved gives 0, so the cast completes on the
        // next tick.
        return Math.max(0, base - com.renrito.exfilcraft.schematic.roll.RolledTrait.wornExtractionTicksSaved(player));
    }

    public static void tick(MinecraftServer server) {
        // Drop tunnel descents of players who are no longer online.
        if (!DESCENDING.isEmpty()) {
            // Runs before the ACTIVE early return, so offline descents are pruned even when nobody
            // is casting.
            DESCENDING.keySet().removeIf(u -> server.getPlayerList().getPlayer(u) == null);
        }

        if (ACTIVE.isEmpty()) return;
        // Every path that removes an entry releases the home warm exactly once.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            State st = entry.getValue();
            if (player == null) {
                HomeDimensionManager.releaseHomeWarm(server, st.warmedHome());
                return true; // disconnected
            }
            if (!(player.level().getBlockState(player.blockPosition()).getBlock()
                    instanceof ExtractionPortalBlock)) {
                player.sendSystemMessage(Component.literal("Extraction cancelled. You left the portal."), true);
                HomeDimensionManager.releaseHomeWarm(server, st.warmedHome());
                return true;
            }
            // Recomputed each tick, so swapping the worn trait mid-cast changes the remaining
            // time.
            int castTime = castTimeFor(player);
            long elapsed = player.level().getGameTime() - st.startTick();
            if (elapsed >= castTime) {
                // Released after complete(), so the home stays warm through the teleport.
                complete(player, st);
                HomeDimensionManager.releaseHomeWarm(server, st.warmedHome());
                return true;
            }
            // Remaining seconds, rounded up
            long remaining = (castTime - elapsed + 19L) / 20L;
            player.sendSystemMessage(Component.literal("Extracting… " + remaining + "s"), true);
            return false;
        });
    }

    // ----------------------------------------------------------------------
    // Tunnel extraction
    // ----------------------------------------------------------------------

    /**
     * Records that {@code player} is descending through the tunnel at {@code anchor} and sends the
     * flavor message. Returns {@code false} if they're already mid-descent.
     */
    public static boolean beginTunnelDescent(ServerPlayer player, BlockPos anchor) {
        // The first anchor wins. A second call leaves it unchanged and sends no message.
        if (DESCENDING.putIfAbsent(player.getUUID(), anchor) != null) return false;
        player.sendSystemMessage(Component.literal("Extracted. Enjoy the ride."), true);
        return true;
    }

    /** The tunnel-descent anchor of this player, or {@code null}. */
    public static BlockPos tunnelDescent(UUID uuid) {
        return DESCENDING.get(uuid);
    }

    public static boolean isDescendingTunnel(UUID uuid) {
        return DESCENDING.containsKey(uuid);
    }

    public static void clearTunnelDescent(UUID uuid) {
        DESCENDING.remove(uuid);
    }

    /**
     * Consumes one {@link ModItems#TUNNEL_KEY} from the player's inventory (first matching stack)
     * and grants the tunnel-rat advancement. Returns {@code false} if they carry none.
     */
    public static boolean consumeTunnelKey(ServerPlayer player) {
        net.minecraft.world.item.Item key =
            ModItems.TUNNEL_KEY.get();
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Scans slots in index order and takes one item from the first matching stack only.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack stack = inv.getItem(i);
            if (stack.is(key)) {
                stack.shrink(1);
                // Granted only after a key was actually removed.
                com.renrito.exfilcraft.advancement.Achievements.grant(player, "exfiltration/tunnel_rat");
                return true;
            }
        }
        return false;
    }

    /** Extracts the player immediately, without a cast, and sends them home with their companions. */
    public static void extractNow(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server nothing happens, including the awards.
        if (server == null) return;

        // Same award block as the surface complete(): tunnel extraction is a full extraction.
        awardExtraction(player);

        DESCENDING.remove(player.getUUID());
        // Consumes the origin. The same UUID is released at the end of this method.
        UUID homeUuid = RaidManager.consumeDeployFrom(player);
        // Raid level captured before the home teleport.
        ServerLevel leftRaid = player.level() instanceof ServerLevel l ? l : null;
        java.util.List<PetTravel.Companion> pets = PetTravel.gather(player);
        java.util.List<PlotVillagerEntity> residents =
            com.renrito.exfilcraft.squad.ResidentDeploy.gather(player);
        // Consumed before the faction award, which receives these minutes.
        long minutes = RaidManager.consumeRaidMinutes(player);
        com.renrito.exfilcraft.item.Contract.clear(player);
        com.renrito.exfilcraft.quest.QuestManager.onExtract(player);
        com.renrito.exfilcraft.raid.PrisonerRescue.onPlayerExtract(player);
        com.renrito.exfilcraft.faction.FactionRaidContribution.award(player, minutes);
        // Fall distance and velocity are cleared both before and after the teleport so the
        // descent's motion is not carried home.
        player.resetFallDistance();
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        SquadHome.teleportToHome(player, homeUuid);
        player.resetFallDistance();
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        PetTravel.deliver(player, pets);
        com.renrito.exfilcraft.squad.ResidentDeploy.deliver(player, residents);
        finishCompanions(server, leftRaid, player.getUUID());
        HomeDimensionManager.releaseHomeWarm(server, homeUuid);
        RaidRoundManager.finish(player, false);
        player.sendSystemMessage(Component.literal("Tunnel extraction complete. You made it home."), true);
    }

    /**
     * Grants the extraction advancements for the raid the player is leaving. Shared by the surface
     * complete() and the tunnel extraction.
     */
    private static void awardExtraction(ServerPlayer player) {
        // Outside a server level no advancement is granted.
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel raid)) return;
        // Current mapId (null = not a known raid).
        String mapId = RaidManager.raidMapIdOf(raid.dimension());
        if (mapId != null) {
            com.renrito.exfilcraft.advancement.Achievements.grant(
                player, "exfiltration/exfiltrated");
            // The map's content (mapId fallback) rides on the advancement.
            com.renrito.exfilcraft.raid.RaidMap extractedMap =
                com.renrito.exfilcraft.raid.RaidMapRegistry.get(mapId).orElse(null);
            com.renrito.exfilcraft.advancement.Achievements.grant(
                player, "exfiltration/nowhere_left_to_run",
                extractedMap == null ? mapId : extractedMap.content());
            // Depends on the raid phase at the moment of extraction.
            if (com.renrito.exfilcraft.raid.RaidData.get(raid).phase()
                    == com.renrito.exfilcraft.raid.RaidPhase.SUFFOCATION) {
                com.renrito.exfilcraft.advancement.Achievements.grant(
                    player, "exfiltration/cutting_it_fine");
            }
        }
    }

    /**
     * Companion handoff after the player has arrived home: marks the owner's companions in the
     * raid level as owed and queues any stranded ones for recovery.
     */
    private static void finishCompanions(@Nullable MinecraftServer server,
                                         @Nullable ServerLevel src, UUID owner) {
        // Either null means no companion handling at all.
        if (server == null) return;
        if (src == null) return;
        CompanionTracker.markOwed(src, owner);
        int queued = CompanionRecovery.queueStranded(src, owner,
            CompanionRecovery.Reason.EXTRACTED);
        // Logs only when at least one companion was queued.
        if (queued > 0) {
            com.renrito.exfilcraft.ExfilCraft.LOGGER.info(
                "{} extracted with {} follower(s) in unloaded chunks; fetching them out",
                owner, queued);
        }
    }

    private static void complete(ServerPlayer player, State st) {
        // Awarded before the teleport, because it reads the raid from player.level().
        awardExtraction(player);
        // Raid level captured before the home teleport.
        ServerLevel leftRaid = player.level() instanceof ServerLevel l ? l : null;
        // Gather companions before the player leaves the raid level.
        java.util.List<PetTravel.Companion> pets = PetTravel.gather(player);
        java.util.List<PlotVillagerEntity> residents =
            com.renrito.exfilcraft.squad.ResidentDeploy.gather(player);
        // Capture the raid minutes accrued.
        long minutes = RaidManager.consumeRaidMinutes(player);
        com.renrito.exfilcraft.item.Contract.clear(player);
        com.renrito.exfilcraft.quest.QuestManager.onExtract(player);
        com.renrito.exfilcraft.raid.PrisonerRescue.onPlayerExtract(player);
        com.renrito.exfilcraft.faction.FactionRaidContribution.award(player, minutes);
        // The deploy origin is consumed only here on the surface path. begin() only peeked it.
        SquadHome.teleportToHome(player, RaidManager.consumeDeployFrom(player));
        PetTravel.deliver(player, pets);
        com.renrito.exfilcraft.squad.ResidentDeploy.deliver(player, residents);
        // The server is read after the teleport, while leftRaid still holds the raid level.
        finishCompanions(player.level().getServer(), leftRaid, player.getUUID());
        // Runs after companions and residents are delivered.
        RaidRoundManager.finish(player, false);
        player.sendSystemMessage(Component.literal("Extraction complete. You made it home."), true);
    }
}
