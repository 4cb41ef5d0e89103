package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.quest.QuestActors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;

/**
 * The Master Supplier encounter: an enraged iron golem guard spawned
 * near the Supplier, and the truce that keeps the two from fighting
 * each other ({@link #isTruced}).
 */
public final class MasterSupplierEncounter {

    /** Quest-stamp id of the Supplier. */
    public static final String SUPPLIER_ID = "npc:the_supplier";

    private MasterSupplierEncounter() {}

    /**
     * Spawn an angry iron golem a few blocks from the Supplier, on the
     * open floor of a random nearby column.
     */
    public static void spawnGuardGolem(ServerLevel raid, BlockPos supplierPos) {
        RandomSource rng = raid.getRandom();
        double ang = rng.nextDouble() * Math.PI * 2D;
        double dist = 5.0 + rng.nextInt(4); // 5–8 blocks out
        // Polar offset rounded to whole blocks, e.g. angle 0 at distance 6 lands 6 blocks east,
        // same z.
        int x = supplierPos.getX() + (int) Math.round(Math.cos(ang) * dist);
        int z = supplierPos.getZ() + (int) Math.round(Math.sin(ang) * dist);
        // Loads the target chunk so the column floor is read from real terrain.
        raid.getChunk(x >> 4, z >> 4);
        BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
        // The instanceof test also covers create yielding null, in which case nothing spawns.
        if (EntityTypes.IRON_GOLEM
                .create(raid, EntitySpawnReason.EVENT)
                instanceof IronGolem golem) {
            // The +0.5 centres the golem on the block; yaw is random over 0–360 degrees.
            golem.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                    rng.nextFloat() * 360f, 0f);
            golem.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at),
                    EntitySpawnReason.EVENT, null);
            // Persistent tag marking this golem as the encounter's guard; it is saved with the
            // entity.
            golem.getPersistentData().putBoolean("exfilcraft:angry_golem", true);
            raid.addFreshEntity(golem);
        }
    }

    /**
     * {@code true} when the pair is an enraged iron golem and the
     * Supplier, in either order.
     */
    public static boolean isTruced(LivingEntity first,
                                   LivingEntity second) {
        // Symmetric, so the argument order never matters.
        return (isEnragedGolem(first) && isSupplier(second))
                || (isSupplier(first) && isEnragedGolem(second));
    }

    public static boolean isSupplier(LivingEntity e) {
        return SUPPLIER_ID.equals(QuestActors.stampedId(e));
    }

    private static boolean isEnragedGolem(LivingEntity e) {
        return e instanceof IronGolem g
                // Enraged: angry or roaming.
                && (AngryGolem.isAngry(g) || AngryGolem.isRoaming(g));
    }
}
