package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.MotherCacheBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/**
 * The overworld raid's center objective: once every boss bunker is cleared or
 * defeated, the center portal lights and a locked center cache is placed. The
 * Mother's death unlocks the cache and opens or queues the Deep Dark.
 *
 * <p>Everything here no-ops while {@link ExfilCraftConfig#CENTER_REWARD_ENABLED}
 * is off (except unlocking) or outside the overworld raid map.</p>
 */
public final class CenterObjective {

    private CenterObjective() {}

    /** Announced when a locked center cache is placed. */
    private static final Component ANNOUNCE = Component.literal(
            "The final bunker has fallen. Something stirs at the center of the map. Go and see what you have awoken.");

    /**
     * A bunker was cleared: if every boss bunker is now down, run the
     * all-defeated handling as a fresh clear.
     */
    public static void onBunkerCleared(ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return;
        if (!isOverworldRaid(raid)) return;
        // Passes true: this is a fresh clear, so the grace counter and the Deep Dark may be set.
        if (allBossesDefeated(data)) onAllBossesDefeated(raid, data, true);
    }

    /**
     * Entering the overworld raid: prepare the center arena, relight the portal
     * if the bunkers are already down, and restore or re-register the center cache.
     */
    public static void onDeploy(ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return;
        if (!isOverworldRaid(raid)) return;
        // Prepare the center arena and its spiders, and relight the portal if the bunkers are down.
        {
            final int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
            // Arena work is deferred. The origin is read once and captured by each task.
            com.renrito.exfilcraft.raid.DeferredWork.submit(raid, () -> CenterArena.prepareIfNeeded(raid, c[0], c[1]));
            com.renrito.exfilcraft.raid.DeferredWork.submit(raid, () -> CenterArena.spawnNestSpiders(raid, c[0], c[1]));
            if (allBossesDefeated(data)) {
                com.renrito.exfilcraft.raid.DeferredWork.submit(raid, () -> CenterArena.setPortal(raid, c[0], c[1], true));
            }
        }
        final BlockPos existing = findCenterChest(raid, data);
        if (existing != null) {
            // A cache is already there: re-register it, and unlock it if the Mother has already fallen.
            RaidManager.setCenterChest(raid, existing);
            // Re-entry after the Mother died: a cache found in the world is unlocked again.
            if (data.centerMotherDefeated() && raid.getBlockEntity(existing) instanceof MotherCacheBlockEntity be) {
                be.setEligible(true);
            }
            return;
        }
        // No cache yet: place it once every boss bunker is down.
        if (allBossesDefeated(data)) onAllBossesDefeated(raid, data, false);
    }

    /**
     * True when every catalogued bunker is either cleared or defeated. Requires at
     * least one catalogued bunker.
     */
    public static boolean allBossesDefeated(RaidData data) {
        final List<Bunker> bunkers = data.bunkers();
        int bossBunkers = 0;
        for (int i = 0; i < bunkers.size(); i++) {
            final Bunker b = bunkers.get(i);
            bossBunkers++;
            // A bunker is down if its centre key is in the cleared set or its index is marked
            // defeated.
            if (!data.isBunkerCleared(RaidData.bunkerKey(b.centerX(), b.centerZ()))
                    && !data.isDefeatedBunker(i)) {
                return false;
            }
        }
        // An empty bunker list returns false, so a map without bunkers never lights the portal.
        return bossBunkers > 0;
    }

    /**
     * Value written to the grace counter on a fresh clear and on the Mother's death.
     */
    private static final int CENTER_GRACE_RAIDS = 1;

