package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.extraction.ActivationState;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/**
 * Lures mobs to an ARMING/ACTIVE portal. While an open portal is arming or active, nearby
 * hostiles are sent toward it via their navigation pathfinder at a modest speed.
 * Bounded: only open ARMING/ACTIVE zones, only living enemies within the configurable radius,
 * one navigation order per mob per tick. Off entirely when the config toggle is false or the
 * radius is not positive.
 */
public final class PortalLure {

    private static final double LURE_SPEED = 1.1; // modest, not a sprint

    private PortalLure() {}

    public static void tick(ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.EXTRACTION_LURE_ENABLED.get()) return;
        int radius = ExfilCraftConfig.EXTRACTION_LURE_RADIUS.get();
        if (radius <= 0) return;
        // Computed in double so squaring a large configured radius cannot overflow int.
        double r2 = (double) radius * radius;

        for (RaidZone z : data.zones()) {
            ActivationState st = z.activation();
            if (!z.open() || (st != ActivationState.ARMING && st != ActivationState.ACTIVE)) continue;
            double tx = z.x() + 1.5, ty = z.y(), tz = z.z() + 0.5;
            // A cube of side 2·radius around the target. The predicate then trims it to a sphere
            // of that radius.
            AABB box = new AABB(tx, ty, tz, tx, ty, tz).inflate(radius);
            List<Mob> mobs = raid.getEntitiesOfClass(Mob.class, box,
                    m -> m instanceof Enemy && m.isAlive() && m.distanceToSqr(tx, ty, tz) <= r2);
            for (Mob mob : mobs) {
                // This runs every tick for every open zone. Each call replaces the mob's current
                // path, and a mob near two zones gets one order per zone.
                mob.getNavigation().moveTo(tx, ty, tz, LURE_SPEED);
            }
        }
    }
}
