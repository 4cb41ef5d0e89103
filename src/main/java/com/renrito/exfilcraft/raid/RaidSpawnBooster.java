package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.events.RaidSpawnSuppressionHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.DropChances;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSpawnOverride;

/**
 * Keeps the hostile population of a raid world topped up: refills managed
 * hostiles toward a local target around each player, under a dimension-wide
 * ceiling ({@code RaidDimensionHostileMax}). Targets are independent per
 * dimension and, in the Overworld, per day and night phase.
 *
 * <p>Mobs are spawned server-side into the raid {@code ServerLevel} and
 * {@linkplain net.minecraft.world.entity.Entity#getPersistentData() tagged} so
 * only this booster's own mobs are ever trimmed or culled. All settings are
 * read from the config on every pass.
 *
 * @see RaidMobTuning for the tuning applied to each spawn
 * @see RaidManager
 */
public final class RaidSpawnBooster {

    /** No spawn lands within this many blocks of a player, and no trim takes a mob this close to one. */
    static final int INNER_RADIUS = 24;
    /** Persistent-data marker distinguishing booster spawns from other mobs. */
    private static final String MANAGED_TAG = "exfilcraft:managed";
    /** Mobs farther than this beyond the spawn radius from ALL players are culled. */
    private static final int FAR_DESPAWN_MARGIN = 32;
    /** Vertical scan for a floor above the player: ledges, fortress decks, pillar tops. */
    private static final int FLOOR_SCAN_UP = 8;
    /** Vertical scan below: caves, chasms, basement levels. */
    private static final int FLOOR_SCAN_DOWN = 24;
    /** How far up a water column above a submerged floor is measured. */
    private static final int MAX_WATER_SCAN = 64;
    /** Below this much water above a floor there is no room for a swimmer. */
    private static final int MIN_WATER_DEPTH = 3;

    private RaidSpawnBooster() {}

    /**
     * One spawn pass for a raid dimension:
     * <ul>
     *   <li><b>Trim</b> (only with {@code RaidTrimOverCap}): a dimension count
     *       over the ceiling sheds the mobs farthest from any player; then any
     *       single player's band over the local target sheds its farthest
     *       mobs.</li>
     *   <li><b>Stray cull</b>: rides far beyond every player are removed.</li>
     *   <li><b>Refill</b>: each player whose local band is under the local
     *       target gets up to {@code RaidSpawnRefillPerPlayer} attempts
     *       until the dimension's ceiling is reached.</li>
     * </ul>
     */
    public static void tick(MinecraftServer server, ServerLevel raid, RaidMap map) {
        if (!ExfilCraftConfig.RAID_MANAGED_SPAWNS_ENABLED.get()) {
            return;
        }
        if (raid.getDifficulty() == Difficulty.PEACEFUL) {
            // no hostiles spawn on peaceful
            return;
        }

        // A day is 24000 ticks and the first 12000 count as day. For example, clock time 30000
        // gives 6000, which is day, and 42000 gives 18000, which is night.
        boolean daytime = raid.getDefaultClockTime() % 24000L < 12000L;
        int localMax = targetFor(map.id(), daytime);
        int dimensionMax = (int) ExfilCraftConfig.RAID_DIMENSION_HOSTILE_MAX.get();
        // one player listing shared by spawn, cull and trim - the pass must see
        // the same player set the mobs were judged against
        List<ServerPlayer> players = playersIn(server, raid);
        List<Mob> managed = managedHostiles(raid);
        int localRadius = ExfilCraftConfig.RAID_SPAWN_LOCAL_RADIUS.get();

        // the trim first, so the refill below budgets against the trimmed count
        if (ExfilCraftConfig.RAID_TRIM_OVER_CAP.get()) {
            // A ceiling of 0 turns the dimension trim off as well as the refill.
            if (dimensionMax > 0) {
                trimOverCap(players, managed, dimensionMax);
            }
            // A local target of 0 turns the crowd trim off as well as spawning.
            if (localMax > 0) {
                trimLocalCrowds(players, managed, localMax, localRadius);
            }
        }
        // the stray cull runs even when spawning is off
        cullStrayManaged(players, managed);
        if (localMax <= 0) {
            return; // 0 = spawning off
        }
        if (dimensionMax <= 0) {
            return; // 0 = refill off
        }
        // The trims and the cull remove mobs from this list, so the budget counts only what
        // survived them.
        int current = managed.size();
        if (current >= dimensionMax) {
            return;
        }

        int radius = ExfilCraftConfig.RAID_SPAWN_RADIUS.get();
        int refillPerPlayer = ExfilCraftConfig.RAID_SPAWN_REFILL_PER_PLAYER.get();
        // round-robin from a game-time cursor: no extra state, no starting-player bias
        int count = players.size();
        if (count == 0) {
            return;
        }
        // floorMod keeps the start index in 0..count-1 even for a negative game time. For example,
        // with 3 players and game time 10 the pass visits players 1, 2, 0, and the next tick
        // starts one player later.
        int start = Math.floorMod(raid.getGameTime(), count);
        for (int k = 0; k < count; k++) {
            ServerPlayer player = players.get((start + k) % count);
            if (countWithin(managed, player, localRadius) >= localMax) {
                continue;
            }
            for (int i = 0; i < refillPerPlayer; i++) {
                // The ceiling is checked before every attempt, not once per player, because
                // earlier players' spawns use up the same dimension budget.
                if (current >= dimensionMax) {
                    return; // the dimension is at its ceiling
                }
                Mob spawned = trySpawnNear(raid, players, player, radius);
                if (spawned != null) {
                    managed.add(spawned);
                    current++;
                    // The band is recounted after each success, because a spawn may also land in
                    // this player's band.
                    if (countWithin(managed, player, localRadius) >= localMax) {
                        break; // band full - next player
                    }
                }
            }
        }
    }

