package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.OrblingEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Keeps the raid level's {@link OrblingEntity} population up to the configured target by spawning
 * them around players, and discards orblings no player is near.
 *
 * <p>A spawn point is picked in a ring of {@link #INNER_RADIUS}..{@link #OUTER_RADIUS} blocks
 * around a player. It needs a loaded chunk, a sturdy, dry floor with two air blocks above it, no
 * player within {@link #INNER_RADIUS}, and must not be over the extraction portal; the orbling
 * then spawns {@link #FLOAT_HEIGHT} blocks above that floor.
 */
public final class OrblingSpawner {

    private OrblingSpawner() {}

    private static final int INNER_RADIUS = 16;
    private static final int OUTER_RADIUS = 40;
    /** Orblings farther than {@code OUTER_RADIUS} plus this from every player are discarded. */
    private static final int FAR_DESPAWN_MARGIN = 24;
    /** Floor search: how far above and below the player’s level the floor is looked for. */
    private static final int FLOOR_SCAN_UP = 6;
    private static final int FLOOR_SCAN_DOWN = 24;
    /** Float this many blocks above the floor. */
    private static final int FLOAT_HEIGHT = 3;
    private static final int SPAWN_ATTEMPTS_PER_PLAYER = 3;

    public static void tick(MinecraftServer server, ServerLevel raid) {
        int target = ExfilCraftConfig.DEEP_DARK_ORBLING_TARGET.get();
        List<ServerPlayer> players = RaidSpawnBooster.playersIn(server, raid);
        if (players.isEmpty()) return;
        // Culling runs before the target check, so stray orblings are still removed when spawning
        // is disabled. With no players, nothing runs at all.
        cullStray(raid, players);
        if (target <= 0) return; // spawning disabled
        int current = countOrblings(raid);
        if (current >= target) return;
        // a few attempts per player, starting from a different player each tick
        int count = players.size();
        // Rotates the starting player so no one always gets the first attempts. For example, game
        // time 100 with 3 players starts at index 1.
        int start = Math.floorMod(raid.getGameTime(), count);
        for (int k = 0; k < count; k++) {
            ServerPlayer player = players.get((start + k) % count);
            for (int i = 0; i < SPAWN_ATTEMPTS_PER_PLAYER; i++) {
                // Rechecked on every attempt, so one tick never spawns past the target.
                if (current >= target) return;
                if (trySpawnNear(raid, players, player)) current++;
            }
        }
    }

    private static int countOrblings(ServerLevel raid) {
        return raid.getEntities(EntityTypeTest.forClass(OrblingEntity.class), LivingEntity::isAlive).size();
    }

    /** Discard orblings no player is anywhere near. */
    private static void cullStray(ServerLevel raid, List<ServerPlayer> players) {
        int radius = OUTER_RADIUS + FAR_DESPAWN_MARGIN;
        // Compared squared (64 × 64 = 4096) to avoid a square root. The distance is measured in
        // 3D, including height.
        double radiusSq = (double) radius * radius;
        var orblings = raid.getEntities(EntityTypeTest.forClass(OrblingEntity.class), LivingEntity::isAlive);
        for (OrblingEntity o : orblings) {
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : players) best = Math.min(best, o.distanceToSqr(p));
            if (best > radiusSq) o.discard();
        }
    }

    private static boolean trySpawnNear(ServerLevel raid, List<ServerPlayer> players, ServerPlayer player) {
        RandomSource rng = raid.getRandom();

        // random point in the [INNER, OUTER] ring around this player
        double angle = rng.nextDouble() * 2.0 * Math.PI;
        // The distance is uniform in 16..40, not uniform over the ring's area, so points sit more
        // densely near the inner edge.
        double dist = INNER_RADIUS + rng.nextDouble() * (OUTER_RADIUS - INNER_RADIUS);
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);

        // no player's column within INNER_RADIUS of the point
        if (RaidSpawnBooster.anyPlayerNearColumn(players, x, z, INNER_RADIUS)) return false;
        // skip unloaded positions
        if (!raid.isLoaded(new BlockPos(x, player.getBlockY(), z))) return false;
        BlockPos floor = findFloor(raid, x, z, player.getBlockY());
        if (floor == null) return false;
        BlockPos spawn = floor.above(FLOAT_HEIGHT);
        // findFloor only checked the two blocks above the floor; the float position, 3 blocks up,
        // is checked here.
        if (!raid.getBlockState(spawn).isAir()) return false;

        // no player within INNER_RADIUS of the spawn position itself
        if (RaidSpawnBooster.anyPlayerNear(players, x + 0.5, spawn.getY() + 0.1, z + 0.5, INNER_RADIUS)) return false;

        // never over the extraction portal
        if (RaidManager.isOverExtractionPortal(raid, floor.above())) return false;

        // The cast assumes ORBLING creates an OrblingEntity. A null result counts as a failed
        // attempt.
        OrblingEntity o = ModEntities.ORBLING.get().create(raid, EntitySpawnReason.NATURAL);
        if (o == null) return false;
        o.snapTo(x + 0.5, spawn.getY() + 0.1, z + 0.5, rng.nextFloat() * 360f, 0f);
        o.finalizeSpawn(raid, raid.getCurrentDifficultyAt(spawn), EntitySpawnReason.NATURAL, null);
        // Persistent orblings do not despawn naturally, so removal is left to cullStray.
        o.setPersistenceRequired();
        raid.addFreshEntity(o);
        return true;
    }

    /**
     * Highest sturdy, dry floor with two air blocks above it, scanning from
     * {@code playerY + FLOOR_SCAN_UP} down to {@code playerY - FLOOR_SCAN_DOWN}; null if none.
     */
    private static BlockPos findFloor(ServerLevel level, int x, int z, int playerY) {
        // Scans top-down over 31 y values, so the highest qualifying floor wins.
        for (int y = playerY + FLOOR_SCAN_UP; y >= playerY - FLOOR_SCAN_DOWN; y--) {
            BlockPos floor = new BlockPos(x, y, z);
            BlockState fs = level.getBlockState(floor);
            if (!fs.isFaceSturdy(level, floor, Direction.UP)) continue; // need a real surface
            if (!fs.getFluidState().isEmpty()) continue;                 // not standing in fluid
            if (level.getBlockState(floor.above()).isAir()
                    && level.getBlockState(floor.above(2)).isAir()) {
                return floor;
            }
        }
        return null;
    }
}
