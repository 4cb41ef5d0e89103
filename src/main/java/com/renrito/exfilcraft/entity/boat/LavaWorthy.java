package com.renrito.exfilcraft.entity.boat;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared "rides on lava" behavior for the lava-worthy boats: float the boat to
 * the lava surface and let it glide like a normal water boat.
 */
public interface LavaWorthy {
    /** How far below lava's top surface the hull rides. */
    double DRAFT = 0.1;
    /** How far above the hull's top to probe for lava. */
    double SURFACE_REACH = 0.5;
    /** Horizontal drag applied per tick while on lava. */
    double DRAG = 0.98;

    /**
     * Does nothing off lava. On lava it applies drag and lifts a sunken hull to the surface. It
     * never pushes the boat down.
     */
    static void rideOnLava(AbstractBoat boat) {
        AABB bb = boat.getBoundingBox();
        double surface = lavaSurface(boat, bb);
        if (Double.isNaN(surface)) return; // not on lava

        Vec3 v = boat.getDeltaMovement();
        // Only X and Z are damped. At 0.98 per tick, speed falls to about 0.36 of its start after
        // 50 ticks.
        boat.setDeltaMovement(v.x * DRAG, v.y, v.z * DRAG);

        // For example, a lava top at 64.5 gives a target hull bottom of 64.4.
        double target = surface - DRAFT;
        // The 1.0e-4 margin stops a boat already resting at the target from being reset every
        // tick.
        if (boat.getY() < target - 1.0e-4) {
            // Only nudge up if the space is free (don't clip into terrain).
            if (boat.level().noCollision(boat, bb.move(0, target - boat.getY(), 0))) {
                boat.setPos(boat.getX(), target, boat.getZ());
                Vec3 dv = boat.getDeltaMovement();
                // Downward speed is cleared so gravity doesn't sink it again next tick. Upward
                // speed is kept.
                if (dv.y < 0) boat.setDeltaMovement(dv.x, 0, dv.z);
            }
        }
    }

    /** Highest lava top under the hull's XZ footprint within probe range, or NaN off lava. */
    static double lavaSurface(AbstractBoat boat, AABB bb) {
        // The bounds are inclusive, so every block cell the hull overlaps in X and Z is checked.
        int x0 = Mth.floor(bb.minX), x1 = Mth.floor(bb.maxX);
        int z0 = Mth.floor(bb.minZ), z1 = Mth.floor(bb.maxZ);
        // Scans one block below the hull bottom up to SURFACE_REACH above its top. For example,
        // minY 63.9 and maxY 64.5 scan y 62 to 65.
        int y0 = Mth.floor(bb.minY - 1.0);
        int y1 = Mth.floor(bb.maxY + SURFACE_REACH);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        double best = Double.NaN;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    pos.set(x, y, z);
                    FluidState fs = boat.level().getFluidState(pos);
                    if (!fs.is(FluidTags.LAVA)) continue;
                    if (boat.level().getFluidState(above.set(x, y + 1, z)).is(FluidTags.LAVA)) continue; // interior, not the surface
                    // h is the absolute height of the lava top in this cell. For example, y 63
                    // with height 0.5 gives 63.5.
                    double h = y + fs.getHeight(boat.level(), pos);
                    // Whole cells can reach past the probe band, so the exact height is filtered
                    // again here.
                    if (h < bb.minY - 1.0 || h > bb.maxY + SURFACE_REACH) continue;
                    if (Double.isNaN(best) || h > best) best = h;
                }
            }
        }
        // NaN when no surface lava cell in range has its top inside the band. Callers test it with
        // Double.isNaN.
        return best;
    }
}
