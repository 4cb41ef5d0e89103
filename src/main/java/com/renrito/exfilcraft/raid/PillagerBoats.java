package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.EnforcerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.vehicle.boat.Boat;

/**
 * Boat crewing for mobs that arrive on the water surface.
 *
 * <ul>
 *   <li>over <b>deep</b> water, crew-capable mobs board an oak boat that
 *       {@link PillagerBoatGoal} pilots;</li>
 *   <li>otherwise they are relocated off the water.</li>
 * </ul>
 */
public final class PillagerBoats {
    private PillagerBoats() {}

    /** Blocks of water beneath the surface water cell required to board a boat. */
    private static final int MIN_BOAT_DEPTH = 4;

    /**
     * A mob settling onto the water surface at {@code at}: board a boat when boats are enabled, the
     * mob can crew and the water below is deep enough; otherwise relocate it off the water.
     * Does nothing when {@code at} is not above water.
     */
    public static void boardOrRelocate(ServerLevel raid, Mob mob, BlockPos at) {
        // at is the cell just above the water; when it is not above water, the mob is left where
        // it is.
        if (!raid.getFluidState(at.below()).is(FluidTags.WATER)) return;
        // The depth scan runs last, so world lookups happen only for crew-capable mobs with boats
        // enabled.
        if (ExfilCraftConfig.PILLAGER_BOATS_ENABLED.get() && canCrew(mob) && isDeepEnough(raid, at.below())) {
            Boat boat = EntityTypes.OAK_BOAT.create(raid, EntitySpawnReason.EVENT);
            // When the boat cannot be created, the mob is still relocated rather than left on the
            // water.
            if (boat == null) {
                StructureGeometry.relocateOffWater(raid, mob, at);
                return;
            }
            // Place the boat at the cell just above the water surface.
            double bx = at.getX() + 0.5, by = at.getY(), bz = at.getZ() + 0.5;
            boat.snapTo(bx, by, bz, mob.getYRot(), 0f);
            // The boat must be in the world before the mob can start riding it.
            raid.addFreshEntity(boat);
            mob.startRiding(boat, true, true);
        } else {
            StructureGeometry.relocateOffWater(raid, mob, at);
        }
    }

    /** Pillagers and Enforcers can crew boats. */
    public static boolean canCrew(Mob mob) {
        // Any other mob is relocated off the water instead of given a boat.
        return mob instanceof Pillager
                || mob instanceof EnforcerEntity;
    }

    /** Whether there are {@link #MIN_BOAT_DEPTH} water blocks below the surface water cell. */
    private static boolean isDeepEnough(ServerLevel raid, BlockPos topWater) {
        // The scan starts at the surface water cell and checks the 4 cells below it, e.g. surface
        // at y=62 checks y=61 down to y=58.
        BlockPos.MutableBlockPos cursor = topWater.mutable();
        for (int depth = 1; depth <= MIN_BOAT_DEPTH; depth++) {
            cursor.move(0, -1, 0);
            if (!raid.getFluidState(cursor).is(FluidTags.WATER)) return false;
        }
        return true;
    }
}