    /**
     * Our managed hostiles in one dimension. Ender Dragons are left out: the
     * trim never touches them and the counts never see them.
     */
    private static List<Mob> managedHostiles(ServerLevel raid) {
        // The result is copied into a fresh ArrayList because the pass adds to it and removes from
        // it.
        return new ArrayList<>(raid.getEntities(EntityTypeTest.forClass(Mob.class),
                m -> m.isAlive() && !(m instanceof EnderDragon) && isManaged(m)));
    }

    /** Managed mobs standing in {@code player}'s local band. */
    private static int countWithin(List<Mob> managed, ServerPlayer player, int radius) {
        // The square is taken in double so a large configured radius cannot overflow int.
        double radiusSq = (double) radius * (double) radius;
        int n = 0;
        for (Mob m : managed) {
            if (m.distanceToSqr(player) <= radiusSq) {
                n++;
            }
        }
        return n;
    }

    /**
     * Per-player crowd trim for {@code RaidTrimOverCap}: a player whose own
     * band is over the local target sheds its farthest mobs back toward that
     * target. The dimension trim only sees aggregate totals, which can hide a
     * stack on one player.
     *
     * <p>Mobs within {@link #INNER_RADIUS} of any player are kept, as are mobs
     * inside the band of another player whose own band is under its target.
     * Rides carrying picked-up loot are spared instead of discarded.
     *
     * <p>A passenger is never selected directly - the walk and the discards
     * run on ride roots, so a stack is judged once and discarded whole.
     */
    private static void trimLocalCrowds(List<ServerPlayer> players,
                                        List<Mob> managed, int localMax, int radius) {
        if (players.isEmpty()) {
            return;
        }
        double radiusSq = (double) radius * (double) radius;
        double innerSq = RaidSpawnBooster.INNER_RADIUS * RaidSpawnBooster.INNER_RADIUS;
        for (ServerPlayer player : players) {
            // over counts individual managed mobs in the band, while the walk below goes by ride
            // roots.
            int over = countWithin(managed, player, radius) - localMax;
            if (over <= 0) {
                continue;
            }
            // roots only, farthest first - one decision per stack
            List<Mob> crowd = new ArrayList<>();
            for (Mob m : managed) {
                if (m.distanceToSqr(player) > radiusSq) {
                    continue;
                }
                Mob root = rideRoot(m);
                // Riders in the band map to their shared root, so each stack joins the crowd once.
                if (!crowd.contains(root)) {
                    crowd.add(root);
                }
            }
            // The crowd is sorted by distance from this player, not from the nearest player.
            crowd.sort((a, b) -> Double.compare(b.distanceToSqr(player), a.distanceToSqr(player)));
            for (Mob m : crowd) {
                if (over <= 0) {
                    break;
                }
                // A skipped ride still counts toward over, so the player may stay above the local
                // target after the trim.
                if (nearestPlayerDistSq(m, players) < innerSq
                        || wantedByAnother(m, player, players, managed, localMax, radius)) {
                    continue; // too close to a player, or wanted by another player - leave it be
                }
                if (rideCarriesPickedUpLoot(m)) {
                    // spareRide removes the ride's managed mobs from the list, so they stop
                    // counting toward any band.
                    over -= spareRide(m, managed); // looters are spared, not discarded
                } else {
                    over -= discardRide(m, managed);
                }
            }
        }
    }

