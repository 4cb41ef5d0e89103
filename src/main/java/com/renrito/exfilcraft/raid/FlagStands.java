package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.CapeTiers;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.faction.FactionSeasonObjective;
import com.renrito.exfilcraft.faction.FactionSeasonProgress;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Places, builds and rewards the faction flag stands of the overworld raid. */
public final class FlagStands {
    /**
     * Upper bound; fewer stands are stored if PlacementPicker.place returns fewer spots.
     */
    private static final int COUNT = 8;
    private static final int MIN_GAP = 100;
    /**
     * Padding passed to RaidClaims.bunkers when building the avoid list.
     */
    private static final int BUNKER_CLEARANCE = 12;
    private static final int AVOID_RADIUS = 14;
    /**
     * Used as the placement footprint, the demand-build size and the chunk-loading radius of the
     * end-of-raid tally.
     */
    private static final int EXTENT = 6;
    private static final int POI_COLOR = 0xFFFFC83D;
    /** Bottles o' Enchanting paid per reward share of a still-standing planted banner. */
    public static final int BOTTLES_PER_STAND = 2;

    /** Faction points paid per reward share of a still-standing planted banner. */
    public static final int POINTS_PER_STAND = 10;

    // Build order base for the flag stands' demand builds.
    private static final int ORDER_BASE = 4_000_000;

    private FlagStands() {
    }

