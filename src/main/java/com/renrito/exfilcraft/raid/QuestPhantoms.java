/*
 * Keeps a minimum number of phantoms around players in the raid dimension who carry phantom bait,
 * at night. Each tick call returns early outside the raid dimension type, on Peaceful, or during
 * daytime. For each bait-holding player it counts phantoms near them and spawns enough above them
 * to bring that count up to three.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.phys.AABB;

public final class QuestPhantoms {
    public static final String QUEST_ID = "fletcher_proving_ground";
    private static final int TARGET_NEARBY = 3;
    private static final double NEAR_RADIUS = 48.0;
    private static final int SPAWN_HEIGHT_MIN = 20;
    private static final int SPAWN_HEIGHT_MAX = 34;
    private static final int HORIZONTAL_JITTER = 5;

    private QuestPhantoms() {}

    public static void tick(ServerLevel raid, RaidMap map) {
        if (!map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return;
        if (raid.getDifficulty() == Difficulty.PEACEFUL) return;
        // Only at night
        if (raid.getDefaultClockTime() % 24000L < 12000L) return;
        RandomSource rng = raid.getRandom();
        for (ServerPlayer player : raid.players()) {
            if (!hasBaitInInventory(player)) continue;
            // The box reaches 48 blocks each way from the player's block and counts every phantom,
            // not just ones spawned here.
            int nearby = raid.getEntitiesOfClass(Phantom.class, new AABB(player.blockPosition()).inflate(NEAR_RADIUS)).size();
            // With one phantom nearby this makes two spawn attempts, and none at three or more;
            // failed attempts wait for the next tick.
            for (int i = nearby; i < TARGET_NEARBY; i++) {
                spawnPhantomAbove(raid, player, rng);
            }
        }
    }

    private static boolean hasBaitInInventory(ServerPlayer player) {
        Container inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.PHANTOM_BAIT.get())) return true;
        }
        return false;
    }

    private static void spawnPhantomAbove(ServerLevel raid, ServerPlayer player, RandomSource rng) {
        // nextInt(11) yields 0 to 10, so subtracting 5 gives an offset of -5 to 5 blocks.
        int x = player.getBlockX() + rng.nextInt(HORIZONTAL_JITTER * 2 + 1) - HORIZONTAL_JITTER;
        int z = player.getBlockZ() + rng.nextInt(HORIZONTAL_JITTER * 2 + 1) - HORIZONTAL_JITTER;
        // nextInt(15) yields 0 to 14, giving 20 to 34 blocks above the player's feet.
        int y = player.getBlockY() + SPAWN_HEIGHT_MIN
                + rng.nextInt(SPAWN_HEIGHT_MAX - SPAWN_HEIGHT_MIN + 1);
        BlockPos at = new BlockPos(x, y, z);
        if (!raid.isLoaded(at)) return;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(Identifier.withDefaultNamespace("phantom")).orElse(null);
        if (type == null) return;
        if (type.create(raid, EntitySpawnReason.NATURAL) instanceof Mob phantom) {
            phantom.snapTo(x + 0.5, y, z + 0.5, rng.nextFloat() * 360F, 0F);
            // Initialised before it is added, so it joins the world already set up.
            phantom.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.NATURAL, null);
            raid.addFreshEntity(phantom);
        }
    }
}