    /**
     * True when a managed mob sits inside the band of some OTHER player whose
     * own band is under its local target. Keeps the crowd trim from taking a
     * mob that the refill would want back for that player.
     */
    private static boolean wantedByAnother(Mob m, ServerPlayer crowded, List<ServerPlayer> players,
                                           List<Mob> managed, int localMax, int radius) {
        double radiusSq = (double) radius * (double) radius;
        for (ServerPlayer other : players) {
            if (other == crowded || m.distanceToSqr(other) > radiusSq) {
                continue;
            }
            // The other player's band is counted over the whole list, which includes the mobs of
            // the crowded player.
            if (countWithin(managed, other, radius) < localMax) {
                return true;
            }
        }
        return false;
    }

    /** Every server player in a raid dimension. */
    static List<ServerPlayer> playersIn(MinecraftServer server, ServerLevel raid) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Levels are compared by identity, so only players in this exact ServerLevel are
            // listed.
            if (p.level() == raid) {
                players.add(p);
            }
        }
        return players;
    }

    /**
     * True when any player stands within {@code radius} horizontal blocks of a
     * column - a column, not a spot, so "too close" cannot depend on where in
     * the column the probe happened to land.
     */
    static boolean anyPlayerNearColumn(List<ServerPlayer> players, int x, int z, int radius) {
        double radiusSq = (double) radius * (double) radius;
        // The +0.5 measures from the centre of the column's block rather than its corner.
        double cx = x + 0.5;
        double cz = z + 0.5;
        for (ServerPlayer p : players) {
            double dx = p.getX() - cx;
            double dz = p.getZ() - cz;
            if (dx * dx + dz * dz < radiusSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any player stands within {@code radius} blocks of a point -
     * the point-based guard for a found spawn spot.
     */
    static boolean anyPlayerNear(List<ServerPlayer> players, double x, double y, double z, int radius) {
        double radiusSq = (double) radius * (double) radius;
        for (ServerPlayer p : players) {
            double dx = p.getX() - x;
            double dy = p.getY() - y;
            double dz = p.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radiusSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sheds managed mobs farthest from any player until the dimension is back
     * under target. Mobs within {@link #INNER_RADIUS} of a player are kept.
     *
     * <p>Rides carrying loot a mob picked up are spared: untagged and made
     * persistent rather than discarded.
     *
     * <p>The dimension trim runs <em>before</em> the refill in the same pass,
     * so nothing shed this pass is counted by the refill.
     */
    private static void trimOverCap(List<ServerPlayer> players, List<Mob> managed, int target) {
        if (players.isEmpty()) {
            return;
        }
        int over = managed.size() - target;
        if (over <= 0) {
            return;
        }
        // mobs this close to a player are never trimmed
        double innerSq = INNER_RADIUS * (double) INNER_RADIUS;
        List<Mob> candidates = new ArrayList<>();
        // This iterates over a copy because spareRide removes entries from managed inside the
        // loop.
        for (Mob m : List.copyOf(managed)) {
            if (rideRoot(m) != m) {
                continue; // passengers are judged with their mounts, never alone
            }
            // A loot-carrying ride is spared here whether or not it is near a player, and it is
            // never a discard candidate.
            if (rideCarriesPickedUpLoot(m)) {
                over -= spareRide(m, managed);
                continue;
            }
            if (nearestPlayerDistSq(m, players) < innerSq) {
                continue; // too close to a player
            }
            candidates.add(m);
        }
        // farthest first
        candidates.sort((a, b) -> Double.compare(nearestPlayerDistSq(b, players), nearestPlayerDistSq(a, players)));
        for (Mob m : candidates) {
            if (over <= 0) {
                break;
            }
            // over drops by the slots actually freed, so a ride of several managed mobs counts for
            // each of them.
            over -= discardRide(m, managed);
        }
    }

    /**
     * Culls managed rides whose root is farther than the spawn radius plus
     * {@link #FAR_DESPAWN_MARGIN} from every player; looters are spared.
     */
    private static void cullStrayManaged(List<ServerPlayer> players, List<Mob> managed) {
        if (players.isEmpty()) {
            return; // no players to measure distance against
        }
        int radius = ExfilCraftConfig.RAID_SPAWN_RADIUS.get() + FAR_DESPAWN_MARGIN;
        double radiusSq = (double) radius * (double) radius;
        // This iterates over a copy because discardRide and spareRide remove from managed while
        // the loop runs.
        for (Mob m : List.copyOf(managed)) {
            if (!managed.contains(m)) {
                continue; // already shed as a passenger of an earlier chain
            }
            Mob root = rideRoot(m);
            // This uses the root's distance, so a rider and its mount are never split by the cull.
            if (nearestPlayerDistSq(root, players) <= radiusSq) {
                continue; // the STACK's anchor decides, whichever half strayed
            }
            if (rideCarriesPickedUpLoot(root)) {
                spareRide(root, managed); // looters are spared, riders included
            } else {
                discardRide(root, managed);
            }
        }
    }

    /**
     * The root vehicle of a rider stack when it is a managed mob, otherwise
     * the mob itself, so eligibility is judged once per stack.
     */
    private static Mob rideRoot(Mob m) {
        // A mount that is not managed does not count as a root. The mob is then judged on its own.
        return m.getRootVehicle() instanceof Mob mount && isManaged(mount) ? mount : m;
    }

    /**
     * Discards a ride whole - the root and its managed passengers, removed
     * from the budget list before the discards. Unmanaged riders are not
     * discarded. Returns how many budget slots it freed.
     */
    private static int discardRide(Mob root, List<Mob> managed) {
        // The root goes in first and unconditionally. Passengers join only when they are managed
        // mobs.
        List<Entity> doomed = new ArrayList<>();
        doomed.add(root);
        for (Entity e : root.getSelfAndPassengers().toList()) {
            if (e != root && e instanceof Mob mob && isManaged(mob)) {
                doomed.add(e);
            }
        }
        int removed = 0;
        for (Entity e : doomed) {
            // Only entries still in the budget list count, so a mob already removed is not freed
            // twice.
            if (e instanceof Mob mob && managed.remove(mob)) {
                removed++;
            }
        }
        // Entities are discarded only after the budget list is updated, as the method doc
        // requires.
        for (Entity e : doomed) {
            e.discard();
        }
        return removed;
    }

    /** True when the root or any managed mob in its ride stack carries loot it picked up. */
    private static boolean rideCarriesPickedUpLoot(Mob root) {
        for (Entity e : root.getSelfAndPassengers().toList()) {
            if (e instanceof Mob mob && (mob == root || isManaged(mob)) && carriesPickedUpLoot(mob)) {
                return true;
            }
        }
        return false;
    }

    /** Spares every managed segment of a ride stack; unmanaged riders are left be. Returns how many budget slots it freed. */
    private static int spareRide(Mob root, List<Mob> managed) {
        int removed = 0;
        for (Entity e : root.getSelfAndPassengers().toList()) {
            if (e instanceof Mob mob && (mob == root || isManaged(mob))) {
                spareLooter(mob);
                if (managed.remove(mob)) {
                    removed++;
                }
            }
        }
        return removed;
    }

    private static boolean isManaged(Mob m) {
        return m.getPersistentData().getBooleanOr(MANAGED_TAG, false);
    }

    /**
     * True when an equipment slot whose drop chance is preserved holds
     * something - the mark of an item the mob picked up in play.
     */
    private static boolean carriesPickedUpLoot(Mob m) {
        DropChances chances = m.getDropChances();
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            // Per the class doc, a preserved drop chance on a non-empty slot marks an item the mob
            // picked up. Equipment from spawning alone does not count.
            if (chances.isPreserved(slot) && !m.getItemBySlot(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spares a mob carrying picked-up loot: drop the booster tag (so no count
     * or cull targets it again) and make it persistent.
     */
    private static void spareLooter(Mob m) {
        m.getPersistentData().remove(MANAGED_TAG);
        // Without the tag it drops out of every count and cull here, and persistence keeps it from
        // despawning naturally.
        m.setPersistenceRequired();
    }

    /** Squared distance from a mob to its closest player. */
    private static double nearestPlayerDistSq(Mob m, List<ServerPlayer> players) {
        // With no players this returns Double.MAX_VALUE. Every caller returns early on an empty
        // player list first.
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : players) {
            best = Math.min(best, m.distanceToSqr(p));
        }
        return best;
    }

    private static int targetFor(String mapId, boolean daytime) {
        return switch (mapId) {
            case "nether" -> ExfilCraftConfig.NETHER_HOSTILE_TARGET.get();
            case "end" -> ExfilCraftConfig.END_HOSTILE_TARGET.get();
            // Any map id other than "nether" or "end" uses the Overworld day and night targets.
            default -> daytime
                    ? ExfilCraftConfig.OVERWORLD_DAY_HOSTILE_TARGET.get()
                    : ExfilCraftConfig.OVERWORLD_NIGHT_HOSTILE_TARGET.get();
        };
    }

    /**
     * One spawn attempt at a random spot between {@link #INNER_RADIUS} and
     * {@code radius} blocks from {@code player}. Returns the spawned mob, or
     * null when the spot or the picked type is rejected.
     */
    private static Mob trySpawnNear(ServerLevel raid, List<ServerPlayer> players, ServerPlayer player, int radius) {
        RandomSource rng = raid.getRandom();
        double angle = rng.nextDouble() * 2.0 * Math.PI;
        // For example, a radius of 64 gives a distance in [24, 64) from the player.
        double dist = INNER_RADIUS + rng.nextDouble() * (radius - INNER_RADIUS);
        // floor, not a cast, so negative coordinates round toward the lower block. For example,
        // -3.5 gives -4 where (int) would give -3.
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
        // This is a horizontal check, so it rejects the column before any block is read.
        if (anyPlayerNearColumn(players, x, z, INNER_RADIUS)) {
            return null;
        }
        // This keeps the floor scans below from reaching into chunks that are not loaded.
        if (!raid.isLoaded(new BlockPos(x, player.getBlockY(), z))) {
            return null;
        }
        // a submerged floor first, then the dry floor scan
        BlockPos feet = findWaterSpawn(raid, x, z, player.getBlockY(), rng);
        if (feet == null) {
            feet = findSpawnFloor(raid, x, z, player.getBlockY());
        }
        if (feet == null) {
            return null;
        }
        if (anyPlayerNear(players, x + 0.5, feet.getY(), z + 0.5, INNER_RADIUS)) {
            return null;
        }
        if (RaidManager.isOverExtractionPortal(raid, feet)) {
            return null;
        }
        MobSpawnSettings.SpawnerData picked = pickMonster(raid, feet);
        if (picked == null) {
            return null;
        }
        EntityType<?> type = picked.type();
        // with daytime hostiles on, most types are checked under trial-spawner
        // rules so light does not block them; slimes and drowned keep natural rules
        EntitySpawnReason checkReason = ExfilCraftConfig.RAID_DAYTIME_HOSTILES.get()
                && type != EntityTypes.SLIME && type != EntityTypes.DROWNED
                ? EntitySpawnReason.TRIAL_SPAWNER
                : EntitySpawnReason.NATURAL;
        // The placement check runs first, then the type's spawn rules, then a collision test of
        // the box at the chosen feet.
        if (!SpawnPlacements.isSpawnPositionOk(type, raid, feet)) {
            return null;
        }
        if (!SpawnPlacements.checkSpawnRules(type, raid, checkReason, feet, rng)) {
            return null;
        }
        if (!raid.noCollision(type.getSpawnAABB(x + 0.5, feet.getY(), z + 0.5))) {
            return null;
        }
        // create can give null or a non-Mob type. Either way the attempt counts as failed.
        if (type.create(raid, EntitySpawnReason.NATURAL) instanceof Mob mob) {
            mob.snapTo(x + 0.5, feet.getY(), z + 0.5, rng.nextFloat() * 360.0F, 0.0F);
            BlockPos spawnedAt = feet;
            RaidSpawnSuppressionHandler.asOwnSpawn(() -> mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(spawnedAt),
                    EntitySpawnReason.NATURAL, null));
            // finalizeSpawn may have mounted the mob; tune and tag the whole stack
            Mob root = mob.getRootVehicle() instanceof Mob mount ? mount : mob;
            for (Entity e : root.getSelfAndPassengers().toList()) {
                if (e instanceof Mob part) {
                    RaidMobTuning.applyNightStrength(part, raid);
                    RaidMobTuning.applyNetherPillagerGear(part, raid);
                    RaidMobTuning.applyBowlessSkeleton(part, raid);
                    part.setPersistenceRequired();
                    part.getPersistentData().putBoolean(MANAGED_TAG, true);
                }
            }
            raid.addFreshEntityWithPassengers(mob);
            // Only this mob joins the caller's budget list now. A tagged mount or rider it gained
            // is counted from the next pass's scan.
            return mob;
        }
        return null;
    }

    /**
     * Finds solid ground near a player's height - above, level, or a short way
     * down (caves, chasms, basements). Returns the feet position, with two
     * blocks of air above the floor.
     */
    private static BlockPos findSpawnFloor(ServerLevel level, int x, int z, int playerY) {
        // The scan runs top-down, so a floor above the player wins over one below. This covers 33
        // heights, from 8 above to 24 below the player's Y.
        for (int y = playerY + FLOOR_SCAN_UP; y >= playerY - FLOOR_SCAN_DOWN; y--) {
            BlockPos floor = new BlockPos(x, y, z);
            BlockState fs = level.getBlockState(floor);
            // An empty fluid state rules out waterlogged floors.
            if (fs.isFaceSturdy(level, floor, Direction.UP) && fs.getFluidState().isEmpty()) {
                BlockPos feet = floor.above();
                if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()) {
                    return feet;
                }
            }
        }
        return null;
    }

    /**
     * Looks for a submerged floor in the column: the first sturdy, dry floor
     * found scanning down with at least {@code MIN_WATER_DEPTH} blocks of water
     * above it yields a random feet height inside that water. Returns null
     * otherwise, and the floor scan takes over.
     */
    private static BlockPos findWaterSpawn(ServerLevel level, int x, int z, int playerY, RandomSource rng) {
        for (int y = playerY + FLOOR_SCAN_UP; y >= playerY - FLOOR_SCAN_DOWN; y--) {
            BlockPos floor = new BlockPos(x, y, z);
            BlockState fs = level.getBlockState(floor);
            if (!fs.isFaceSturdy(level, floor, Direction.UP) || !fs.getFluidState().isEmpty()) {
                continue; // no dry sturdy floor at this height: keep descending
            }
            int depth = 0;
            while (depth < MAX_WATER_SCAN
                    && level.getFluidState(new BlockPos(x, y + 1 + depth, z)).is(FluidTags.WATER)) {
                depth++;
            }
            if (depth < MIN_WATER_DEPTH) {
                // The highest dry floor decides the whole column. A shallow result stops the
                // search rather than going on to deeper floors below.
                return null; // dry land or shallow water; the floor scan owns this column
            }
            // feet somewhere in the water column above the floor
            return new BlockPos(x, y + 2 + rng.nextInt(depth - 1), z);
        }
        return null;
    }

    /** Picks a weighted random monster from the spawn list at {@code pos}. */
    private static MobSpawnSettings.SpawnerData pickMonster(ServerLevel level, BlockPos pos) {
        WeightedList<MobSpawnSettings.SpawnerData> mobs = monsterListAt(level, pos);
        if (mobs.isEmpty()) {
            return null;
        }
        // orElse(null) treats an empty pick as a rejected attempt, like an empty list.
        return mobs.getRandom(level.getRandom()).orElse(null);
    }

    /**
     * The monster spawn list at {@code pos}: the fortress override inside a
     * Nether fortress, the plain biome list inside a pillager outpost, and the
     * generator's list everywhere else.
     */
    private static WeightedList<MobSpawnSettings.SpawnerData> monsterListAt(ServerLevel level, BlockPos pos) {
        if (NaturalSpawner.isInNetherFortressBounds(pos, level, MobCategory.MONSTER, level.structureManager())) {
            Structure fortress = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .getValueOrThrow(BuiltinStructures.FORTRESS);
            StructureSpawnOverride overrides = fortress.spawnOverrides().get(MobCategory.MONSTER);
            // With no fortress override for monsters, the position falls through to the checks
            // below.
            if (overrides != null) {
                return overrides.spawns();
            }
        }
        Structure outpost = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValueOrThrow(BuiltinStructures.PILLAGER_OUTPOST);
        // Inside a pillager outpost this reads the biome's own list instead of asking the
        // generator.
        if (level.structureManager().getStructureAt(pos, outpost).isValid()) {
            return level.getBiome(pos).value().getMobSettings().getMobs(MobCategory.MONSTER);
        }
        return level.getChunkSource().getGenerator()
                .getMobsAt(level.getBiome(pos), level.structureManager(), MobCategory.MONSTER, pos);
    }
}
