package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModEntities;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * What swims in a finished End water body: endfish and cubozoa, counts by body size, each
 * placed at a random water cell within the basin.
 */
public final class EndWaterLife {

    private static final int SITE_TRIES = 24;
    /** How far below the given water top a column is searched for water. */
    private static final int PROBE_DEPTH = 8;

    private EndWaterLife() {
    }

    /**
     * Stock one water body. A site counts when a column within {@code radius} shows water within
     * a few blocks below {@code waterTopY}. Sulphur water gets the sulphur variants.
     */
    public static void stock(WorldGenLevel level, RandomSource rng, BoundingBox bounds,
            int cx, int cz, int waterTopY, int radius, boolean sulphurWater) {
        // radius 0 gives exactly 2 fish; radius 10 gives 2 to 4. radius must be non-negative, here
        // and in findWater, or nextInt gets a non-positive bound.
        int fish = 2 + rng.nextInt(1 + radius / 4);
        for (int i = 0; i < fish; i++) {
            // Plain water uses variants 0..4, sulphur water 5..7.
            place(ModEntities.END_FISH.get(), level, rng, bounds, cx, cz, waterTopY, radius,
                    e -> e.setVariant(sulphurWater ? 5 + rng.nextInt(3) : rng.nextInt(5)));
        }
        // Any radius below 8 gives no cubozoa.
        int jellies = rng.nextInt(1 + radius / 8);
        for (int i = 0; i < jellies; i++) {
            place(ModEntities.CUBOZOA.get(), level, rng, bounds, cx, cz, waterTopY, radius,
                    e -> e.setVariant(sulphurWater ? 1 : 0));
        }
    }

    private static <T extends Mob> void place(EntityType<T> type, WorldGenLevel level,
            RandomSource rng, BoundingBox bounds, int cx, int cz, int waterTopY, int radius,
            Consumer<T> dress) {
        // No water found means this mob is skipped, so a body can end up with fewer than counted.
        BlockPos at = findWater(level, rng, bounds, cx, cz, waterTopY, radius);
        if (at == null) {
            return;
        }
        T mob = type.create(level.getLevel(), EntitySpawnReason.NATURAL);
        if (mob == null) {
            return;
        }
        // Centre of the cell, random yaw, level pitch.
        mob.snapTo(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                rng.nextFloat() * 360.0f, 0.0f);
        // Marked persistent so stocked mobs are not despawned.
        mob.setPersistenceRequired();
        // The variant is set before the entity is added to the world.
        dress.accept(mob);
        level.addFreshEntity(mob);
    }

    /** A random water cell in a water column inside the basin, or null. */
    private static BlockPos findWater(WorldGenLevel level, RandomSource rng, BoundingBox bounds,
            int cx, int cz, int waterTopY, int radius) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int tries = 0; tries < SITE_TRIES; tries++) {
            int dx = rng.nextInt(radius * 2 + 1) - radius;
            int dz = rng.nextInt(radius * 2 + 1) - radius;
            // The square is cut to a disc. Rejected corners still use up one of the SITE_TRIES.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            int x = cx + dx;
            int z = cz + dz;
            // Find the first water cell going down from the water top; a column without one is dry.
            int top = Integer.MIN_VALUE;
            // Nine cells, waterTopY down to waterTopY - 8 inclusive.
            for (int y = waterTopY; y >= waterTopY - PROBE_DEPTH; y--) {
                at.set(x, y, z);
                if (!bounds.isInside(at)) {
                    // Going further down cannot re-enter the box, so stop rather than skip.
                    break;
                }
                if (level.getBlockState(at).is(Blocks.WATER)) {
                    top = y;
                    break;
                }
            }
            if (top == Integer.MIN_VALUE) {
                continue;
            }
            int bottom = top;
            // Walks down to the lowest connected water cell. Only the bounds limit the depth.
            while (true) {
                at.set(x, bottom - 1, z);
                if (!bounds.isInside(at) || !level.getBlockState(at).is(Blocks.WATER)) {
                    break;
                }
                bottom--;
            }
            // Uniform over the column: top 62 and bottom 58 give nextInt(5), so 58..62.
            return new BlockPos(x, bottom + rng.nextInt(top - bottom + 1), z);
        }
        return null;
    }
}
