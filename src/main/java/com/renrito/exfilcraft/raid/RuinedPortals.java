package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Ruined portal POIs for the overworld raid: placed a minimum gap apart, each built with a loot chest
 * and a guard patrol, and shown on the map once built.
 */
public final class RuinedPortals {
    private RuinedPortals() {
    }

    private static final ResourceKey<LootTable> PORTAL_LOOT = BuiltInLootTables.RUINED_PORTAL;
    /** Map icon color (opaque). */
    public static final int POI_COLOR = 0xFFDC2659;

    /** Minimum distance between two placed portals. */
    private static final int MIN_GAP = 48;
    /** Claimed footprint half-extents and vertical half-span around a portal. */
    public static final int CLAIM_HALF_X = 6;
    public static final int CLAIM_HALF_Z = 6;
    public static final int CLAIM_HEIGHT = 8;
    private static final int PATROL_RADIUS = 8;      // guards spawn in a ring of this radius
    /** Demand-build order base for portal structure requests. */
    private static final int ORDER_BASE = 500_000;
    private static final String GUARD_TAG = "exfilcraft_portal_guard";
    /** Persistent-data keys for a guard's home portal (by world position). */
    private static final String GUARD_PX = "exfilcraft:portalGuardX";
    private static final String GUARD_PZ = "exfilcraft:portalGuardZ";
    /** Home radius and leash distance for portal guards. */
    private static final int GUARD_LEASH = 16;

