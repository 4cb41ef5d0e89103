package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.json.AirDropTier;
import com.renrito.exfilcraft.extraction.ExtractionFootprint;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Air drops for the Overworld raid. Each drop is scheduled at raid launch, flown in by a
 * courier Ghast along a straight line across the playable box, released as a falling crate
 * over its target column, filled with tiered loot once it lands, and guarded by pillagers
 * that spawn when a player first approaches.
 */
public final class AirDropManager {
    private AirDropManager() {}

    // ---- courier tuning ----
    /** Cruise speed, blocks per tick. */
    private static final double SPEED = 3.0;
    /** Courier safety timeout: despawn if it has not crossed in this many ticks. */
    private static final int FLIGHT_LIFETIME = 2400; // 2 min
    /** Landing watchdog: deliver a fallback crate if it has not landed in this many ticks. */
    private static final int LANDING_LIFETIME = 1200; // 60 s
    /** Guards ring around a landed airdrop. */
    private static final int AIR_DROP_GUARD_RADIUS = 6;
    /** A player within this horizontal distance triggers the guards. */
    private static final int GUARD_TRIGGER_RADIUS = 48;
    /** How far above the expected ground to search for the crate, and the fallback step.  */
    private static final int FALLBACK_STEP_UP = 4;
    /** Tag marking every air-drop entity so idle/reconcile sweeps can purge strays. */
    private static final String ENTITY_TAG = "exfilcraft_air_drop";
    /**
     * Chunk-loading ticket radii (portal tickets). The courier's current chunk is held while it
     * flies; the crate's landing column is held until the crate lands or the fallback runs.
     */
    private static final int COURIER_TICKET_RADIUS = 2;   // 5x5 held under the courier
    private static final int CRATE_TICKET_RADIUS = 3;     // 7x7: the crate's column


