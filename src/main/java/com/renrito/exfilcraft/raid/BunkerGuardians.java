/*
 * Spawns, tracks and re-finds the guard pillagers and boss groups of bunkers in a raid level. Each
 * tick, tick walks the level's bunker list, prunes dead or departed mobs from a per-bunker Track
 * kept in static STATE, and re-adopts tagged mobs already in the world. Once a player stands
 * inside a bunker that is not cleared, defeated or guarded, it spawns a pillager ring, and a boss
 * group for bunkers without a grid layout. Flags in RaidData stop repeat spawns, while the Track
 * lets onBossDeath tell when a bunker's whole boss group has fallen. Boss types come from tier
 * entries in BunkerBossTier.LOADER, with a vindicator as fallback.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.json.BunkerBossTier;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class BunkerGuardians {

    private BunkerGuardians() {}

    /**
     * In-memory handles for one bunker: live holds every guard and boss spawned or adopted, and
     * bossGroup holds the boss subset that onBossDeath checks.
     */
    private static final class Track {
        final List<Entity> live = new ArrayList<>();
        final List<Entity> bossGroup = new ArrayList<>();
    }

    /**
     * Keyed by dimension id, then by the bunker's index in RaidData.bunkers(), so a Track is
     * matched to a bunker by list position. The maps are concurrent, but the lists inside a Track
     * are plain ArrayLists.
     */
    private static final Map<String, Map<Integer, Track>> STATE = new ConcurrentHashMap<>();

    public static final String GUARD_TAG = "exfilcraft_guardian";

    private static final String BOSS_TAG = "exfilcraft_boss";

    public static void tick(ServerLevel raid, RaidData data) {
        List<Bunker> bunkers = data.bunkers();
        if (bunkers.isEmpty()) return;
        String dimKey = raid.dimension().identifier().toString();
        Map<Integer, Track> perBunker = STATE.computeIfAbsent(dimKey, k -> new ConcurrentHashMap<>());

        for (int i = 0; i < bunkers.size(); i++) {
            Bunker s = bunkers.get(i);
            Track t = perBunker.computeIfAbsent(i, k -> new Track());

            // Pruning runs before the cleared and defeated checks, so a mob that died or changed
            // level stops counting for every bunker.
            t.live.removeIf(e -> !e.isAlive() || e.level() != raid);
            t.bossGroup.removeIf(e -> !e.isAlive() || e.level() != raid);

            long key = RaidData.bunkerKey(s.centerX(), s.centerZ());
            if (data.isBunkerCleared(key)) continue;
            if (data.isDefeatedBunker(i)) continue;

            // An empty Track may still have tagged mobs in the world, for example after a reload.
            // Adopting them before the guarded check lets onBossDeath find a reloaded boss.
            if (t.live.isEmpty()) adoptExisting(raid, s, t);

            if (data.isBunkerGuarded(key)) continue;

            if (DemandBuilds.isPending(raid, s.centerX(), s.centerZ())) continue;

            if (!playerInside(raid, s)) continue;

            spawnRing(raid, s, t);
            // Grid bunkers get only the ring in this pass; spawnBossFor can stage their boss.
            if (!ZoneStructures.hasGridBunker(raid, s)) {
                if (!data.isBunkerBossStaged(key)) {
                    // The staged flag is set only if at least one boss mob was added, so a failed
                    // spawn is retried on a later tick.
                    int before = t.bossGroup.size();
                    spawnBoss(raid, s, t);
                    if (t.bossGroup.size() > before) data.addBossStagedBunker(key);
                }
            }
            // The guarded flag needs a live non-boss guard, so if the ring spawned nothing, the
            // next tick with a player inside tries again.
            if (t.live.stream().anyMatch(e -> !isBunkerBoss(e))) data.addGuardedBunker(key);
        }
    }

    /**
     * Returns the bunker index when dead was tracked and every other member of its boss group is
     * dead or gone. Example: a group of three with one already dead returns -1 on the second death
     * and the index on the third. An untracked entity gives -1.
     */
    public static int onBossDeath(ServerLevel raid, Entity dead) {
        Map<Integer, Track> perBunker = STATE.get(raid.dimension().identifier().toString());
        if (perBunker == null) return -1;
        for (Map.Entry<Integer, Track> e : perBunker.entrySet()) {
            Track t = e.getValue();
            if (!t.bossGroup.remove(dead)) continue;
            boolean allDead = t.bossGroup.stream().allMatch(en -> !en.isAlive() || en.level() != raid);
            return allDead ? e.getKey() : -1;
        }
        return -1;
    }

    public static boolean isBunkerBoss(Entity e) {
        return e != null && e.entityTags().contains(BOSS_TAG);
    }

    /**
     * The hex bunker key is unique to the bunker's center and is stored on the entity, which lets
     * adoptExisting re-find the guards later.
     */
    private static String bunkerTag(Bunker s) {
        return "exfilcraft_sg_" + Long.toHexString(RaidData.bunkerKey(s.centerX(), s.centerZ()));
    }

    private static void addGuardian(Track t, Mob m, Bunker s, boolean boss) {
        m.addTag(GUARD_TAG);
        m.addTag(bunkerTag(s));
        if (boss) m.addTag(BOSS_TAG);
        t.live.add(m);
        if (boss) {
            t.bossGroup.add(m);
            BossKills.markBoss(m,
                    BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath());
        }
    }

    /**
     * The box spans the whole build height over the bunker square. The +1 on the maximum corner
     * takes in the full block at center + r.
     */
    private static boolean adoptExisting(ServerLevel raid, Bunker s, Track t) {
        String tag = bunkerTag(s);
        int r = s.radius();
        AABB area = new AABB(s.centerX() - r, raid.getMinY(), s.centerZ() - r,
                s.centerX() + r + 1, raid.getMinY() + raid.getHeight(), s.centerZ() + r + 1);
        List<Mob> found = raid.getEntitiesOfClass(Mob.class, area, m ->
                m.isAlive() && m.entityTags().contains(tag));
        if (found.isEmpty()) return false;
        for (Mob m : found) {
            if (!t.live.contains(m)) t.live.add(m);
            if (m.entityTags().contains(BOSS_TAG) && !t.bossGroup.contains(m)) t.bossGroup.add(m);
        }
        return true;
    }

    private static boolean playerInside(ServerLevel raid, Bunker s) {
        for (ServerPlayer p : raid.getServer().getPlayerList().getPlayers()) {
            if (p.level() != raid) continue;
            if (s.contains(p.getX(), p.getZ())) return true;
        }
        return false;
    }

    /**
     * Only the first bunker containing at is considered. Returns true only when a boss is newly
     * staged, and false for cleared, defeated or already staged bunkers. No player-inside check is
     * made here.
     */
    public static boolean spawnBossFor(ServerLevel raid, BlockPos at) {
        if (!ModDimensions.isRaidLevel(raid.dimension())) return false;
        RaidData data = RaidData.get(raid);
        List<Bunker> bunkers = data.bunkers();
        for (int i = 0; i < bunkers.size(); i++) {
            Bunker s = bunkers.get(i);
            if (!s.contains(at.getX(), at.getZ())) continue;
            long key = RaidData.bunkerKey(s.centerX(), s.centerZ());
            if (data.isBunkerCleared(key) || data.isDefeatedBunker(i)) return false;
            if (data.isBunkerBossStaged(key)) return false;
            Track t = STATE.computeIfAbsent(raid.dimension().identifier().toString(),
                    k -> new ConcurrentHashMap<>()).computeIfAbsent(i, k -> new Track());
            int before = t.bossGroup.size();
            spawnBoss(raid, s, t);
            if (t.bossGroup.size() > before) {
                data.addBossStagedBunker(key);
                return true;
            }
            return false;
        }
        return false;
    }

    private static void spawnRing(ServerLevel raid, Bunker s, Track t) {
        // Ring size is the config patrol size plus 2 for each tier above 1. Example: config 4 at
        // tier 3 gives 4 + 4 = 8 pillagers; tiers 0 and 1 add nothing.
        int radius = StructureGeometry.bunkerInteriorHalf(s.tier()) + 4;
        for (var pm : PillagerTower.spawnRingPillagers(raid, new BlockPos(s.centerX(), 0, s.centerZ()), radius,
                ExfilCraftConfig.PILLAGER_PATROL_SIZE.get() + Math.max(0, s.tier() - 1) * 2,
                bunkerFootprint(raid, s))) addGuardian(t, pm, s, false);
    }

    private static void spawnBoss(ServerLevel raid, Bunker s, Track t) {
        List<EntityType<?>> group = bossGroupFor(s.tier());
        int radius = StructureGeometry.bunkerInteriorHalf(s.tier()) + 4;
        BlockPos inside;

        // Grid bunkers use the authored boss room floor. The chunk is loaded first so the spawn
        // lands in a loaded chunk.
        if (ZoneStructures.hasGridBunker(raid, s)) {
            inside = BunkerRooms.bossRoomFloor(raid, s);
            raid.getChunk(inside.getX() >> 4, inside.getZ() >> 4);
        } else {
            inside = bossFloorAtCenter(raid, s.centerX(), s.centerZ(), s.y());
        }

        if (inside != null) {
            for (EntityType<?> type : group) {
                Mob m = spawnMob(raid, type, inside);
                // Only mobs that actually spawned are tethered and tagged, so bossGroup growth
                // tells callers whether staging worked.
                if (m != null) { BossTether.hold(m); addGuardian(t, m, s, true); }
            }
        } else {
            // No usable floor: spread the group in a ring around the bunker.
            for (int n = 0; n < group.size(); n++) {
                // Members are spaced evenly on a circle. Example: four bosses at radius 10 land at
                // offsets (10,0), (0,10), (-10,0) and (0,-10).
                double ang = 2.0 * Math.PI * n / Math.max(1, group.size());
                int x = s.centerX() + (int) Math.round(Math.cos(ang) * radius);
                int z = s.centerZ() + (int) Math.round(Math.sin(ang) * radius);
                BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
                Mob m = spawnMob(raid, group.get(n), at);
                if (m != null) { BossTether.hold(m); addGuardian(t, m, s, true); }
            }
        }
    }

    /**
     * Prefers the authored surface room box. Otherwise it builds a square of outer half-width
     * around the bunker column, one block tall at the world's minimum Y, and passes it to the ring
     * spawner.
     */
    @Nullable
    private static BoundingBox bunkerFootprint(ServerLevel raid, Bunker s) {
        BoundingBox authored = BunkerRooms.surfaceRoomBox(raid, s);
        if (authored != null) return authored;
        BlockPos col = ZoneStructures.hasGridBunker(raid, s)
                ? BunkerRooms.surfaceBunkerColumn(BunkerRooms.anchor(raid, s), s.tier())
                : new BlockPos(s.centerX(), 0, s.centerZ());
        int h = StructureGeometry.bunkerOuterHalf(s.tier());
        int y = raid.getMinY();
        return new BoundingBox(col.getX() - h, y, col.getZ() - h, col.getX() + h, y + 1, col.getZ() + h);
    }

    private static final int BUNKER_FLOOR_SCAN_R = 6;

    /**
     * In the nether raid type the floor search is pinned to the bunker's y. Rings grow by
     * Chebyshev distance: r = 0 checks the center, r = 1 the eight cells around it, and so on up
     * to 13 by 13 columns. The first roofed floor wins. Otherwise the first open floor in scan
     * order is used, or null if none is found.
     */
    private static BlockPos bossFloorAtCenter(ServerLevel raid, int cx, int cz, int anchorY) {
        boolean anchored = RaidManager.mapForLevelPublic(raid).dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE);
        BlockPos open = null;

        // Scan square rings outward; prefer a roofed floor, else the first open one.
        for (int r = 0; r <= BUNKER_FLOOR_SCAN_R; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos f = topInteriorFloor(raid, cx + dx, cz + dz, anchored ? anchorY : Integer.MIN_VALUE);
                    if (f == null) continue;
                    if (hasRoofAbove(raid, f)) return f;
                    if (open == null) open = f;
                }
            }
        }
        return open;
    }

    private static final int FLOOR_SCAN_DEPTH = 32;

    /**
     * A floor is a column spot with two air blocks and a fluid-free block below whose top face is
     * sturdy. With an anchor, feet heights from anchorY + 2 down to anchorY - 2 are tried; anchorY
     * 40 gives 42 to 38.
     */
    @Nullable private static BlockPos topInteriorFloor(ServerLevel raid, int x, int z, int anchorY) {
        raid.getChunk(x >> 4, z >> 4);
        int top, limit;
        if (anchorY != Integer.MIN_VALUE) {
            top = anchorY + 3;
            limit = anchorY - 2;
        } else {
            // The heightmap gives the first free y above the highest motion-blocking block.
            // Because the scan starts one below that, the exposed surface spot is never a
            // candidate. The depth limit keeps the scan at least one block above the world bottom.
            top = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            limit = Math.max(raid.getMinY() + 1, top - FLOOR_SCAN_DEPTH);
        }
        for (int y = top - 1; y >= limit; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            if (!raid.getBlockState(feet).isAir() || !raid.getBlockState(feet.above()).isAir()) continue;
            BlockPos below = feet.below();
            if (!raid.getFluidState(below).isEmpty()) continue;
            if (raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP)) return feet;
        }
        return null;
    }

    private static final int BUNKER_ROOF_SCAN = 24;

    /**
     * The scan starts at dy = 2 because the feet and head blocks are already known to be air. Any
     * non-air block up to 24 above counts as a roof.
     */
    private static boolean hasRoofAbove(ServerLevel raid, BlockPos feet) {
        for (int dy = 2; dy <= BUNKER_ROOF_SCAN; dy++) {
            if (!raid.getBlockState(feet.above(dy)).isAir()) return true;
        }
        return false;
    }

    private static List<EntityType<?>> bossGroupFor(int tier) {
        return bossGroupFromJson(tier);
    }

    /**
     * An exact tier match wins; with duplicate tiers the last one iterated wins. A tier below the
     * lowest entry takes the lowest entry; any other miss, including gaps between entries, takes
     * the highest. Example: with entries 1, 2 and 5, tier 3 gives 5 and tier 0 gives 1. With no
     * entries, a single vindicator is used.
     */
    private static List<EntityType<?>> bossGroupFromJson(int tier) {
        Collection<BunkerBossTier> entries = BunkerBossTier.LOADER.values().values();
        BunkerBossTier match = null, lowest = null, highest = null;
        for (BunkerBossTier e : entries) {
            if (e.tier() == tier) match = e;
            if (lowest == null || e.tier() < lowest.tier()) lowest = e;
            if (highest == null || e.tier() > highest.tier()) highest = e;
        }
        BunkerBossTier chosen = match != null ? match
                : lowest != null ? (tier < lowest.tier() ? lowest : highest)
                : null;
        if (chosen == null) return List.of(EntityTypes.VINDICATOR);
        return resolveGroup(chosen.entities());
    }

    /**
     * Tokens are kept in order when they name a registered entity type; null or empty ones are
     * skipped. If nothing resolves, the group falls back to a single vindicator.
     */
    private static List<EntityType<?>> resolveGroup(List<String> tokens) {
        List<EntityType<?>> out = new ArrayList<>();
        for (String tok : tokens) {
            if (tok == null || tok.isEmpty()) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(tok)).orElse(null);
            if (type != null) out.add(type);
        }
        if (out.isEmpty()) out.add(EntityTypes.VINDICATOR);
        return out;
    }

    /**
     * Returns null for types that are not Mobs. Positioning, finalizeSpawn and the tuning all run
     * before the mob is added to the level, and boat boarding runs only after.
     */
    private static Mob spawnMob(ServerLevel raid, EntityType<?> type, BlockPos at) {
        Entity e = type.create(raid, EntitySpawnReason.EVENT);
        if (!(e instanceof Mob mob)) return null;
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, raid.getRandom().nextFloat() * 360f, 0f);
        mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
        RaidMobTuning.applyNightStrength(mob, raid);
        RaidMobTuning.applyNetherPillagerGear(mob, raid);
        RaidMobTuning.applyPillagerWeapon(mob, raid);
        raid.addFreshEntityWithPassengers(mob);
        PillagerBoats.boardOrRelocate(raid, mob, at);
        return mob;
    }
}