    /**
     * Light the center portal; on the first fresh clear, set the grace counter and
     * open or queue the Deep Dark; place the locked cache while the Mother is alive;
     * and mark every defeated bunker cleared.
     *
     * @param showAnnounce whether this is a fresh clear rather than an entry re-sync.
     */
    public static void onAllBossesDefeated(ServerLevel raid, RaidData data, boolean showAnnounce) {
        // Only a fresh clear with the counter at 0 counts as new. Later calls leave the counter
        // and the Deep Dark alone.
        final boolean newClear = showAnnounce && data.centerGraceRaids() == 0;
        if (newClear) {
            data.setCenterGraceRaids(CENTER_GRACE_RAIDS);
        }
        final boolean motherDefeated = data.centerMotherDefeated();
        final int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
        // The portal is lit on every call, including re-syncs on entry.
        CenterArena.setPortal(raid, c[0], c[1], true);
        if (newClear) {
            final MinecraftServer srv = raid.getServer();
            if (srv != null) RaidManager.openOrQueueDeepDark(srv, raid, data, false);
        }
        // Place the locked cache while the Mother is still alive.
        if (!motherDefeated) {
            // Placed locked. An existing cache is kept and stays locked.
            spawnCenterChest(raid, data, false);
        }
        // Copies defeated bunkers into the cleared set by centre key, so later checks also pass
        // through isBunkerCleared.
        for (int i = 0; i < data.bunkers().size(); i++) {
            final Bunker b = data.bunkers().get(i);
            if (data.isDefeatedBunker(i)) {
                data.addClearedBunker(RaidData.bunkerKey(b.centerX(), b.centerZ()));
            }
        }
    }

    /**
     * Spawn the Mother once a non-spectating player in the raid comes within the
     * configured ambush radius of the center cache spot, while every boss bunker is
     * down and the Mother hasn't been defeated.
     */
    public static void tickAmbush(ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return;
        if (!isOverworldRaid(raid)) return;
        if (data.centerMotherDefeated()) return;
        if (raid.players().isEmpty()) return;
        if (!allBossesDefeated(data)) return;
        final int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
        final BlockPos chest = CenterArena.chestSpot(raid, c[0], c[1]);
        final double radius = ExfilCraftConfig.CENTER_MOTHER_AMBUSH_RADIUS.get();
        // Squared distances avoid a square root: radius 16 compares against 256.
        final double r2 = radius * radius;
        boolean near = false;
        for (ServerPlayer p : raid.players()) {
            // Only players actually in this level and not spectating can trigger the ambush.
            if (p.level() != raid || p.isSpectator()) continue;
            // +0.5 measures from the block's centre, not its corner.
            if (p.distanceToSqr(chest.getX() + 0.5, chest.getY() + 0.5, chest.getZ() + 0.5) <= r2) {
                near = true;
                break;
            }
        }
        if (!near) return;
        CenterArena.spawnMother(raid, c[0], c[1]);
    }