    private static void hold(ServerLevel raid, ChunkPos cp, int radius) {
        raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL, cp, radius);
    }

    /** Releases a ticket added at {@code radius}; null-safe and radius matched. */
    private static void release(ServerLevel raid, net.minecraft.world.level.ChunkPos cp, int radius) {
        if (cp != null) raid.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, cp, radius);
    }

    /**
     * The coordinates are floored before the shift so negative coordinates map to the right chunk.
     * For example, x = -0.5 floors to -1, which is chunk -1, not 0.
     */
    private static ChunkPos chunkOf(double x, double z) {
        return new ChunkPos(
                net.minecraft.util.Mth.floor(x) >> 4,
                net.minecraft.util.Mth.floor(z) >> 4);
    }

    /** An in-flight airdrop courier. Position is derived from tick count + the fixed line. */
    private static final class Flight {
        UUID ghastId;
        final double startX, startZ, alt, dirX, dirZ;
        final double startDist;   // distance from the line start to the target (where the crate is released)
        final double flightDist;  // total flight length
        final double targetX, targetZ;
        final int dropIndex, tierIndex;
        boolean dropped = false;
        int ticks = 0;
        /** Chunk the courier is currently force-loading; released when it moves on or finishes. */
        ChunkPos ticketChunk;

        Flight(UUID ghastId, double startX, double startZ, double alt, double dirX, double dirZ,
               double startDist, double flightDist, double targetX, double targetZ, int dropIndex, int tierIndex) {
            this.ghastId = ghastId;
            this.startX = startX; this.startZ = startZ; this.alt = alt;
            this.dirX = dirX; this.dirZ = dirZ;
            this.startDist = startDist; this.flightDist = flightDist;
            this.targetX = targetX; this.targetZ = targetZ;
            this.dropIndex = dropIndex; this.tierIndex = tierIndex;
        }

        /**
         * Position is a pure function of the tick count, so a courier-less flight follows the same
         * line. The ghast is snapped to it each tick and never drifts.
         */
        double curX() { return startX + dirX * SPEED * ticks; }
        double curZ() { return startZ + dirZ * SPEED * ticks; }
        double travelled() { return SPEED * ticks; }
    }

    /**
     * A falling crate. We track its live position so that when the falling block turns into a
     * placed crate we can find it on the ground and fill it.
     */
    private static final class Descent {
        final UUID fallingId;
        final int dropIndex;
        BlockPos lastPos;
        int ticks = 0;
        /** Chunk this crate is force-loading until it lands and fills; null once released. */
        ChunkPos ticketChunk;
        Descent(UUID fallingId, int dropIndex, BlockPos start) {
            this.fallingId = fallingId;
            this.dropIndex = dropIndex;
            this.lastPos = start;
        }
    }

    private static final Map<String, List<Flight>> FLIGHTS = new ConcurrentHashMap<>();
    private static final Map<String, List<Descent>> DESCENTS = new ConcurrentHashMap<>();
    /**
     * Clearance search for drop landing columns: step outward this far per ring, up to
     * {@link #CLEAR_SEARCH} blocks, until a clear column is found.
     */
    private static final int CLEAR_STEP = 6;
    private static final int CLEAR_SEARCH = 48;

    /** Drop all in-flight bookkeeping (the schedule persists in RaidData). */
    public static void clear() {
        FLIGHTS.clear();
        DESCENTS.clear();
    }

    /**
     * Live (x,z) of an airdrop's courier in flight, or null when that drop is not
     * currently in the air.
     */
    public static int[] courierPos(ServerLevel raid, int dropIndex) {
        BlockPos p = courierMarkerPos(raid, dropIndex);
        return p == null ? null : new int[] {p.getX(), p.getZ()};
    }

    /**
     * Full 3D {@link BlockPos} of an airdrop's courier in flight, or null when that drop is not
     * currently in the air.
     */
    public static BlockPos courierMarkerPos(ServerLevel raid, int dropIndex) {
        List<Flight> flights = FLIGHTS.get(key(raid));
        if (flights == null) return null;
        for (Flight f : flights) {
            if (f.dropIndex == dropIndex) {
                // This reads the computed line position, not the ghast, so it also reports
                // courier-less flights.
                return BlockPos.containing(f.curX(), f.alt, f.curZ());
            }
        }
        return null;
    }

    /** The air-drop layer acts on the Overworld raid only. */
    private static boolean isOverworldRaid(RaidMap map) {
        return map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
    }

    // ----- scheduling -----

    /**
     * Decide and persist the whole airdrop window once at launch: the release tick, ring centre,
     * tier and landing target of every drop.
     */
    public static void scheduleWindow(ServerLevel raid, RaidData data, RaidMap map, int duration) {
        if (!ExfilCraftConfig.AIR_DROP_ENABLED.get() || !isOverworldRaid(map)) {
            data.setAirDrops(List.of());
            return;
        }
        int n = ExfilCraftConfig.AIR_DROP_COUNT.get();
        if (n <= 0) {
            data.setAirDrops(List.of());
            return;
        }
        int radius = ExfilCraftConfig.AIR_DROP_RING_RADIUS.get();
        // Minutes become ticks at 20 ticks per second, 1200 per minute.
        int tailBuffer = ExfilCraftConfig.AIR_DROP_TAIL_BUFFER_MINUTES.get() * 20 * 60;
        int[] o = RaidManager.effectiveOrigin(map, data);
        // Keep the ring centre far enough inside the playable box that the whole ring fits.
        int half = Math.max(1, map.mapSize() / 2);
        // The ring centre is offset by up to ±safe so centre ± radius stays inside the box. For
        // example, mapSize 512 and radius 200 give half 256 and safe 56. A radius of half or more
        // pins the centre to the origin.
        int safe = Math.max(0, half - radius);
        int lastAllowed = Math.max(1, duration - tailBuffer);
        // This is the highest tier index. With one tier or none loaded, every drop is tier 0.
        int tiers = Math.max(0, AirDropTier.LOADER.values().values().size() - 1);
        Random rng = new Random(raid.getRandom().nextLong());
        List<AirDrop> drops = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // Evenly spaced over the raid, never later than the tail buffer allows.
            int release = Math.round(duration * (float) i / (n + 1));
            release = Math.min(release, lastAllowed);
            int rx = o[0] + (safe == 0 ? 0 : rng.nextInt(2 * safe + 1) - safe);
            int rz = o[1] + (safe == 0 ? 0 : rng.nextInt(2 * safe + 1) - safe);
            // Later drops get higher tiers, capped at the best tier available.
              int tier = Math.min(i - 1, tiers);
              // Landing: 30-100% of the ring radius from the ring centre at a random bearing,
              // then nudged clear of sky isles, extraction points and pending builds.
              double ang = rng.nextDouble() * Math.PI * 2, dist = (0.3 + rng.nextDouble() * 0.7) * radius;
              // Sky isles are cleared first. Then extraction points and pending builds are cleared
              // from that result.
              int[] t = clearOfSkyIsles(data, (int) Math.round(rx + Math.cos(ang) * dist), (int) Math.round(rz + Math.sin(ang) * dist));
              t = clearOfPendingBuild(raid, data, clearOfExtraction(data, t[0], t[1]));
              drops.add(new AirDrop(release, rx, rz, radius, tier, 0, 0, 0, t[0], t[1], false));
        }
        data.setAirDrops(drops);
        ExfilCraft.LOGGER.info("Air drops scheduled for {}: {} drops, releases {} (lastAllowed {}t, ring r{})",
                raid.dimension().identifier(), n, drops.stream().map(AirDrop::releaseTick).toList(), lastAllowed, radius);
    }

    /**
     * Summon an extra airdrop at the given column, released immediately. The landing spot is
     * nudged clear of extraction points and pending builds (see {@link #clearOfExtraction} /
     * {@link #clearOfPendingBuild}).
     *
     * @return true when the drop was scheduled
     */
    public static boolean summonFireworkDrop(ServerLevel raid, RaidData data, RaidMap map, int x, int z, int tierIndex) {
        if (!isOverworldRaid(map) || !data.active()) return false;
        int radius = ExfilCraftConfig.AIR_DROP_RING_RADIUS.get();
        int[] t = clearOfPendingBuild(raid, data, clearOfExtraction(data, x, z));
        List<AirDrop> drops = new ArrayList<>(data.airDrops());
        // The summoned column is the ring centre; the landing target is pre-committed.
        drops.add(new AirDrop(data.elapsedTicks(), x, z, radius, tierIndex, 0, 0, 0, t[0], t[1], true));
        data.setAirDrops(drops);
        ExfilCraft.LOGGER.info("Air-drop firework summoned a tier {} drop at ({}, {}) in {}",
                tierIndex, t[0], t[1], raid.dimension().identifier());
        return true;
    }

    /**
     * Nudge a column off any extraction footprint. Steps outward one ring at a time; if nothing
     * is clear within {@link #CLEAR_SEARCH} the drop stays where it was.
     */
    private static int[] clearOfExtraction(RaidData data, int x, int z) {
        if (!ExtractionFootprint.columnCovered(data, x, z)) return new int[] {x, z};
        for (int r = CLEAR_STEP; r <= CLEAR_SEARCH; r += CLEAR_STEP) {
            // Each ring tries only 8 points: the axis and diagonal offsets at distance r. With
            // CLEAR_STEP 6 and CLEAR_SEARCH 48 that is 8 rings, or 64 candidates, not every
            // column.
            for (int[] d : new int[][] {{r, 0}, {-r, 0}, {0, r}, {0, -r}, {r, r}, {-r, -r}, {r, -r}, {-r, r}}) {
                int nx = x + d[0], nz = z + d[1];
                if (!ExtractionFootprint.columnCovered(data, nx, nz)) return new int[] {nx, nz};
            }
        }
        ExfilCraft.LOGGER.warn("Air drop at ({}, {}) sits on an extraction point and no clear column was found within {} blocks; dropping there anyway", x, z, CLEAR_SEARCH);
        return new int[] {x, z};
    }

    private static int[] clearOfPendingBuild(ServerLevel raid, RaidData data, int[] xz) {
        return clearOfPendingBuild(raid, data, xz[0], xz[1]);
    }
    /**
     * Same search, for structures not built yet: the new column must be clear of pending builds
     * and extraction points. If none is found, the structure is built now so the crate lands on it.
     */
    private static int[] clearOfPendingBuild(ServerLevel raid, RaidData data, int x, int z) {
        if (!DemandBuilds.columnPending(raid, x, z)) return new int[] {x, z};
        for (int r = CLEAR_STEP; r <= CLEAR_SEARCH; r += CLEAR_STEP) {
            for (int[] d : new int[][] {{r, 0}, {-r, 0}, {0, r}, {0, -r}, {r, r}, {-r, -r}, {r, -r}, {-r, r}}) {
                int nx = x + d[0], nz = z + d[1];
                // The input column was already cleared of extraction points. A candidate must stay
                // clear of them too, not just of pending builds.
                if (!DemandBuilds.columnPending(raid, nx, nz) && !ExtractionFootprint.columnCovered(data, nx, nz)) return new int[] {nx, nz};
            }
        }
        ExfilCraft.LOGGER.info("Air drop at ({}, {}) sits over a structure that has not been built yet and no clear column was found within {} blocks; building it now so the crate lands on top of it", x, z, CLEAR_SEARCH);
        // The structure is built before returning, so it is in place before the crate can fall
        // onto this column.
        DemandBuilds.forceBuildAt(raid, data, x, z);
        return new int[] {x, z};
    }

    /**
     * World structures the drop steers clear of (radius from {@link WorldStructures#skyDropAvoid}).
     * A landing inside that disc is pushed radially out to its rim.
     */
    private static int[] clearOfSkyIsles(RaidData data, int x, int z) {
        for (WorldStructure ws : data.worldStructures()) {
            long r = WorldStructures.skyDropAvoid(ws);
            if (r <= 0) continue;
            long dx = x - ws.x(), dz = z - ws.z(), d2 = dx * dx + dz * dz;
            // At or beyond the rim, the landing is left alone.
            if (d2 >= r * r) continue;
            // For a landing exactly on the centre, it is pushed along +X to the rim, and z is
            // unchanged.
            if (d2 == 0) x = ws.x() + (int) r;
            else {
                double d = Math.sqrt(d2);
                // This is a radial push to the rim. For example, a structure at (0, 0) with r 20
                // and a landing at (3, 4), where d is 5, move the landing to (12, 16).
                x = ws.x() + (int) Math.round(dx / d * r);
                z = ws.z() + (int) Math.round(dz / d * r);
            }
        }
        return new int[] {x, z};
    }

    // ----- per-tick advance -----

    public static void tick(ServerLevel raid, RaidData data, RaidMap map, int elapsed) {
        if (!isOverworldRaid(map)) return;
        List<AirDrop> drops = data.airDrops();
        if (drops.isEmpty()) return;
        // The list index is the drop's identity in Flight and Descent. The schedule must only ever
        // be appended to while flights or descents are live, never reordered or shortened.
        for (int i = 0; i < drops.size(); i++) {
            AirDrop d = drops.get(i);
            // Only status 0 launches. launchCourier sets status 1, so a drop is never launched
            // twice even though the elapsed check stays true.
            if (d.status() == 0 && elapsed >= d.releaseTick()) {
                launchCourier(raid, data, map, i, d);
            }
        }
        advanceFlights(raid);
        detectLandings(raid, data);
        maybeSpawnGuards(raid, data);
    }

    /**
     * Pillager guards around landed airdrops: when a player first comes near a landed drop,
     * spawn a ring of pillagers at the landing column. One-shot per drop (marked {@code guarded}).
     */
    private static void maybeSpawnGuards(ServerLevel raid, RaidData data) {
        List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) return;
        List<AirDrop> drops = data.airDrops();
        for (int i = 0; i < drops.size(); i++) {
            AirDrop d = drops.get(i);
            if (d.status() != 2 || d.guarded()) continue;
            if (!anyPlayerNear(players, d.landX(), d.landZ(), GUARD_TRIGGER_RADIUS)) continue;
            int cy = raid.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, d.landX(), d.landZ());
            // The guard count is 1 for tier 0, 3 for tier 1 and 5 for tier 2.
            int guards = 1 + 2 * d.tierIndex(); // scales with the drop's tier
              PillagerTower.spawnRingPillagers(raid, new BlockPos(d.landX(), cy, d.landZ()), AIR_DROP_GUARD_RADIUS, guards);
              // Marking the drop guarded here makes the spawn one-shot. Later ticks skip the drop
              // through the guarded() check.
              data.setAirDrop(i, d.withGuarded());
              ExfilCraft.LOGGER.info("Air drop {} guards spawned on approach ({} pillagers)", i, guards);
        }
    }

    private static boolean anyPlayerNear(List<ServerPlayer> players, int x, int z, int r) {
        // The radius is squared as a long. Distance is measured horizontally from the block centre
        // (+0.5), and Y is ignored.
        long r2 = (long) r * r;
        for (ServerPlayer p : players) {
            double dx = p.getX() - (x + 0.5), dz = p.getZ() - (z + 0.5);
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }

    // ----- idle reset (end of an Overworld raid) -----

    /**
     * Idle reset of the Overworld raid map: discard tagged air-drop entities, drop the in-flight
     * bookkeeping, remove landed crates and clear the drop schedule, in place.
     */
    public static void clearIdleArtifacts(ServerLevel raid, RaidData data) {
        int entities = 0;
        for (net.minecraft.world.entity.Entity e : raid.getEntities(
                net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.Entity.class),
                ent -> ent.entityTags().contains(ENTITY_TAG))) {
            e.discard();
            entities++;
        }
        // The in-memory lists are dropped before the schedule is emptied, so no Flight or Descent
        // is left holding an index into it.
        List<Flight> idleFlights = FLIGHTS.remove(key(raid));
        if (idleFlights != null) for (Flight f : idleFlights) release(raid, f.ticketChunk, COURIER_TICKET_RADIUS);
        List<Descent> idleDescents = DESCENTS.remove(key(raid));
        if (idleDescents != null) for (Descent dsc : idleDescents) release(raid, dsc.ticketChunk, CRATE_TICKET_RADIUS);
        int crates = 0;
        for (AirDrop d : data.airDrops()) {
            if (d.status() != 2 && d.status() != 3) continue;
            // Load the landing chunk, then search down from just above the surface.
            int cx = d.landX(), cz = d.landZ();
            // The landing chunk is loaded first so the heightmap and block-entity reads see real
            // data.
            raid.getChunk(cx >> 4, cz >> 4);
            // The search starts 4 above the surface. findCrateNear then scans from 4 above that
            // down to 32 below it.
            int probeY = raid.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, cx, cz) + FALLBACK_STEP_UP;
            BlockPos found = findCrateNear(raid, new BlockPos(cx, probeY, cz));
            if (found != null) { removeCrateBlock(raid, found); crates++; }
        }
        // The schedule is cleared only after the crate search, which needs each drop's landing
        // column.
        data.setAirDrops(List.of());
        if (crates > 0 || entities > 0) {
            ExfilCraft.LOGGER.info("Idle Overworld reset in {}: cleared {} air-drop crate(s) + {} in-flight entity(ies), reopened in place",
                    raid.dimension().identifier(), crates, entities);
        }
    }

    // ----- launch a courier -----

    private static void launchCourier(ServerLevel raid, RaidData data, RaidMap map, int idx, AirDrop d) {
        // A fresh Random is seeded from the level's random, and it drives both the fallback target
        // and the heading.
        Random rng = new Random(raid.getRandom().nextLong());
        // The landing is normally pre-committed at scheduling. Without one, pick a column on the
              // ring disc now, nudged clear of extraction points and pending builds.
              double targetX, targetZ;
              // A target of exactly (0, 0) is read as "no pre-committed target", and a landing
              // column is picked here instead.
              if (d.targetX() == 0 && d.targetZ() == 0) {
                        double ang = rng.nextDouble() * Math.PI * 2, dist = (0.3 + rng.nextDouble() * 0.7) * d.radius();
                        int[] t = clearOfPendingBuild(raid, data, clearOfExtraction(data, (int) Math.round(d.ringX() + Math.cos(ang) * dist), (int) Math.round(d.ringZ() + Math.sin(ang) * dist)));
                        targetX = t[0]; targetZ = t[1];
              } else {
                        targetX = d.targetX(); targetZ = d.targetZ();
              }

              // Flight line: a random heading through the target, clipped to the playable box so
              // the ghast enters and exits at the box edges. The crate is released over the target.
              int[] o = RaidManager.effectiveOrigin(map, data);
              int half = Math.max(1, map.mapSize() / 2);
        double hAng = rng.nextDouble() * Math.PI * 2;
        double dirX = Math.cos(hAng), dirZ = Math.sin(hAng);

        double minX = o[0] - half, maxX = o[0] + half, minZ = o[1] - half, maxZ = o[1] + half;
        // The ±1e9 sentinels leave an axis unconstrained when the heading runs parallel to it. The
        // max/min of the two axes then comes from the other axis alone.
        double tEnterX = -1e9, tExitX = 1e9, tEnterZ = -1e9, tExitZ = 1e9;
        // This skips the slab division for a near-zero direction component, which would otherwise
        // divide by almost zero.
        if (Math.abs(dirX) > 1e-9) {
            double t1 = (minX - targetX) / dirX, t2 = (maxX - targetX) / dirX;
            tEnterX = Math.min(t1, t2); tExitX = Math.max(t1, t2);
        }
        if (Math.abs(dirZ) > 1e-9) {
            double t1 = (minZ - targetZ) / dirZ, t2 = (maxZ - targetZ) / dirZ;
            tEnterZ = Math.min(t1, t2); tExitZ = Math.max(t1, t2);
        }
        double tEnter = Math.max(tEnterX, tEnterZ);
        double tExit = Math.min(tExitX, tExitZ);

        // The line is parametrised by signed distance t from the target. When the target lies
        // inside the box, tEnter <= 0 <= tExit, so -tEnter is how far the courier flies before it
        // is over the target. For example, with the target at the box centre, half 100 and heading
        // +X, tEnter is -100 and tExit is 100, giving startDist 100 and flightDist 200.
        double startDist = -tEnter;            // distance from the entry point to the target
        double flightDist = (tExit - tEnter);  // crosses the whole clipped box
        double startX = targetX + tEnter * dirX, startZ = targetZ + tEnter * dirZ;
        // The courier flies at y250, or 4 below the world top if that is lower. spawnCrate uses
        // the same altitude.
        double alt = Math.min(raid.getMaxY() - 4, 250);

        // Spawn the courier Ghast at the line start: invulnerable, AI-less and gravity-free, so it
        // is moved purely by the flight loop. Without a ghast the drop still flies as plain math.
        UUID ghastId = null;
        ChunkPos startChunk = chunkOf(startX, startZ);
        // This instanceof test also handles a null from create(), which falls through to the
        // courier-less branch.
        if (EntityTypes.GHAST.create(raid, EntitySpawnReason.EVENT)
                instanceof net.minecraft.world.entity.monster.Ghast ghast) {
                  // Load and hold the courier's start chunk.
                  raid.getChunk(startChunk.x(), startChunk.z());
              // The ticket is held only when a ghast exists. A courier-less flight has a null
              // ticketChunk, which release() ignores.
              hold(raid, startChunk, COURIER_TICKET_RADIUS);
            ghast.snapTo(startX, alt, startZ, 0f, 0f);
            ghast.setInvulnerable(true);
            ghast.setNoAi(true);
            ghast.setNoGravity(true);
            ghast.setGlowingTag(true);
            // The courier is persistent, so it is not despawned mid-flight. Only the flight loop
            // or a tagged sweep removes it.
            ghast.setPersistenceRequired();     // never despawn mid-flight
            ghast.addTag(ENTITY_TAG);
            raid.addFreshEntity(ghast);
            ghastId = ghast.getUUID();

        } else {
            ExfilCraft.LOGGER.warn("Air drop {}: ghast create returned null; flying a courier-less math drop", idx);
        }

        Flight flight = new Flight(ghastId, startX, startZ, alt, dirX, dirZ, startDist, flightDist, targetX, targetZ,
                idx, d.tierIndex());
        // ticketChunk must match the hold above, so the final release removes exactly that ticket.
        flight.ticketChunk = (ghastId != null) ? startChunk : null;
        FLIGHTS.computeIfAbsent(key(raid), k -> new ArrayList<>()).add(flight);
        data.setAirDrop(idx, d.withStatus(1));
        ExfilCraft.LOGGER.info("Air drop {} courier launched in {} toward ({}, {})", idx,
                raid.dimension().identifier(), (int) targetX, (int) targetZ);
    }

    // ----- advance flights -----

    private static void advanceFlights(ServerLevel raid) {
        List<Flight> flights = FLIGHTS.get(key(raid));
        if (flights == null || flights.isEmpty()) return;
        Iterator<Flight> it = flights.iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            f.ticks++;
            double cx = f.curX(), cz = f.curZ();

              // Move the living courier along the line, moving the chunk ticket with it.
              if (f.ghastId != null && raid.getEntity(f.ghastId) instanceof net.minecraft.world.entity.monster.Ghast ghast && ghast.isAlive()) {
                        ChunkPos nowChunk = chunkOf(cx, cz);
                        // The new ticket is added before the old one is removed. This way the
                        // chunk under the courier never goes without a ticket during the
                        // hand-over.
                        if (!nowChunk.equals(f.ticketChunk)) {
                              raid.getChunk(nowChunk.x(), nowChunk.z());
                              hold(raid, nowChunk, COURIER_TICKET_RADIUS);
                              release(raid, f.ticketChunk, COURIER_TICKET_RADIUS);
                              f.ticketChunk = nowChunk;
                        }
                        ghast.snapTo(cx, f.alt, cz, ghast.getYRot(), ghast.getXRot());
              }
            // The crate is released once, at the first tick the travelled distance reaches
            // startDist. With SPEED 3 and startDist 100 that is tick 34, with 102 blocks
            // travelled. The crate still spawns over the target column, not at the courier's
            // overshot position.
            if (!f.dropped && f.travelled() >= f.startDist) {
                spawnCrate(raid, f.dropIndex, f.targetX, f.targetZ, f.tierIndex);
                f.dropped = true;
            }
            // Done once it has crossed the box, or it times out.
            if (f.travelled() >= f.flightDist || f.ticks > FLIGHT_LIFETIME) {
                if (f.ghastId != null && raid.getEntity(f.ghastId) instanceof net.minecraft.world.entity.monster.Ghast ghast) ghast.discard();
                // This runs on both the normal and timeout paths, so the courier ticket is always
                // released when the flight is removed.
                release(raid, f.ticketChunk, COURIER_TICKET_RADIUS);
                it.remove();
            }
        }
    }

    // ----- falling crate block -----

    private static void spawnCrate(ServerLevel raid, int dropIndex, double targetX, double targetZ, int tierIndex) {
        int tx = (int) Math.floor(targetX), tz = (int) Math.floor(targetZ);
        // Release the crate high above the target column and let it fall.
        int alt = Math.min(raid.getMaxY() - 4, 250);
        BlockPos from = new BlockPos(tx, alt, tz);
          ChunkPos col = chunkOf(tx, tz);
          raid.getChunk(col.x(), col.z());        // load the landing column
          hold(raid, col, CRATE_TICKET_RADIUS);   // and hold it until the crate resolves
          // groundY is only logged. The falling block finds the ground itself.
          int groundY = raid.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, tx, tz);
        // The falling block places the crate block when it lands.
          FallingBlockEntity crate = FallingBlockEntity.fall(raid, from, ModBlocks.crateBlock(tierIndex).defaultBlockState());
          // The falling crate hurts entities it lands on, at 2 damage per block fallen, capped at
          // 40.
          crate.setHurtsEntities(2.0f, 40);
        // If the falling block breaks instead of placing, it leaves no item. The landing watchdog
        // then delivers a fallback crate.
        crate.dropItem = false;
        crate.addTag(ENTITY_TAG);
        Descent dsc = new Descent(crate.getUUID(), dropIndex, from);
        // The landing column's ticket is released only when the crate is found or the fallback
        // runs.
        dsc.ticketChunk = col;
          DESCENTS.computeIfAbsent(key(raid), k -> new ArrayList<>()).add(dsc);
        ExfilCraft.LOGGER.info("Air drop {} crate released over ({}, {}) from y{} (ground y{}) in {}",
                dropIndex, tx, tz, from.getY(), groundY, raid.dimension().identifier());
    }

    /**
     * Watch each falling crate. Once the placed crate is found near its last position it is
     * filled and the drop is marked landed. If it has not landed within {@value #LANDING_LIFETIME}
     * ticks, a fallback crate is delivered instead.
     */
    private static void detectLandings(ServerLevel raid, RaidData data) {
        List<Descent> descents = DESCENTS.get(key(raid));
        if (descents == null || descents.isEmpty()) return;
        Iterator<Descent> it = descents.iterator();
        while (it.hasNext()) {
            Descent dsc = it.next();
            dsc.ticks++;
            net.minecraft.world.entity.Entity e = raid.getEntity(dsc.fallingId);
            // lastPos follows the falling entity only while it lives. After it turns into a block,
            // lastPos keeps its final position for the crate search.
            boolean alive = e instanceof FallingBlockEntity fbe && fbe.isAlive();
            if (alive) dsc.lastPos = ((FallingBlockEntity) e).blockPosition();

            // Is the placed crate present (the crate just landed)?
            BlockPos found = findCrateNear(raid, dsc.lastPos);
            if (found != null) {
                AirDrop cur = data.airDrops().get(dsc.dropIndex);
                // A drop that is already landed is not filled or re-marked a second time. The
                // descent is still retired and its ticket released.
                if (cur.status() != 2) {
                    fillCrate(raid, found, cur.tierIndex());
                    data.setAirDrop(dsc.dropIndex, cur.landedAt(found.getX(), found.getZ()));
                    ExfilCraft.LOGGER.info("Air drop {} landed at {} (tier {}), filled (guards on approach)",
                            dsc.dropIndex, found, cur.tierIndex());
                }
                release(raid, dsc.ticketChunk, CRATE_TICKET_RADIUS);
                it.remove();
                continue;
            }

            if (dsc.ticks > LANDING_LIFETIME) {
                boolean airborne = (e instanceof FallingBlockEntity falling) && falling.isAlive();
                // The stalled entity is discarded whether or not it is alive, so it cannot place a
                // second crate later.
                if (e instanceof FallingBlockEntity stuck) stuck.discard();
                deliverFallbackCrate(raid, data, dsc, airborne);
                release(raid, dsc.ticketChunk, CRATE_TICKET_RADIUS);
                it.remove();
            }
        }
    }

    /** Scan the column from a little above a position down to 32 below it for an air-drop crate. */
    private static BlockPos findCrateNear(ServerLevel raid, BlockPos center) {
        int cx = center.getX(), cz = center.getZ();
        raid.getChunk(cx >> 4, cz >> 4);
        // The scan runs from FALLBACK_STEP_UP above the centre down to 32 below it, clamped to the
        // world's height limits.
        int top = Math.min(raid.getMaxY() - 1, center.getY() + FALLBACK_STEP_UP);
          int bottom = Math.max(raid.getMinY(), center.getY() - 32);
        for (int y = top; y >= bottom; y--) {
            BlockEntity be = raid.getBlockEntity(new BlockPos(cx, y, cz));
            if (be instanceof AirDropCrateBlockEntity) {
                return new BlockPos(cx, y, cz);
            }
        }
        return null;
    }

    /** The topmost air-drop crate in a whole column, else null. */
    private static BlockPos findCrateInColumn(ServerLevel raid, int cx, int cz) {
        raid.getChunk(cx >> 4, cz >> 4);
        for (int y = raid.getMaxY() - 1; y >= raid.getMinY(); y--) {
            BlockEntity be = raid.getBlockEntity(new BlockPos(cx, y, cz));
            if (be instanceof AirDropCrateBlockEntity) {
                return new BlockPos(cx, y, cz);
            }
        }
        return null;
    }

    /** Empty a crate's contents, then remove its block. */
    private static void removeCrateBlock(ServerLevel raid, BlockPos pos) {
        // The contents are emptied before the block is replaced, so the removed crate holds no
        // loot.
        if (raid.getBlockEntity(pos) instanceof AirDropCrateBlockEntity crate) crate.clearContent();
        raid.setBlock(pos, Blocks.AIR.defaultBlockState(), 290);
    }

    /**
     * First cell at or up to {@link #FALLBACK_STEP_UP} blocks above {@code from} that has no block
     * entity and is air or replaceable, else null.
     */
    private static BlockPos freeCrateCell(ServerLevel raid, BlockPos from) {
        BlockPos.MutableBlockPos m = from.mutable();
        for (int i = 0; i <= FALLBACK_STEP_UP; i++, m.move(0, 1, 0)) {
            // The scan stops at the world top instead of testing cells that cannot hold a block.
            if (m.getY() >= raid.getMaxY()) return null;
            // Cells with a block entity are skipped, so a fallback crate never replaces a
            // container.
            if (raid.getBlockEntity(m) == null) {
                BlockState here = raid.getBlockState(m);
                if (here.isAir() || here.canBeReplaced()) return m.immutable();
            }
        }
        return null;
    }

    /**
     * Fallback for a crate that never landed in time: adopt a crate already standing in the
     * column (filling it if empty), else place and fill a new crate in the first free cell at the
     * surface. If no free cell is found the drop is left unresolved.
     *
     * @param airborne whether the falling entity was still alive, for the log message
     */
    private static void deliverFallbackCrate(ServerLevel raid, RaidData data, Descent dsc, boolean airborne) {
        AirDrop cur = data.airDrops().get(dsc.dropIndex);
        int cx = dsc.lastPos.getX(), cz = dsc.lastPos.getZ();
        // Status 2 and 3 count as resolved, and nothing is placed for them.
        if (cur.status() == 2 || cur.status() == 3) {
            ExfilCraft.LOGGER.warn("Air drop {}: falling crate stalled near {} after {} ticks (entity {}); already resolved",
                    dsc.dropIndex, dsc.lastPos, dsc.ticks, airborne ? "still airborne/frozen" : "gone");
            return;
        }
        BlockPos cratePos = findCrateInColumn(raid, cx, cz);
        if (cratePos != null) {
            // An adopted crate is filled only if empty, so existing contents are kept.
            if (raid.getBlockEntity(cratePos) instanceof com.renrito.exfilcraft.block.AirDropCrateBlockEntity crate && crate.isEmpty()) {
                fillCrate(raid, cratePos, cur.tierIndex());
            }
            // The drop is marked landed at the adopted crate even if it was not filled here.
            data.setAirDrop(dsc.dropIndex, cur.landedAt(cratePos.getX(), cratePos.getZ()));
        } else {
            // No crate in the column: place one at the surface, never overwriting what stands there.
            int groundY = raid.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, cx, cz);
            BlockPos free = freeCrateCell(raid, new BlockPos(cx, groundY, cz));
            if (free == null) {
                ExfilCraft.LOGGER.warn("Air drop {}: no free cell at ({}, {}) near y{} to stamp the fallback crate into (the column is occupied); leaving the drop unresolved rather than overwriting what is standing there",
                        dsc.dropIndex, cx, cz, groundY);
                return;
            }
            cratePos = free;
            raid.setBlock(cratePos, ModBlocks.crateBlock(cur.tierIndex()).defaultBlockState(), 3);
            fillCrate(raid, cratePos, cur.tierIndex());
            data.setAirDrop(dsc.dropIndex, cur.landedAt(cratePos.getX(), cratePos.getZ()));
        }
        ExfilCraft.LOGGER.warn("Air drop {}: falling crate failed to place near {} after {} ticks (entity {}); delivered fallback crate at {} (tier {})",
                dsc.dropIndex, dsc.lastPos, dsc.ticks, airborne ? "still airborne/frozen" : "gone (broke to item or lost)", cratePos, cur.tierIndex());
    }
    /** Fill the crate at {@code pos} with tiered loot and record its tier. */
    private static void fillCrate(ServerLevel raid, BlockPos pos, int tierIndex) {
        var be = CrateLoot.fill(raid, pos, tierIndex);
        if (be != null) be.setTier(tierIndex);
    }

    // ----- restart reconciliation -----

    /**
     * Reconcile drops after a restart: discard every tagged air-drop entity, then for each
     * unresolved drop with a target, clear stray tagged entities around the target column and
     * mark the drop landed if a crate is found there.
     */
    public static void reconcile(ServerLevel raid, RaidData data, RaidMap map) {
        if (!isOverworldRaid(map)) return;
        // Drop stale courier/falling entities (the in-memory bookkeeping is gone after a restart).
        for (net.minecraft.world.entity.Entity e : raid.getEntities(
                net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.Entity.class),
                ent -> ent.entityTags().contains(ENTITY_TAG))) {
            e.discard();
        }
        List<AirDrop> drops = data.airDrops();
        for (int i = 0; i < drops.size(); i++) {
            AirDrop d = drops.get(i);
            // && binds tighter than ||, so drops are skipped when they are resolved (status 2 or
            // 3) or when both target coordinates are 0.
            if (d.status() == 2 || d.status() == 3 || d.targetX() == 0 && d.targetZ() == 0) continue;
            int tx = d.targetX(), tz = d.targetZ();
              raid.getChunk(tx >> 4, tz >> 4);
              // Sweep tagged entities left in the landing column once its chunk is loaded.
              AABB col = new AABB(tx - 2, raid.getMinY(), tz - 2, tx + 3, raid.getMaxY(), tz + 3);
              for (net.minecraft.world.entity.Entity orphan : raid.getEntitiesOfClass(
                          net.minecraft.world.entity.Entity.class, col, ent -> ent.entityTags().contains(ENTITY_TAG))) {
                        orphan.discard();
              }
            // Look for a crate that already landed at the target column.
            int surfaceY = raid.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, tx, tz);
            BlockPos found = findCrateNear(raid, new BlockPos(tx, surfaceY, tz));
            if (found != null) {
                if (raid.getBlockEntity(found) instanceof com.renrito.exfilcraft.block.AirDropCrateBlockEntity crate && crate.isEmpty()) {
                    fillCrate(raid, found, d.tierIndex());
                }
                AirDrop landed = d.landedAt(found.getX(), found.getZ());
                // A guard camp that was already spawned stays marked, so landing the drop again
                // here does not spawn guards a second time.
                if (d.guarded()) landed = landed.withGuarded(); // a restart never re-spawns a finished guard camp
                data.setAirDrop(i, landed);
                ExfilCraft.LOGGER.info("Air drop {} reconciled to LANDED at {} on boot (restart de-dup)", i, found);
            } else if (d.status() == 1) {
                // The airborne drop's entities are gone and no crate landed, so it is launched again.
                data.setAirDrop(i, d.withStatus(0));
            }
        }
    }

    /**
     * The key is the per-level dimension id, so each raid level keeps its own flight and descent
     * lists.
     */
    private static String key(ServerLevel raid) { return raid.dimension().identifier().toString(); }

    private static String mapId(ServerLevel raid) {
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