    /** Place the configured count, keeping every pair at least {@link #MIN_GAP} apart, each snapped to
     * the surface, built with its chest loot, spawned with a guard patrol, and marked built. */
    public static void generate(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        int count = ExfilCraftConfig.RUINED_PORTAL_COUNT.get();
        // A zero or negative count still clears the stored list, so no earlier portals remain.
        if (count <= 0) { data.setRuinedPortals(List.of()); return; }

        // Portals are picked within half the map size of the origin. A 512-wide map gives 256 each
        // way.
        int half = RaidMapRegistry.get("overworld").orElseThrow().mapSize() / 2;
        int[] o = origin(raid);
        List<PlacementPicker.Avoid> avoid = avoidList(data);
        List<RuinedPortal> out = new ArrayList<>();
        for (BlockPos p : PlacementPicker.place(raid, o[0], o[1], half, count,
                MIN_GAP, avoid, 0,
                RaidManager::surfacePos, 0, null, CLAIM_HALF_X)) {
            // Re-snapped to the surface at this x/z before building, and this Y is the one
            // recorded.
            BlockPos c = RaidManager.surfacePos(raid, p.getX(), p.getZ(), 0);
            BlockPos chest = StructureGeometry.buildRuinedPortal(raid, c, portalRng(raid, c));
            // The chest loot draws from the level's random, while the structure shape draws from
            // portalRng.
            RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), chest, PORTAL_LOOT);
            spawnPatrol(raid, c);
            out.add(new RuinedPortal(c.getX(), c.getY(), c.getZ(), true));
            // The claim is ±6 on x/z and ±8 vertically. A portal at y=70 claims 62..78.
            avoid.add(new PlacementPicker.Avoid(c.getX(), c.getZ(),
                    CLAIM_HALF_X, CLAIM_HALF_Z,
                    c.getY() - CLAIM_HEIGHT, c.getY() + CLAIM_HEIGHT));
        }
        data.setRuinedPortals(out);
        ExfilCraft.LOGGER.info("Placed {} ruined portals for the overworld raid", out.size());
    }

    /** Plan ruined portal coordinates without building them; they are stored as not built. */
    public static void plan(ServerLevel raid, RaidData data, PlacementPicker.SurfaceFinder finder) {
        if (!isOverworld(raid)) return;
        int count = ExfilCraftConfig.RUINED_PORTAL_COUNT.get();
        if (count <= 0) { data.setRuinedPortals(List.of()); return; }

        int half = RaidMapRegistry.get("overworld").orElseThrow().mapSize() / 2;
        int[] o = origin(raid);
        List<PlacementPicker.Avoid> avoid =
                avoidList(data);

        List<RuinedPortal> out = new ArrayList<>();
        for (BlockPos p : PlacementPicker.place(raid, o[0], o[1], half, count,
                MIN_GAP, avoid, 0,
                finder, 0, null, CLAIM_HALF_X)) {
            // Stored with the finder's Y and built=false, so appendPois shows no marker until it
            // is built.
            out.add(new RuinedPortal(p.getX(), p.getY(), p.getZ(), false));
            avoid.add(new PlacementPicker.Avoid(p.getX(), p.getZ(),
                    CLAIM_HALF_X,
                    CLAIM_HALF_Z,
                    p.getY() - CLAIM_HEIGHT,
                    p.getY() + CLAIM_HEIGHT));
        }
        data.setRuinedPortals(out);
    }

    /** Build all portals at their stored coordinates right away (see {@link #submitRebuild} for the
     * scheduled variant). */
    public static void rebuild(ServerLevel raid, RaidData data, boolean replayRecorded) {
        if (!isOverworld(raid)) return;
        RaidMap map = mapFor(raid).orElse(null);
        for (int i = 0; i < data.ruinedPortals().size(); i++) {
            // map may be null. buildOne then keeps the stored coordinates.
            buildOne(raid, data, map, i, replayRecorded);
        }
    }

    /** Submit pending ruined portal placement through the demand scheduler. */
    public static void submitRebuild(ServerLevel raid, RaidData data, boolean replayRecorded) {
        if (!isOverworld(raid)) return;
        RaidMap map = mapFor(raid).orElse(null);
        for (int i = 0; i < data.ruinedPortals().size(); i++) {
            final int idx = i;
            RuinedPortal rp = data.ruinedPortals().get(i);
            // Requests are ordered by list index: the third portal gets 500002. idx is captured
            // because the loop variable cannot be used in the lambda.
            DemandBuilds.register(raid, data, "structure", rp.x(), rp.z(),
                    CLAIM_HALF_X,
                    CLAIM_HALF_Z, ORDER_BASE + i,
                    () -> buildOne(raid, data, map, idx, replayRecorded));
        }
    }

    private static void buildOne(ServerLevel raid, RaidData data, RaidMap map, int idx,
            boolean replayRecorded) {
        List<RuinedPortal> cur = new ArrayList<>(data.ruinedPortals());
        // The build may run later from the scheduler, so the list can have shrunk since it was
        // registered; a stale index does nothing. The list is copied because it is replaced as a
        // whole.
        if (idx >= cur.size()) return;
        RuinedPortal rp = cur.get(idx);
        // With replayRecorded, or with no map, the recorded Y is used as is. Otherwise the portal
        // is re-snapped to the current column surface.
        BlockPos s = replayRecorded || map == null ? null
                : RaidManager.litterColumnSurface(map, raid, rp.x(), rp.z());
        BlockPos c = s != null ? s : new BlockPos(rp.x(), rp.y(), rp.z());
        BlockPos chest = StructureGeometry.buildRuinedPortal(raid, c, portalRng(raid, c));
        RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), chest, PORTAL_LOOT);
        spawnPatrol(raid, c);
        // Stores where the portal was actually built, including a re-snapped Y, so anchorY later
        // finds the same x/z as the guards' home keys.
        cur.set(idx, new RuinedPortal(c.getX(), c.getY(), c.getZ(), true));
        data.setRuinedPortals(cur);
    }

    /** Mark all stored ruined portals as not built, keeping their positions. */
    public static void markAllUnbuilt(RaidData data) {
        List<RuinedPortal> out = new ArrayList<>();
        for (RuinedPortal rp : data.ruinedPortals()) {
            // Positions stay the same, but no markers appear until the portals are rebuilt.
            out.add(rp.withBuilt(false));
        }
        data.setRuinedPortals(out);
    }

    /**
     * Spawns a ring of guards {@value #PATROL_RADIUS} blocks around the portal, tagged as portal guards
     * and given the portal's position so {@link #tick} can keep them near it.
     */
    private static void spawnPatrol(ServerLevel raid, BlockPos c) {
        for (Mob m : PillagerTower.spawnRingGuards(raid, c, PATROL_RADIUS,
                new EntityType<?>[] {
                        EntityTypes.ZOMBIFIED_PIGLIN, EntityTypes.ZOMBIFIED_PIGLIN,
                        EntityTypes.ZOMBIFIED_PIGLIN, EntityTypes.HOGLIN }, true)) {
            // The tag is how tick finds guards. The x/z keys tie each guard to its own portal.
            m.addTag(GUARD_TAG);
            // Home-anchor by the portal's world position.
            m.getPersistentData().putInt(GUARD_PX, c.getX());
            m.getPersistentData().putInt(GUARD_PZ, c.getZ());
            // Keep the current home but set its radius to the guard leash.
            m.setHomeTo(m.getHomePosition(), GUARD_LEASH);
        }
    }

    /**
     * Keep portal guards near their post. A guard with a live target may chase freely (its home is
     * cleared); otherwise it is re-anchored at its portal and walked back when it strays beyond
     * {@value #GUARD_LEASH} blocks.
     */
    public static void tick(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        for (Mob m : raid.getEntities(EntityTypeTest.forClass(Mob.class),
                e -> e.isAlive() && e.entityTags().contains(GUARD_TAG))) {
            // Guard's home portal by world position; skip guards without it.
            int px = m.getPersistentData().getIntOr(GUARD_PX, Integer.MIN_VALUE);
            int pz = m.getPersistentData().getIntOr(GUARD_PZ, Integer.MIN_VALUE);
            if (px == Integer.MIN_VALUE || pz == Integer.MIN_VALUE) continue;
            // When GuardLeash has handled the guard this tick, the target and home logic below is
            // skipped.
            if (m instanceof PathfinderMob pm
                    && GuardLeash.apply(pm, px, pz, GUARD_LEASH)) continue;

            LivingEntity t = m.getTarget();
            if (t != null && t.isAlive()) {
                // Engaged: drop the home so it can chase.
                if (m.hasHome()) m.clearHome();
                continue;
            }
            // Not fighting: make sure it's anchored at its portal, then walk it back if out of range.
            if (!m.hasHome() || m.getHomeRadius() != GUARD_LEASH) {
                // Matches the portal by exact x/z. If none matches, the guard's own current Y is
                // used.
                m.setHomeTo(new BlockPos(px, anchorY(data, px, pz, m.getBlockY()), pz), GUARD_LEASH);
            }
            // Measured from the block centre. A guard at x=116.5 with px=100 (dz=0) gives 256,
            // which is not greater than 16², so it stays put.
            double dx = m.getX() - (px + 0.5), dz = m.getZ() - (pz + 0.5);
            if (dx * dx + dz * dz > (double) GUARD_LEASH * GUARD_LEASH) {
                // Keeps the guard's own Y as the goal height and walks back at speed 1.0.
                m.getNavigation().moveTo(px + 0.5, m.getY(), pz + 0.5, 1.0);
            }
        }
    }

    /** The Y for guard re-anchoring — the recorded Y of the portal at x/z, else fallback. */
    private static int anchorY(RaidData data, int x, int z, int fallback) {
        for (RuinedPortal rp : data.ruinedPortals()) {
            if (rp.x() == x && rp.z() == z) return rp.y();
        }
        return fallback;
    }

    /** Add map markers for built ruined portals to the shared raid POI layer. */
    public static void appendPois(RaidData data, int ox, int oz, List<RaidSnapshotPayload.PoiView> out) {
        for (RuinedPortal rp : data.ruinedPortals()) {
            if (!rp.built()) continue;
            // Marker x/z are relative to the given origin. Y stays absolute.
            out.add(new RaidSnapshotPayload.PoiView(
                    rp.x() - ox, rp.z() - oz, rp.y(), "Ruined Portal", POI_COLOR));
        }
    }

    private static boolean isOverworld(ServerLevel raid) {
        // False when the dimension name maps to no registered raid map.
        return mapFor(raid).map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)).orElse(false);
    }

    private static RandomSource portalRng(ServerLevel raid, BlockPos base) {
        return RaidRng
                .forPos(raid, -7046029254386353131L, base.getX(), base.getZ());
    }

    private static List<PlacementPicker.Avoid> avoidList(RaidData data) {
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        for (WorldStructure ws : data.worldStructures()) {
            int half = WorldStructures.claimHalfExtent(ws.kindOrdinal(), ws.tier());
            avoid.add(new PlacementPicker.Avoid(ws.x(), ws.z(), half));
        }
        for (Stronghold sh : data.strongholds()) avoid.add(new PlacementPicker.Avoid(sh.portal().getX(), sh.portal().getZ(), 16));
        return avoid;
    }

    private static int[] origin(ServerLevel raid) {
        return RaidManager.effectiveOrigin(raid);
    }

    private static Optional<RaidMap> mapFor(ServerLevel raid) {
        // The map id is the path after the first slash. A path with no slash has no raid map.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return Optional.empty();
        return RaidMapRegistry.get(path.substring(slash + 1));
    }
}