    public static boolean isPortalActive(ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get() || !isOverworldRaid(raid)) return false;
        // Derived from bunker state each time, not stored.
        return allBossesDefeated(data);
    }

    private static final Component UNLOCK_ANNOUNCE =
            Component.literal("The Mother has fallen. The cache at the center is open.");

    /**
     * Spawn (or re-register) the center reward cache. An existing cache is kept and
     * unlocked if {@code eligible}; otherwise a new cache is placed at the arena's
     * chest spot with the given eligibility, and a locked one is announced.
     */
    private static void spawnCenterChest(ServerLevel raid, RaidData data, boolean eligible) {
        final BlockPos existing = findCenterChest(raid, data);
        if (existing != null) {
            RaidManager.setCenterChest(raid, existing);
            if (eligible && raid.getBlockEntity(existing) instanceof MotherCacheBlockEntity be) be.setEligible(true);
            return;
        }
        final int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
        final BlockPos target = CenterArena.chestSpot(raid, c[0], c[1]);
        // Clear two blocks of headroom above the cache.
        raid.setBlockAndUpdate(target.above(2), Blocks.AIR.defaultBlockState());
        raid.setBlockAndUpdate(target.above(), Blocks.AIR.defaultBlockState());
        raid.setBlockAndUpdate(target, ModBlocks.MOTHER_CACHE.get().defaultBlockState());
        // Without the block entity nothing is registered and no announcement is sent. Only a
        // warning is logged.
        if (raid.getBlockEntity(target) instanceof MotherCacheBlockEntity chest) {
            chest.setEligible(eligible);
            RaidManager.setCenterChest(raid, target);
            ExfilCraft.LOGGER.info("Center reward chest placed ({}) at {} ({})",
                    eligible ? "unlocked" : "locked", target, raid.dimension().identifier());
            if (!eligible) {
                for (ServerPlayer p : raid.players()) {
                    if (p.level() == raid) p.sendSystemMessage(ANNOUNCE, false);
                }
            }
        } else {
            ExfilCraft.LOGGER.warn(
                    "Center reward: block entity missing at {}", target);
        }
    }

    /** Scan the column at the chest spot, from one block above down to four below, for the cache. */
    @javax.annotation.Nullable
    private static BlockPos findCenterChest(ServerLevel raid, RaidData data) {
        final int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
        final BlockPos rim = CenterArena.chestSpot(raid, c[0], c[1]);
        final int top = rim.getY();
        // Six heights, top first: a spot at y 70 scans 71 down to 66 and returns the highest
        // match.
        for (int y = top + 1; y >= top - 4; y--) {
            BlockPos p = new BlockPos(rim.getX(), y, rim.getZ());
            if (raid.getBlockState(p).is(ModBlocks.MOTHER_CACHE.get())) return p;
        }
        return null;
    }

    /**
     * The Mother is down: unlock the center reward cache, latch
     * {@link RaidData#setCenterMotherDefeated}, set the grace counter, open or queue
     * the Deep Dark and announce it. Does nothing if the cache is missing or already
     * unlocked.
     */
    public static void unlockCenterChest(ServerLevel raid) {
        if (!isOverworldRaid(raid)) return;
        final RaidData data = RaidData.get(raid);
        final BlockPos chestPos = findCenterChest(raid, data);
        if (chestPos == null) { return; }
        if (raid.getBlockEntity(chestPos) instanceof MotherCacheBlockEntity chest) {
            // Returns before touching data, so a repeat call never resets the grace counter or
            // reopens the Deep Dark.
            if (chest.isEligible()) return; // already unlocked
            chest.setEligible(true);
            // Latched here, so a later deploy re-unlocks the cache and skips placing a locked one.
            data.setCenterMotherDefeated(true);
            data.setCenterGraceRaids(CENTER_GRACE_RAIDS);
            final MinecraftServer srv = raid.getServer();
            if (srv != null) RaidManager.openOrQueueDeepDark(srv, raid, data, true);
            ExfilCraft.LOGGER.info(
                    "Center reward chest UNLOCKED at {} ({})", chestPos, raid.dimension().identifier());
            for (ServerPlayer p : raid.players()) {
                if (p.level() == raid) p.sendSystemMessage(UNLOCK_ANNOUNCE, false);
            }
        }
    }

    /**
     * Keep-out zone around the map origin for placement (the center reserve radius plus
     * the bunker radius), or {@code null} when the center reward is off, the map isn't the
     * overworld raid, or no reserve is configured.
     */
    @Nullable
    public static PlacementPicker.Avoid reserveAvoidFor(ServerLevel level, int originX, int originZ) {
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return null;
        final RaidMap map = RaidManager.mapForLevelPublic(level);
        // Only the overworld raid dimension type reserves the centre.
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return null;
        final int reserve = ExfilCraftConfig.CENTER_RESERVE_RADIUS.get();
        if (reserve <= 0) return null;
        final int margin = ExfilCraftConfig.BUNKER_RADIUS.get();
        // Keep-out radius is reserve plus bunker radius: 32 + 39 gives 71.
        return new PlacementPicker.Avoid(originX, originZ, reserve + margin);
    }

    private static boolean isOverworldRaid(ServerLevel raid) {
        final RaidMap map = RaidManager.mapForLevelPublic(raid);
        return map != null && map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
    }
}
