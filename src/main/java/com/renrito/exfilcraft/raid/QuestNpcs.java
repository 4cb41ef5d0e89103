package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.quest.NpcEquipment;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.SpawnRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;

/**
 * Live lifecycle of the quest NPCs held in {@code RaidData.questNpcs}: placement
 * and spawning when a window is generated, spawning on deploy or on approach,
 * and rebuilding on load. Surface picks go through {@link PlacementPicker}.
 */
public final class QuestNpcs {

    private QuestNpcs() {}

    /**
     * Per-dimension cache of quest-NPC id -> current live entity position,
     * refreshed at most once per second (20 ticks) by a single entity scan.
     */
    private static final Map<ResourceKey<Level>, Long> LIVE_AT = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<String, BlockPos>> LIVE = new HashMap<>();

    /**
     * The live position of the quest NPC stamped {@code id} in {@code raid}'s
     * dimension, or {@code null} if no live entity wears that stamp. Backed by
     * the per-dimension cache above.
     */
    public static BlockPos livePos(net.minecraft.server.level.ServerLevel raid, String id) {
        var key = raid.dimension();
        long now = raid.getGameTime();
        Long last = LIVE_AT.get(key);
        // Between refreshes the positions can be up to 19 ticks old. An NPC spawned in that gap is
        // not visible here until the next scan.
        if (last == null || now - last >= 20 || now < last) {
            LIVE_AT.put(key, now);
            Map<String, BlockPos> m = new HashMap<>();
            for (net.minecraft.world.entity.Entity e : raid.getEntities(
                    net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.Entity.class),
                    e1 -> QuestActors.stampedId(e1) != null)) {
                String sid = QuestActors.stampedId(e);
                // Several live entities can share a stamp when a def spawns more than one copy.
                // The last one scanned overwrites the others, so only one position is kept per id.
                if (sid != null) m.put(sid, e.blockPosition());
            }
            LIVE.put(key, m);
        }
        Map<String, BlockPos> m = LIVE.get(key);
        return m == null ? null : m.get(id);
    }

    /**
     * Place (and, unless deferred, spawn) every {@code placed_at: window} NPC def
     * of this raid's map that passes its chance roll, recording them in
     * {@link RaidData}. Does nothing if NPCs are already recorded.
     */
    public static void generate(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null) {
            return;
        }
        if (!data.questNpcs().isEmpty()) return; // idempotent across re-runs
        List<NpcSpawnDef> defs = NpcSpawnDef.forMap(map);
        if (defs.isEmpty()) return;

        // Clamped so a map size of 0 or 1 still gives a half-width of 1. For example, a map size
        // of 256 gives 128.
        int half = Math.max(1, map.mapSize() / 2);
        // Shared coordinate frame with ground loot.
        int[] o = RaidManager.originForPublic(data, map);
        // NPCs stand on the same ground the loot surface predicate accepts.
        PlacementPicker.SurfaceFinder finder = RaidManager.litterSurfaceFinder(map);
        List<PlacementPicker.Avoid> avoid = bunkerAvoid(data);
        List<QuestNpc> out = new ArrayList<>();
        int idx = 0;
        for (NpcSpawnDef def : defs) {
            if (def.placedAt() != SpawnRule.When.WINDOW) continue; // only window placements here
            // The seed mixes the def id's hash with the raid origin, so a given origin and def
            // list always roll the same way. idx advances for every window def before its chance
            // roll, so inserting or reordering window defs shifts the seed of every later def.
            RandomSource rng = RaidRng.forPos(raid, ("questnpc:" + def.id()).hashCode(), o[0], o[1] + idx++);
            // nextDouble is in [0,1), so a chance of 1.0 always passes and a chance of 0 never
            // does.
            if (rng.nextDouble() >= def.chance()) continue; // rarity roll failed for this raid
            // A count of 0 or less still places one copy.
            for (int k = 0; k < Math.max(1, def.spawn().count()); k++) {
                QuestNpc n = placeAndSpawn(raid, map, o, half, finder, avoid, def);
                if (n != null) out.add(n);
            }
        }
        data.setQuestNpcs(out);
    }

    /**
     * Spawn the {@code placed_at: deploy} quest NPCs for one player. An NPC with
     * a {@code requires_quest} group spawns only while that group is active on
     * the player. Spawned NPCs are appended to {@link RaidData#questNpcs()}; a def
     * already present at its wanted count is not spawned again.
     */
    public static void spawnForPlayer(ServerLevel raid, ServerPlayer player) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null) return; // NPCs are map-gated; no map, no quest-NPC layer
        RaidData data = RaidData.get(raid);
        List<NpcSpawnDef> defs = NpcSpawnDef.forMap(map);
        if (defs.isEmpty()) return;
        // Works on a copy, so the recorded list changes only through setQuestNpcs below.
        List<QuestNpc> out = new ArrayList<>(data.questNpcs());
        int half = Math.max(1, map.mapSize() / 2);
        int[] o = RaidManager.originForPublic(data, map);
        PlacementPicker.SurfaceFinder finder = RaidManager.litterSurfaceFinder(map);
        List<PlacementPicker.Avoid> avoid = bunkerAvoid(data);
        // Keep deploy crowds themselves spaced: later spawns avoid earlier ones.
        for (QuestNpc n : out) avoid.add(new PlacementPicker.Avoid(n.x(), n.z(), 8));
        boolean changed = false;
        for (NpcSpawnDef def : defs) {
            if (def.placedAt() != SpawnRule.When.DEPLOY) continue;
            String req = def.requiresQuest().orElse(null);
            int want = Math.max(1, def.spawn().count());
            int have = 0;
            // Counts every recorded copy of this def, reserved or spawned, from any player. Once
            // the wanted count is reached for the raid, later players get no extra copies.
            for (QuestNpc n : out) if (n.id().equals(def.id())) have++;
            if (have >= want) continue;
            // The quest requirement is checked only against the player being deployed.
            if (req != null && !QuestManager.hasActiveInGroup(player, req)) continue;
            QuestNpc n = null;
            for (int k = have; k < want; k++) {
                QuestNpc one = placeAndSpawn(raid, map, o, half, finder, avoid, def);
                // A failed placement ends this def's loop, so fewer than want copies may be
                // recorded.
                if (one == null) break;
                out.add(one);
                changed = true;
                if (n == null) n = one;
            }
            // The supplier gets a guard golem beside the first one placed.
            if (n != null && "npc:the_supplier".equals(def.id())) {
                MasterSupplierEncounter.spawnGuardGolem(
                        raid, new net.minecraft.core.BlockPos(n.x(), n.y(), n.z()));
            }
        }
        if (changed) data.setQuestNpcs(out);
    }

    /** Footprints to keep quest NPCs out of; currently none. */
    private static List<PlacementPicker.Avoid> bunkerAvoid(RaidData data) {
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        return avoid;
    }

    /** Place one def: structure-anchored if its structure is present, else rolled. */
    private static QuestNpc placeAndSpawn(ServerLevel raid, RaidMap map, int[] o, int half,
                                          PlacementPicker.SurfaceFinder finder,
                                          List<PlacementPicker.Avoid> avoid, NpcSpawnDef def) {
        // An anchored spawn assumes atStructure is present, since get() is called on it without a
        // check.
        if (def.spawn().anchored()) {
            BlockPos anchored = atStructure(raid, map, def.spawn().atStructure().get(), def.spawn().where(), avoid);
            if (anchored != null) {
                return commit(raid, def, spread(raid, map, anchored, avoid), avoid);
            }
            // Structure didn't place in this window; fall back to the ordinary surface roll.
            ExfilCraft.LOGGER
                    .info("Quest NPC {} is anchored to '{}', which did not place in this window; "
                            + "falling back to a rolled position", def.id(), def.spawn().atStructure().get());
        }
        boolean water = def.inWater();
        PlacementPicker.SurfaceFinder useFinder = water ? RaidManager.waterSurfaceFinder(map) : finder;
        List<BlockPos> spots = PlacementPicker.place(raid, o[0], o[1], half, 1, 0, avoid, useFinder);
        if (spots.isEmpty()) return null;
        BlockPos xz = spots.get(0);
        BlockPos at;
        if (water) {
            at = xz; // water spots keep the finder's position
        } else {
            // Land spots are snapped to the litter surface of their column. When no surface is
            // found, the picker's position is kept.
            at = RaidManager.litterColumnSurface(map, raid, xz.getX(), xz.getZ());
            if (at == null) at = xz;
        }
        return commit(raid, def, at, avoid);
    }

    /** Spawn a placement's NPC where it currently stands (deferred = reserved only). */
    private static QuestNpc commit(ServerLevel raid, NpcSpawnDef def, BlockPos at, List<PlacementPicker.Avoid> avoid) {
        // A deferred def is only reserved here: no entity is spawned, and the record is stored
        // with spawned=false for tickApproach to spawn later. Its spot is still added to avoid, so
        // reserved NPCs are spaced like live ones.
        if (!def.deferred()) {
            if (!spawn(raid, def, at)) return null; // entity could not be created
            spawnEscort(raid, def.id(), at);        // their escort, if they have one
        }
        avoid.add(new PlacementPicker.Avoid(at.getX(), at.getZ(), 8)); // next spot >8 blocks off
        return new QuestNpc(def.id(), at.getX(), at.getY(), at.getZ(), def.entity(), !def.deferred());
    }

    /**
     * Move an anchored spot out of the avoided areas: tries rings of 6, 12 and 18
     * blocks at eight bearings each, keeping the original spot if none is free.
     */
    private static BlockPos spread(ServerLevel raid, RaidMap map, BlockPos at,
                                   List<PlacementPicker.Avoid> avoid) {
        if (free(at, avoid)) return at;
        for (int r = 6; r <= 18; r += 6) {
            for (int i = 0; i < 8; i++) {
                // Eight bearings 45 degrees apart. For example, r=6 at 45 degrees rounds to an
                // offset of (4,4).
                double a = i * Math.PI / 4;
                int x = at.getX() + (int) Math.round(Math.cos(a) * r);
                int z = at.getZ() + (int) Math.round(Math.sin(a) * r);
                BlockPos cand = RaidManager.litterColumnSurface(map, raid, x, z);
                // Off the litter surface, the candidate keeps the anchor's Y.
                if (cand == null) cand = new BlockPos(x, at.getY(), z);
                if (free(cand, avoid)) return cand;
            }
        }
        return at;
    }

    private static boolean free(BlockPos p, List<PlacementPicker.Avoid> avoid) {
        for (PlacementPicker.Avoid a : avoid) {
            // The avoid box is a square with inclusive bounds. With half-extent 8, a point exactly
            // 8 blocks off on both axes is still blocked.
            if (Math.abs(p.getX() - a.x()) <= a.hx() && Math.abs(p.getZ() - a.z()) <= a.hz()) return false;
        }
        return true;
    }

    /**
     * Find a spot at the placed world schematic named {@code name}: a roofed spot
     * inside it unless {@code where} is {@code OUTSIDE}, else a surface spot
     * around it, else its origin. {@code null} if no such structure was placed.
     */
    private static BlockPos atStructure(ServerLevel raid, RaidMap map, String name,
                                        SpawnRule.Where where, List<PlacementPicker.Avoid> avoid) {
        // Only the first schematic with a matching name is used.
        for (WorldSchematic ws : RaidData.get(raid).worldSchematics()) {
            if (!ws.name().equals(name)) continue;
            if (where != SpawnRule.Where.OUTSIDE) {
                BlockPos inside = interiorSpot(raid, ws, avoid);
                if (inside != null) return inside;
            }
            BlockPos surface = outsideSpot(raid, map, ws, avoid);
            if (surface != null) return surface;
            // The origin may lie inside an avoided area. The caller's spread moves it out if it
            // can.
            return new BlockPos(ws.x(), ws.y(), ws.z());
        }
        return null;
    }

    /**
     * A free surface spot on rings starting just past the structure's larger
     * half-extent; falls back to the surface of its centre column.
     */
    private static BlockPos outsideSpot(ServerLevel raid, RaidMap map, WorldSchematic ws,
                                        List<PlacementPicker.Avoid> avoid) {
        // For example, with halfX 10 and halfZ 6 the rings are at 13, 19, 25 and 31 blocks from
        // the centre, with 8 bearings each.
        int base = Math.max(ws.halfX(), ws.halfZ()) + 3;
        for (int ring = base; ring <= base + 18; ring += 6) {
            for (int b = 0; b < 8; b++) {
                double a = (Math.PI * 2) * b / 8.0;
                int x = ws.x() + (int) Math.round(Math.cos(a) * ring);
                int z = ws.z() + (int) Math.round(Math.sin(a) * ring);
                net.minecraft.core.BlockPos hit = RaidManager.litterColumnSurface(map, raid, x, z);
                if (hit != null && free(hit, avoid)) return hit;
            }
        }
        // Can return null, in which case atStructure falls back to the schematic origin.
        return RaidManager.litterColumnSurface(map, raid, ws.x(), ws.z());
    }

    // Interior search rings (blocks from the centre) and bearings per ring.
    private static final int[] INTERIOR_RINGS = {0, 3, 6, 9, 12};
    private static final int INTERIOR_BEARINGS = 8;

    /**
     * A free standable spot with cover above it inside this structure, or null
     * if its height is below 4 or no such spot exists.
     */
    private static BlockPos interiorSpot(ServerLevel raid, WorldSchematic ws,
                                         List<PlacementPicker.Avoid> avoid) {
        int floor = ws.y() + ws.yOffset();
        int height = ws.height() > 0 ? ws.height() : 0;
        // Four blocks is the minimum that holds a floor, two clear blocks and one cover block. A
        // negative height counts as 0.
        if (height < 4) return null; // too low to stand under a roof
        int top = floor + height;
        for (int ring : INTERIOR_RINGS) {
            // Ring 0 is just the centre, so the scan tries at most 1+4*8=33 columns.
            int bearings = ring == 0 ? 1 : INTERIOR_BEARINGS;
            for (int b = 0; b < bearings; b++) {
                double a = (Math.PI * 2) * b / bearings;
                int x = ws.x() + (int) Math.round(Math.cos(a) * ring);
                int z = ws.z() + (int) Math.round(Math.sin(a) * ring);
                BlockPos hit = standableUnderCover(raid, x, z, floor, top);
                if (hit != null && free(hit, avoid)) return hit;
            }
        }
        return null;
    }

    private static BlockPos standableUnderCover(ServerLevel raid, int x, int z, int floor, int top) {
        // Forces the chunk to load, so the block reads below see the structure's real blocks.
        raid.getChunk(x >> 4, z >> 4);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // y is the floor block; the two blocks above it must be clear, with a
        // solid block somewhere above those, up to top.
        for (int y = floor; y <= top - 3; y++) {
            if (!raid.getBlockState(p.set(x, y, z)).blocksMotion()) continue;   // not the floor
            if (raid.getBlockState(p.set(x, y + 1, z)).blocksMotion()) continue; // body blocked
            if (raid.getBlockState(p.set(x, y + 2, z)).blocksMotion()) continue; // head blocked
            for (int c = y + 3; c <= top; c++) {
                // Returns the block above the floor, which is the feet position.
                if (raid.getBlockState(p.set(x, c, z)).blocksMotion()) return new BlockPos(x, y + 1, z);
            }
        }
        return null;
    }

    /**
     * Spawn reserved (not yet spawned) quest NPCs once a player comes within
     * their def's radius and, if the def has a {@code requires_quest} group,
     * has an active quest in it.
     */
    public static void tickApproach(ServerLevel raid) {
        if (raid.players().isEmpty()) return; // no one to walk up; skip the list copies
        RaidData data = RaidData.get(raid);
        List<QuestNpc> current = data.questNpcs();
        // Nothing reserved, nothing to trigger.
        boolean anyReserved = false;
        for (QuestNpc n : current) if (!n.spawned()) { anyReserved = true; break; }
        if (!anyReserved) return;
        List<QuestNpc> out = null;
        for (int i = 0; i < current.size(); i++) {
            QuestNpc n = current.get(i);
            if (n.spawned()) continue;
            // A record whose def no longer exists stays reserved and is skipped on every tick.
            NpcSpawnDef def = NpcSpawnDef.byId(n.id());
            if (def == null) continue;
            String req = def.requiresQuest().orElse(null);
            // Uses long so the squares cannot overflow int. Distance is horizontal only, and Y is
            // ignored. For example, a radius of 32 matches when dx*dx+dz*dz <= 1024. A radius of 0
            // or less is treated as 1.
            long r = Math.max(1, def.spawn().radius());
            boolean wanted = false;
            for (ServerPlayer p : raid.players()) {
                long dx = p.getBlockX() - n.x();
                long dz = p.getBlockZ() - n.z();
                if (dx * dx + dz * dz <= r * r
                        && (req == null || QuestManager.hasActiveInGroup(p, req))) {
                    wanted = true;
                    break;
                }
            }
            if (!wanted) continue;
            BlockPos at = new BlockPos(n.x(), n.y(), n.z());
            raid.getChunk(n.x() >> 4, n.z() >> 4);
            // On failure the record stays reserved and is tried again on the next tick.
            if (!spawn(raid, def, at)) continue; // entity could not be created
            spawnEscort(raid, def.id(), at);      // escort, if any
            // The list is copied only on the first spawn, so RaidData is written only when
            // something changed.
            if (out == null) out = new ArrayList<>(current);
            out.set(i, n.asSpawned());
        }
        if (out != null) data.setQuestNpcs(out);
    }

    /** Respawn the already-spawned NPCs recorded in {@code data}, with their escorts. */
    public static void rebuild(ServerLevel raid, RaidData data) {
        // Reserved records are skipped here and still wait for tickApproach. The entity type comes
        // from the record, not the def.
        for (QuestNpc n : data.questNpcs()) {
            NpcSpawnDef def = NpcSpawnDef.byId(n.id());
            if (def == null || !n.spawned()) continue;
            raid.getChunk(n.x() >> 4, n.z() >> 4);
            // The record carries no name, stance or held item; read them from the def.
            String displayName = def.displayName();
            boolean stationary = def.stationary();
            boolean invulnerable = def.invulnerable();
            String mainHand = def.mainHand().orElse(null);
            BlockPos at = new BlockPos(n.x(), n.y(), n.z());
            spawnAt(raid, n.entityType(), n.id(), displayName, at, stationary, invulnerable, mainHand, def);
            spawnEscort(raid, n.id(), at); // rebuild the escort with the NPC
        }
    }

    /** Mobs spawned alongside an anchor NPC, keyed by its npc id. */
    private record Escort(net.minecraft.world.entity.EntityType<?> type, int count) {}

    /**
     * An immutable map, so an id without an entry here gets no escort.
     */
    private static final Map<String, Escort> ESCORTS = Map.of(
            "npc:enforcer", new Escort(net.minecraft.world.entity.EntityTypes.PILLAGER, 2)
    );

    /** Spawn the anchored NPC's escort, if defined, just off its flank. */
    private static void spawnEscort(ServerLevel raid, String id, BlockPos at) {
        Escort escort = ESCORTS.get(id);
        if (escort == null) return;
        int placed = 0;
        for (int i = 0; i < escort.count(); i++) {
            // With count 2, both escorts stand on the +z side, at (2,2) and (-2,2). Copies 2 and 3
            // take the -z corners, and any beyond 4 reuse those corners.
            int dx = (i % 2 == 0) ? 2 : -2;
            int dz = (i < 2) ? 2 : -2;
            // Snap each escort to the open column under its offset.
            BlockPos spot = StructureGeometry.openColumnFloor(raid, at.getX() + dx, at.getZ() + dz);
            if (spot == null) spot = at;
            net.minecraft.world.entity.Entity e = escort.type().create(raid,
                    net.minecraft.world.entity.EntitySpawnReason.EVENT);
            // Non-Mob escort types are created but never added, and they are not counted in
            // placed.
            if (e instanceof net.minecraft.world.entity.Mob m) {
                m.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                        raid.getRandom().nextFloat() * 360f, 0);
                m.finalizeSpawn(raid, raid.getCurrentDifficultyAt(spot),
                        net.minecraft.world.entity.EntitySpawnReason.EVENT, null);
                m.setPersistenceRequired();
                raid.addFreshEntity(m);
                // Runs after the mob is already in the world.
                PillagerBoats.boardOrRelocate(raid, m, spot);
                placed++;
            }
        }
        ExfilCraft.LOGGER
                .info("Quest NPC {}: spawned {}/{} escort mob(s)", id, placed, escort.count());
    }

    /**
     * Spawns and returns how many copies succeeded. Nothing is recorded in RaidData.
     */
    public static int spawnFromDef(ServerLevel level, NpcSpawnDef def, BlockPos at) {
        int want = Math.max(1, def.spawn().count());
        int placed = 0;
        for (int k = 0; k < want; k++) {
            BlockPos spot = at;
            if (k > 0) {
                // Offsets for copy k, in steps of 2 blocks. For example, k=1 gives (0,-2), k=2
                // gives (2,-2) and k=3 gives (-2,0). k=4 gives (0,0), the original spot, and the
                // pattern repeats every 9 copies.
                int dx = (k % 3 - 1) * 2, dz = ((k / 3) % 3 - 1) * 2;
                // Fan extra copies over a grid around the spot, each snapped to
                // the open column under its offset.
                BlockPos floor = StructureGeometry.openColumnFloor(
                        level, at.getX() + dx, at.getZ() + dz);
                // When no open floor is found, the copy keeps the anchor's Y at the raw offset.
                spot = floor != null ? floor : at.offset(dx, 0, dz);
            }
            if (spawn(level, def, spot)) {
                spawnEscort(level, def.id(), spot);
                placed++;
            }
        }
        return placed;
    }

    /**
     * Passes the def as attach, so its equipment and riding or rider mobs are applied too.
     */
    private static boolean spawn(ServerLevel raid, NpcSpawnDef def, BlockPos at) {
        return spawnAt(raid, def.entity(), def.id(), def.displayName(), at, def.stationary(), def.invulnerable(),
                def.mainHand().orElse(null), def) != null;
    }

    /**
     * Spawn one quest NPC of the given entity type, stamped with {@code id}.
     * Returns false if the entity type id is unparseable or unknown.
     *
     * @param stationary true to pin it in place (no AI); false for an NPC that
     *                   should move and fight.
     * @param id         stable id to stamp, or null to leave it unstamped.
     */
    public static boolean spawnAt(ServerLevel raid, String entityTypeId, String id, String displayName,
                                  BlockPos at, boolean stationary, boolean invulnerable) {
        // These overloads pass no def, so the entity gets no def equipment and no attached mobs.
        return spawnAt(raid, entityTypeId, id, displayName, at, stationary, invulnerable, null);
    }

    /** As above, also giving a Mob a held main-hand item ({@code null} for none). */
    public static boolean spawnAt(ServerLevel raid, String entityTypeId, String id, String displayName,
                                  BlockPos at, boolean stationary, boolean invulnerable, String mainHandItem) {
        return spawnAt(raid, entityTypeId, id, displayName, at, stationary, invulnerable, mainHandItem, null) != null;
    }

    /**
     * As above, also applying the def's equipment and attaching its riding/rider
     * mobs when {@code attach} is given. Returns the spawned host, or null.
     */
    public static net.minecraft.world.entity.Entity spawnAt(ServerLevel raid, String entityTypeId, String id, String displayName,
                                    BlockPos at, boolean stationary, boolean invulnerable, String mainHandItem, NpcSpawnDef attach) {
        net.minecraft.world.entity.Entity host = create(raid, entityTypeId, id, displayName, at,
                stationary, invulnerable, mainHandItem,
                attach == null ? NpcEquipment.NONE : attach.equipment());
        // Attached mobs are created only after the host is in the world. A host that fails to
        // create leaves nothing behind.
        if (host == null) return null;
        raid.addFreshEntity(host);
        if (attach != null) attachMobs(raid, attach, host, at);
        return host;
    }

    /** Seat the host on the def's riding mob, and put the def's rider on the host. */
    private static void attachMobs(ServerLevel raid, NpcSpawnDef def,
                                   net.minecraft.world.entity.Entity host, BlockPos at) {
        if (def.riding().isPresent()) {
            net.minecraft.world.entity.Entity mount = createAttached(raid, def, def.riding().get(), at);
            // If the mount cannot be created, the host stays on the ground.
            if (mount != null) {
                raid.addFreshEntity(mount);
                host.startRiding(mount, true, true);
            }
        }
        if (def.rider().isPresent()) {
            net.minecraft.world.entity.Entity rider = createAttached(raid, def, def.rider().get(), at);
            if (rider != null) {
                raid.addFreshEntity(rider);
                rider.startRiding(host, true, true);
            }
        }
    }

    /**
     * Build one attached mob, from its referenced npc def if it has one, else
     * from its own entity id. Its own overrides win; otherwise values come from
     * the referenced def, and stance falls back to the host def. Returns null
     * (logged) when the mob can't be resolved.
     */
    private static net.minecraft.world.entity.Entity createAttached(ServerLevel raid,
                                                                    NpcSpawnDef host,
                                                                    com.renrito.exfilcraft.quest.AttachedMob m,
                                                                    BlockPos at) {
        NpcSpawnDef ref = m.referencedDef();
        // A named npc reference that does not resolve fails outright, rather than falling back to
        // an entity id.
        if (m.npc().isPresent() && ref == null) {
            ExfilCraft.LOGGER.warn(
                    "Quest NPC {}: attached mob references '{}', which is not a quest_npcs def",
                    host.id(), m.reference());
            return null;
        }
        String entityTypeId = ref != null ? ref.entity() : m.entity().orElse(null);
        if (entityTypeId == null) {
            ExfilCraft.LOGGER.warn(
                    "Quest NPC {}: attached mob names neither an entity nor an npc def", host.id());
            return null;
        }
        // Mobs built from a bare entity id carry no stamp, so livePos never reports them.
        String stampId = ref != null ? ref.id() : null;
        // An empty name means the mob is left unnamed (see the isBlank check in create).
        String name = m.displayName().orElse(ref != null ? ref.displayName() : "");
        boolean invulnerable = m.invulnerable().orElse(ref != null ? ref.invulnerable() : host.invulnerable());
        boolean stationary = m.stationary().orElse(ref != null ? ref.stationary() : host.stationary());
        String mainHand = m.mainHand().orElse(ref != null ? ref.mainHand().orElse(null) : null);
        return create(raid, entityTypeId, stampId, name, at, stationary,
                invulnerable, mainHand, ref != null ? ref.equipment() : NpcEquipment.NONE);
    }

    /**
     * Construct (without spawning) one quest NPC entity: position, stance,
     * equipment, held item, persistence, name and quest stamp. Returns
     * {@code null} when the type id is malformed or unknown.
     */
    private static net.minecraft.world.entity.Entity create(ServerLevel raid, String entityTypeId, String id,
                                  String displayName, BlockPos at, boolean stationary, boolean invulnerable,
                                  String mainHandItem, NpcEquipment equipment) {
        net.minecraft.world.entity.EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(net.minecraft.resources.Identifier.tryParse(entityTypeId)).orElse(null);
        if (type == null) return null;
        net.minecraft.world.entity.Entity e = type.create(raid, EntitySpawnReason.EVENT);
        if (e == null) return null;
        // Centred on the block, facing yaw 0.
        e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        if (e instanceof net.minecraft.world.entity.Mob m) {
            if (invulnerable) {
                // An invulnerable NPC skips finalizeSpawn and starts with empty hands.
                m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                        net.minecraft.world.item.ItemStack.EMPTY);
                m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND,
                        net.minecraft.world.item.ItemStack.EMPTY);
            } else {
                m.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            }
            // The def's equipment, applied after finalizeSpawn so it overrides
            // the rolled loadout.
            if (equipment != null && !equipment.isEmpty()) {
                equipment.apply(m, raid, id);
            }
            // Applied after the equipment, so it replaces any main-hand item the equipment gave.
            // An unknown item id is ignored.
            if (mainHandItem != null) {
                net.minecraft.world.item.Item item = BuiltInRegistries.ITEM
                        .getOptional(net.minecraft.resources.Identifier.tryParse(mainHandItem)).orElse(null);
                if (item != null) {
                    m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                            new net.minecraft.world.item.ItemStack(item));
                    // Always drop the held item on death.
                    m.setDropChance(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 2.0f);
                }
            }
            // Keeps the NPC from despawning.
            m.setPersistenceRequired();
            // Only Mobs are pinned, so the stationary flag has no effect on other entity types.
            if (stationary) m.setNoAi(true);
        }
        if (invulnerable) e.setInvulnerable(true);
        // displayName must not be null, because isBlank would throw.
        if (!displayName.isBlank()) {
            e.setCustomName(Component.literal(displayName));
            e.setCustomNameVisible(true);
        }
        // A null id leaves the entity unstamped, so livePos and tickApproach bookkeeping cannot
        // see it.
        if (id != null) QuestActors.stamp(e, id);
        return e;
    }
}
