package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.EchosEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Maintains a population of {@link EchosEntity} in the raid level. Each tick, Echos far from every
 * player are discarded; then, while the population is under the configured target and the spawn
 * chance passes, one Echos is spawned on a ring around a player who has fewer than the local maximum
 * nearby. Spawned mobs are persistent, so the far-distance cull is what removes them.
 */
public final class EchosSpawner {
    private EchosSpawner() {
    }

    /** New spawns keep at least this far from every player. */
    private static final int INNER_RADIUS = 16;
    /** ...and at most this far from the player they are spawned around. */
    private static final int OUTER_RADIUS = 40;
    /** A mob counts against a player's local maximum only this close. */
    private static final int LOCAL_RADIUS = 64;

    /** Echos farther than this from every player are discarded. */
    private static final int FAR_DESPAWN_RADIUS = 128;

    /** Floor search starts this far above the player's Y... */
    private static final int FLOOR_SCAN_UP = 6;
    /** ...and goes down to this far below it. */
    private static final int FLOOR_SCAN_DOWN = 24;

    /** Spawn attempts per eligible player before moving on to the next one. */
    private static final int SPAWN_ATTEMPTS_PER_PLAYER = 3;

    /**
     * Runs once per tick. It returns before scanning when the raid has no players, so every later
     * step can assume at least one player.
     */
    public static void tick(MinecraftServer server, ServerLevel raid) {
        int target = ExfilCraftConfig.DEEP_DARK_ECHOS_TARGET.get();
        int localMax = ExfilCraftConfig.DEEP_DARK_ECHOS_LOCAL_MAX.get();

        List<ServerPlayer> players = RaidSpawnBooster.playersIn(server, raid);
        if (players.isEmpty()) {
            return;
        }

        // Scan the raid once; both the stray sweep and the spawn pass read this snapshot.
        List<? extends EchosEntity> alive = raid.getEntities(EntityTypeTest.forClass(EchosEntity.class), LivingEntity::isAlive);

        // Culling runs before the config checks, so strays are still removed when spawning is
        // turned off with a target or local maximum of zero or less.
        cullStray(alive, players);
        if (target <= 0 || localMax <= 0) {
            return;
        }
        // The snapshot still holds Echos that cullStray just discarded, so this count is taken
        // from before the cull.
        if (alive.size() >= target) {
            return;
        }
        // Spawns only when the roll is below the chance: a chance of 0 never spawns, and 1 or more
        // always passes.
        if (raid.getRandom().nextDouble() >= ExfilCraftConfig.DEEP_DARK_ECHOS_SPAWN_CHANCE.get()) {
            return;
        }

        // Rotate the starting player with the game time so no player is always served first.
        int count = players.size();
        // floorMod keeps the index in range for the long game time. For example, game time 1003
        // with 3 players starts at index 2.
        int start = Math.floorMod(raid.getGameTime(), count);
        for (int k = 0; k < count; k++) {
            ServerPlayer player = players.get((start + k) % count);
            if (countWithin(alive, player, LOCAL_RADIUS) >= localMax) {
                continue;
            }
            for (int i = 0; i < SPAWN_ATTEMPTS_PER_PLAYER; i++) {
                if (trySpawnNear(raid, players, player)) {
                    // At most one Echos is spawned per tick.
                    return;
                }
            }
        }
    }

    /** Number of living Echos within {@code radius} of {@code player}. */
    private static int countWithin(List<? extends EchosEntity> echos, ServerPlayer player, int radius) {
        double radiusSq = (double) radius * radius;
        int n = 0;
        for (EchosEntity echo : echos) {
            // isAlive skips Echos that cullStray discarded earlier this tick, because the snapshot
            // still contains them.
            if (echo.isAlive() && echo.distanceToSqr(player) <= radiusSq) {
                n++;
            }
        }
        return n;
    }

    /** Discards every Echos whose nearest player is farther than {@link #FAR_DESPAWN_RADIUS}. */
    private static void cullStray(List<? extends EchosEntity> echos, List<ServerPlayer> players) {
        double radiusSq = (double) FAR_DESPAWN_RADIUS * FAR_DESPAWN_RADIUS;
        for (EchosEntity echo : echos) {
            // players is never empty here, so best always ends up as a real distance.
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : players) {
                best = Math.min(best, echo.distanceToSqr(p));
            }
            if (best > radiusSq) {
                echo.discard();
            }
        }
    }

    /** Tries to spawn one Echos at a random column on a ring around {@code p}. */
    private static boolean trySpawnNear(ServerLevel raid, List<ServerPlayer> players,
                                        ServerPlayer p) {
        RandomSource rng = raid.getRandom();
        double angle = rng.nextDouble() * 2 * Math.PI;
        // Spawn distance falls in [16, 40) blocks from the player.
        double dist = INNER_RADIUS + rng.nextDouble() * (OUTER_RADIUS - INNER_RADIUS);
        int x = (int) Math.floor(p.getX() + Math.cos(angle) * dist);
        int z = (int) Math.floor(p.getZ() + Math.sin(angle) * dist);

        // This cheap XZ-only check runs before the loaded check and the floor scan.
        if (RaidSpawnBooster.anyPlayerNearColumn(players, x, z, INNER_RADIUS)) {
            return false;
        }
        // Checking that the column is loaded first keeps findFloor's block reads away from
        // unloaded chunks.
        if (!raid.isLoaded(new BlockPos(x, p.getBlockY(), z))) {
            return false;
        }
        BlockPos floor = findFloor(raid, x, z, p.getBlockY());
        if (floor == null) {
            return false;
        }
        BlockPos spawn = floor.above();
        // Checked again with the real spawn Y, because the floor can be up to 24 blocks below the
        // player.
        if (RaidSpawnBooster.anyPlayerNear(players, x + 0.5, spawn.getY(), z + 0.5, INNER_RADIUS)) {
            return false;
        }
        if (RaidManager.isOverExtractionPortal(raid, spawn)) {
            return false;
        }

        EchosEntity echos = ModEntities.ECHOS.get().create(raid,
                EntitySpawnReason.NATURAL);
        if (echos == null) {
            return false;
        }
        echos.snapTo(x + 0.5, spawn.getY(), z + 0.5, rng.nextFloat() * 360.0F, 0.0F);
        echos.finalizeSpawn(raid, raid.getCurrentDifficultyAt(spawn),
                EntitySpawnReason.NATURAL, null);
        // Persistent mobs never despawn by distance on their own; only cullStray removes them.
        echos.setPersistenceRequired();
        raid.addFreshEntity(echos);
        return true;
    }

    /** Top-down floor search: the first sturdy, fluid-free block with two blocks of air above it. */
    private static BlockPos findFloor(ServerLevel raid, int x, int z, int playerY) {
        // Scans 31 blocks, from 6 above the player down to 24 below. The first match from the top
        // wins, so an upper floor is preferred.
        for (int y = playerY + FLOOR_SCAN_UP; y >= playerY - FLOOR_SCAN_DOWN; y--) {
            BlockPos floor = new BlockPos(x, y, z);
            BlockState fs = raid.getBlockState(floor);
            if (fs.isFaceSturdy(raid, floor, Direction.UP)
                    && fs.getFluidState().isEmpty()
                    && raid.getBlockState(floor.above()).isAir()
                    && raid.getBlockState(floor.above(2)).isAir()) {
                return floor;
            }
        }
        return null;
    }
}