    private static boolean isOverworld(ServerLevel raid) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        return map != null && map.overworldContent();
    }

    /**
     * Picks up to {@value #COUNT} flat, dry spots around the raid origin and builds a flag stand on each.
     * Does nothing outside overworld raids or when stands already exist.
     */
    public static void generate(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        // Makes generate idempotent once any stand exists.
        if (!data.flagStands().isEmpty()) return;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Clamped so a map size of 0 or 1 still gives a half-extent of 1.
        int half = Math.max(1, map.mapSize() / 2);
        int[] o = RaidManager.originForPublic(data, map);
        List<PlacementPicker.Avoid> avoid = avoidList(data);
        List<FlagStand> out = new ArrayList<>();
        for (BlockPos p : PlacementPicker.place(raid, o[0], o[1], half, COUNT, MIN_GAP, avoid,
                EXTENT, RaidManager.flatDryValidator(raid))) {
            // Re-resolves the surface at the picked column so the stand sits on the ground.
            BlockPos c = RaidManager.surfacePos(raid, p.getX(), p.getZ(), 0);
            StructureGeometry.buildFlagStand(raid, c);
            out.add(new FlagStand(c.getX(), c.getY(), c.getZ(), true));
            avoid.add(new PlacementPicker.Avoid(c.getX(), c.getZ(), AVOID_RADIUS));
        }
        data.setFlagStands(out);
        ExfilCraft.LOGGER.info("Placed {} faction flag stands for the overworld raid", out.size());
    }

    /** Placement only (no blocks): mirrors {@link #generate}'s picking using {@code finder}, but stores the positions as unbuilt. Overworld raids only. */
    public static void plan(ServerLevel raid, RaidData data, PlacementPicker.SurfaceFinder finder) {
        // Unlike generate, this overwrites any stands already stored.
        if (!isOverworld(raid)) return;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        int half = Math.max(1, map.mapSize() / 2);
        int[] o = RaidManager.originForPublic(data, map);
        List<PlacementPicker.Avoid> avoid = avoidList(data);
        List<FlagStand> out = new ArrayList<>();
        for (BlockPos p : PlacementPicker.place(raid, o[0], o[1], half, COUNT, MIN_GAP, avoid, finder,
                EXTENT, RaidManager.flatDryValidator(raid))) {
            // The picker's Y is stored as-is. buildOne resolves the surface again before building
            // an unbuilt stand.
            out.add(new FlagStand(p.getX(), p.getY(), p.getZ(), false));
            avoid.add(new PlacementPicker.Avoid(p.getX(), p.getZ(), AVOID_RADIUS));
        }
        data.setFlagStands(out);
    }

    /** Registers each flag stand as its own demand build, keyed on the stand's tile. Overworld raids only. */
    public static void submitRebuild(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        for (int i = 0; i < data.flagStands().size(); i++) {
            // A copy of i is captured because the lambda needs an effectively final index.
            int idx = i;
            FlagStand f = data.flagStands().get(i);
            DemandBuilds.register(raid, data, "structure", f.x(), f.z(), EXTENT, EXTENT, ORDER_BASE + i,
                    () -> buildOne(raid, data, idx));
        }
    }

    /** Build a single flag stand (resolving the surface first if it was never built) and mark it {@code built}. */
    private static void buildOne(ServerLevel raid, RaidData data, int idx) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        List<FlagStand> out = new ArrayList<>(data.flagStands());
        // The stand list may have been replaced since registration; an index past its end builds
        // nothing.
        if (idx >= out.size()) return;
        FlagStand f = out.get(idx);
        // Built stands reuse their stored position; unbuilt ones resolve the surface first.
        BlockPos c = f.built() ? new BlockPos(f.x(), f.y(), f.z()) : surfaceOr(map, raid, f);
        StructureGeometry.buildFlagStand(raid, c);
        out.set(idx, new FlagStand(c.getX(), c.getY(), c.getZ(), true));
        data.setFlagStands(out);
    }

    /** Builds every flag stand at once and marks each one {@code built}. Overworld raids only. */
    public static void rebuild(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        List<FlagStand> out = new ArrayList<>(data.flagStands());
        for (int i = 0; i < out.size(); i++) {
            FlagStand f = out.get(i);
            BlockPos c = f.built() ? new BlockPos(f.x(), f.y(), f.z()) : surfaceOr(map, raid, f);
            StructureGeometry.buildFlagStand(raid, c);
            out.set(i, new FlagStand(c.getX(), c.getY(), c.getZ(), true));
            // Stored after every stand, so the data always reflects the stands built so far.
            data.setFlagStands(out);
        }
    }

    /** Resolve a stand's column surface; falls back to the stored position when there is no map or no surface. */
    private static BlockPos surfaceOr(RaidMap map, ServerLevel raid, FlagStand f) {
        BlockPos s = map != null ? RaidManager.litterColumnSurface(map, raid, f.x(), f.z()) : null;
        return s != null ? s : new BlockPos(f.x(), f.y(), f.z());
    }

    /** Whether {@code pos} is exactly the apex (banner spot) of a flag stand. */
    public static boolean isFlagStandApex(RaidData data, BlockPos pos) {
        for (FlagStand f : data.flagStands()) {
            if (pos.getX() == f.x() && pos.getZ() == f.z() && pos.getY() == f.y() + 3) return true;
        }
        return false;
    }

    /** Whether {@code pos} is the block directly under a built flag stand's apex. */
    public static boolean isFlagStandApexSupport(RaidData data, BlockPos pos) {
        for (FlagStand f : data.flagStands()) {
            // Two above the base, and only for stands marked built.
            if (f.built() && pos.getX() == f.x() && pos.getZ() == f.z() && pos.getY() == f.y() + 3 - 1) return true;
        }
        return false;
    }

    /** Record the player who planted a banner at {@code apex}. No-op when {@code apex} is not a flag stand's apex. */
    public static void recordPlanter(RaidData data, BlockPos apex, ServerPlayer player) {
        for (FlagStand f : data.flagStands()) {
            if (apex.getX() == f.x() && apex.getZ() == f.z() && apex.getY() == f.y() + 3) {
                // tallyAndAward looks the planter up by Long.toString of this same key. A later
                // planter overwrites an earlier one.
                data.putFlagPlanter(RaidData.bunkerKey(f.x(), f.z()), player.getUUID().toString());
                return;
            }
        }
    }

    /** Appends every flag stand as a "Flag Stand" POI, relative to the given origin. */
    public static void appendPois(RaidData data, int ox, int oz, List<RaidSnapshotPayload.PoiView> out) {
        for (FlagStand f : data.flagStands())
            out.add(new RaidSnapshotPayload.PoiView(f.x() - ox, f.z() - oz, f.y(), "Flag Stand", POI_COLOR));
    }

    // ===================== End-of-raid reward =====================

    /**
     * End-of-raid flag tally: credits each faction one point of the season flag-stand objective per stand
     * still flying its banner, and - only while {@code flagReward.enabled} - records the per-planter
     * bottle/points reward and tells online planters. The faction is read off the live banner.
     */
    public static void tallyAndAward(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        // The season objective is credited regardless of the reward toggle; only the planter reward is gated.
        boolean payPlanters = ExfilCraftConfig.FLAG_REWARD_ENABLED.get();
        // With the reward off, every balance still owed on this level is wiped.
        if (!payPlanters) data.setFlagRewardOwed(Map.of());
        Map<String, String> planters = data.flagPlanters();
        Map<String, Integer> owed = new HashMap<>();
        Map<String, Integer> heldStands = new HashMap<>();
        Map<Faction, Integer> ground = new HashMap<>();
        int paidStands = 0;
        for (FlagStand f : data.flagStands()) {
            // Load the chunks around the stand, then read the banner on its apex.
            int r = EXTENT;
            // Loads every chunk touched by the stand's footprint. The shift floors negative
            // values; for example, x=-3 and r=6 covers chunks -1 and 0.
            for (int cx = (f.x() - r) >> 4; cx <= (f.x() + r) >> 4; cx++)
                for (int cz = (f.z() - r) >> 4; cz <= (f.z() + r) >> 4; cz++)
                    raid.getChunk(cx, cz);
            BlockPos c = new BlockPos(f.x(), f.y(), f.z());
            BlockPos centreApex = c.offset(0, 3, 0);
            if (!(raid.getBlockEntity(centreApex) instanceof BannerBlockEntity be)) continue;
            // The faction comes from the banner flying now, not from the player who planted it.
            Faction flying = FactionBanners.factionOf(be);
            if (flying == null) continue;
            ground.merge(flying, 1, Integer::sum);
            if (!payPlanters) continue; // reward off: only the season credit counts
            String uuid = planters.get(Long.toString(RaidData.bunkerKey(f.x(), f.z())));
            if (uuid == null) continue; // no recorded planter, nobody to pay
            owed.merge(uuid, sharesFor(FactionBanners.tierOf(be)), Integer::sum);
            heldStands.merge(uuid, 1, Integer::sum);
            paidStands++;
        }
        // Season credit is granted even when planters are not paid.
        ground.forEach((faction, stands) ->
                FactionSeasonProgress.add(raid.getServer(), faction, FactionSeasonObjective.FLAG_STANDS, stands));
        if (!payPlanters) return;
        // This raid's shares are added to what each planter is still owed from earlier raids.
        owed.forEach(data::addFlagRewardOwed);
        ExfilCraft.LOGGER.info("Flag stands: {} still-standing banner(s) across {} planter(s) -> per-planter reward", paidStands, owed.size());
        notifyPlanters(raid.getServer(), owed, heldStands);
    }

    /**
     * Reward shares for a still-standing banner of the given tier: 2 to the power of the tier, with the
     * tier clamped to 0..{@code CapeTiers.count()}.
     */
    public static int sharesFor(int tier) {
        // For example, tier 0 gives 1 share and tier 3 gives 8. Negative tiers count as 0.
        int t = Math.max(0, Math.min(tier, CapeTiers.count()));
        return 1 << t;
    }

    /** Tells each online planter in {@code owed} (keyed by UUID string) how many stands they held and what they can collect. */
    private static void notifyPlanters(MinecraftServer server, Map<String, Integer> owed, Map<String, Integer> held) {
        if (server == null) return;
        for (Map.Entry<String, Integer> e : owed.entrySet()) {
            int shares = e.getValue();
            // heldStands is filled alongside owed in tallyAndAward, so the fallback only matters
            // for other callers.
            int stands = held.getOrDefault(e.getKey(), shares);
            if (shares <= 0) continue;
            ServerPlayer player;
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed string.
                player = server.getPlayerList().getPlayer(UUID.fromString(e.getKey()));
            } catch (IllegalArgumentException bad) {
                continue; // skip a malformed key
            }
            if (player == null) continue; // offline: the reward stays owed
            // For example, 4 shares gives 8 bottles and 40 points.
            int bottles = shares * BOTTLES_PER_STAND;
            int points = shares * POINTS_PER_STAND;
            player.sendSystemMessage(Component.literal("You held " + stands + (stands == 1 ? " flag stand" : " flag stands") + " to the end of the raid! Visit the Faction Officer at the Outpost to collect your " + bottles + " Bottles o' Enchanting and " + points + " faction points."));
        }
    }

    /** The raid data of every loaded overworld raid level. */
    private static List<RaidData> rewardLevels(MinecraftServer server) {
        List<RaidData> out = new ArrayList<>();
        for (RaidMap m : RaidMapRegistry.all()) {
            if (!m.overworldContent()) continue;
            // Only levels that are currently loaded are included.
            ServerLevel lvl = server.getLevel(ModDimensions.raidLevelKey(m.id()));
            if (lvl != null) out.add(RaidData.get(lvl));
        }
        return out;
    }

    /**
     * Total reward shares the player is owed across all overworld raid levels; collected with
     * {@link #collectReward}. Returns 0 while the flag reward is disabled.
     */
    public static int pendingReward(ServerPlayer player) {
        // Balances may still exist while the reward is off, but they read as 0 and so cannot be
        // collected.
        if (!ExfilCraftConfig.FLAG_REWARD_ENABLED.get()) return 0;
        MinecraftServer server = player.level().getServer();
        if (server == null) return 0;
        String uuid = player.getUUID().toString();
        int total = 0;
        for (RaidData data : rewardLevels(server))
            total += data.flagRewardOwed(uuid);
        return total;
    }

    /**
     * Pays out the player's owed reward: clears the balance on every level, gives the bottles and credits
     * the faction points. Returns the shares paid, or 0 when nothing was owed.
     */
    public static int collectReward(ServerPlayer player) {
        int stands = pendingReward(player);
        if (stands <= 0) return 0;
        MinecraftServer server = player.level().getServer();
        if (server == null) return 0;
        // Clear the player's owed entry on every level.
        String uuid = player.getUUID().toString();
        // Balances are cleared before the items are given.
        for (RaidData data : rewardLevels(server))
            data.clearFlagRewardOwed(uuid);
        // Give the bottles in stacks of at most 64.
        int remaining = stands * BOTTLES_PER_STAND;
        while (remaining > 0) {
            int n = Math.min(64, remaining);
            ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Items.EXPERIENCE_BOTTLE, n));
            remaining -= n;
        }
        // Faction points go to the player's current faction.
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        // Multiplied as a long so a large share count cannot overflow int.
        FactionPoints.add(server, faction, (long) stands * POINTS_PER_STAND, player);
        return stands;
    }

    /** Areas flag stands must keep clear of: bunkers (with clearance) and placed schematics. */
    private static List<PlacementPicker.Avoid> avoidList(RaidData data) {
        // A fresh mutable list, because callers append to it.
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        avoid.addAll(RaidClaims.bunkers(data, BUNKER_CLEARANCE));
        avoid.addAll(WorldSchematics.schematicAvoids(data));
        return avoid;
    }
}
