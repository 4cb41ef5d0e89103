/*
 * Spawns phantoms above players on raid-type levels at night, on game ticks that are a multiple of
 * 600. tick first checks the config flag, the dimension type, difficulty and clock time. It then
 * makes one general roll that aims at a single player, preferring Happy Ghast riders, plus a
 * separate roll for each rider. Every hit spawns 1 to max phantoms through spawnPhantomAbove,
 * which places each one in a randomized band above its player.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.server.level.ServerLevel;

/**
 * Night phantom spawns on raid levels of the raid dimension type, config-gated: a roll that
 * drops phantoms above one player (Happy Ghast riders preferred), plus a per-rider roll for
 * every player riding a Happy Ghast.
 */
public final class RaidPhantoms {

    private RaidPhantoms() {
    }

    /** Phantom spawn height band above the player. */
    private static final int SPAWN_HEIGHT_MIN = 20;
    private static final int SPAWN_HEIGHT_MAX = 34;
    /** Horizontal spread around the player. */
    private static final int HORIZONTAL_JITTER = 5;
    /** Rolls happen every 600 ticks, not each tick. */
    private static final long ROLL_INTERVAL_TICKS = 10 * 60L;

    public static void tick(ServerLevel raid, RaidMap map) {
        if (!ExfilCraftConfig.PHANTOM_NIGHT_SPAWN_ENABLED.get()) return;
        if (!map.dimensionTypeKey().equals(com.renrito.exfilcraft.registry.ModDimensions.RAID_TYPE)) return;
        if (raid.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return;
        // Night only.
        if (raid.getDefaultClockTime() % 24000L < 12000L) return;
        // Only exact multiples pass: game time 1200 rolls, while 1201 returns.
        if (raid.getGameTime() % ROLL_INTERVAL_TICKS != 0L) return;

        net.minecraft.util.RandomSource rng = raid.getRandom();
        java.util.List<net.minecraft.server.level.ServerPlayer> players = raid.players();
        if (players.isEmpty()) return;
        // The floor of 1 keeps rng.nextInt(max) bounded above zero; with max 3, count runs from 1
        // to 3.
        int max = Math.max(1, ExfilCraftConfig.PHANTOM_NIGHT_MAX.get());

        if (rng.nextDouble() < ExfilCraftConfig.PHANTOM_NIGHT_CHANCE.get()) {
            // Target a Happy Ghast rider if there is one, otherwise any player.
            java.util.List<net.minecraft.server.level.ServerPlayer> riders =
                    players.stream().filter(RaidPhantoms::ridingHappyGhast).toList();
            // The empty check above guarantees that players, and so pool, is non-empty for
            // nextInt.
            java.util.List<net.minecraft.server.level.ServerPlayer> pool = riders.isEmpty() ? players : riders;
            net.minecraft.server.level.ServerPlayer target = pool.get(rng.nextInt(pool.size()));
            int count = 1 + rng.nextInt(max);
            for (int i = 0; i < count; i++) {
                spawnPhantomAbove(raid, target, rng);
            }
        }

        // Extra roll for each player riding a Happy Ghast.
        double riderChance = ExfilCraftConfig.PHANTOM_GHAST_RIDER_CHANCE.get();
        if (riderChance <= 0.0) return;
        // A rider picked by the general roll can be hit again by its own roll in the same tick.
        for (net.minecraft.server.level.ServerPlayer player : players) {
            if (!ridingHappyGhast(player)) continue;
            if (rng.nextDouble() >= riderChance) continue;
            int count = 1 + rng.nextInt(max);
            for (int i = 0; i < count; i++) {
                spawnPhantomAbove(raid, player, rng);
            }
        }
    }

    private static boolean ridingHappyGhast(net.minecraft.server.level.ServerPlayer player) {
        return player.getVehicle() instanceof net.minecraft.world.entity.animal.happyghast.HappyGhast;
    }

    private static void spawnPhantomAbove(ServerLevel raid, net.minecraft.server.level.ServerPlayer player,
                                          net.minecraft.util.RandomSource rng) {
        // nextInt(11) gives 0..10, minus 5 gives an offset of -5..5 blocks on each axis.
        int x = player.getBlockX() + rng.nextInt(HORIZONTAL_JITTER * 2 + 1) - HORIZONTAL_JITTER;
        int z = player.getBlockZ() + rng.nextInt(HORIZONTAL_JITTER * 2 + 1) - HORIZONTAL_JITTER;
        // nextInt(15) gives 0..14, so the phantom lands 20 to 34 blocks above the player's block.
        int y = player.getBlockY() + SPAWN_HEIGHT_MIN + rng.nextInt(SPAWN_HEIGHT_MAX - SPAWN_HEIGHT_MIN + 1);
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(x, y, z);
        // A spot in an unloaded chunk drops that one phantom without a retry, so fewer than count
        // may appear.
        if (!raid.isLoaded(at)) return;
        net.minecraft.world.entity.EntityType<?> type =
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getOptional(net.minecraft.resources.Identifier.withDefaultNamespace("phantom"))
                        .orElse(null);
        // The phantom type is looked up by its vanilla id; if the lookup finds nothing, nothing
        // spawns.
        if (type == null) return;
        if (type.create(raid, net.minecraft.world.entity.EntitySpawnReason.NATURAL)
                instanceof net.minecraft.world.entity.Mob phantom) {
            // This centres the phantom on its block with a random yaw, then finalizes it with the
            // local difficulty before adding it to the level.
            phantom.snapTo(x + 0.5, y, z + 0.5, rng.nextFloat() * 360f, 0f);
            phantom.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at),
                    net.minecraft.world.entity.EntitySpawnReason.NATURAL, null);
            raid.addFreshEntity(phantom);
        }
    }
}
