package com.renrito.exfilcraft.raid;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Keeps a mob near an anchor column by goal injection:
 *
 *   - Wander : a vanilla stroll with a radius cap on its wanted spot, at the replaced stroll goal's
 *     priority.
 *   - Return : when the mob is outside the radius and has no live target, walk it back toward the
 *     anchor, at one priority higher than Wander.
 */
public final class GuardLeash {

    private GuardLeash() {}

    /**
     * Swaps the random stroll goal for the radius-capped stroll + Return walker. Returns true if the
     * leash is in place (already applied, or applied now), false if the mob has no stroll goal.
     */
    public static boolean apply(PathfinderMob mob, int anchorX, int anchorZ, int radius) {
        // -1 means no stroll goal was found.
        int priority = -1;
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            Goal goal = wrapped.getGoal();
            // Wander is itself a RandomStrollGoal, so this check must come before the next one, or
            // an applied leash would be replaced again.
            if (goal instanceof Wander) return true;
            if (goal instanceof RandomStrollGoal) { priority = wrapped.getPriority(); break; }
        }
        if (priority < 0) return false; // no RandomStrollGoal to replace

        mob.goalSelector.removeAllGoals(g -> g instanceof RandomStrollGoal); // clear the unbounded stroll our cap replaces
        mob.goalSelector.addGoal(priority, new Wander(mob, anchorX, anchorZ, radius));
        // A lower number is a higher priority. It is clamped at 0, so a stroll at priority 0
        // leaves both goals at 0.
        mob.goalSelector.addGoal(Math.max(0, priority - 1), new Return(mob, anchorX, anchorZ, radius));
        mob.clearHome(); // drop any vanilla home restriction; the leash is the tether
        return true;
    }

    private static boolean beyond(PathfinderMob mob, double x, double z, int radius) {
        double dx = mob.getX() - x;
        double dz = mob.getZ() - z;
        // Only the horizontal distance counts; Y is ignored. The double cast keeps radius² from
        // overflowing int. A mob exactly on the radius is not beyond it.
        return dx * dx + dz * dz > (double) radius * radius;
    }

    /** Vanilla ambient stroll, but every wanted spot must sit inside the leash radius. */
    private static final class Wander extends WaterAvoidingRandomStrollGoal {
        private final double ax, az;
        private final int radius;

        Wander(PathfinderMob mob, int anchorX, int anchorZ, int radius) {
            super(mob, 1.0);
            // Anchor block coordinates are shifted to the column's centre.
            this.ax = anchorX + 0.5;
            this.az = anchorZ + 0.5;
            this.radius = radius;
        }

        @Override
        protected @Nullable Vec3 getPosition() {
            Vec3 pos = super.getPosition();
            if (pos == null) return null;
            double dx = pos.x - ax, dz = pos.z - az;
            // A null return makes the stroll skip this attempt. Outside the radius nearly every
            // spot is rejected, leaving the move to Return.
            return dx * dx + dz * dz > (double) radius * radius ? null : pos;
        }
    }

    /** Walks an out-of-bounds mob back toward its anchor, but only while it has no live target. */
    private static final class Return extends Goal {
        private final PathfinderMob mob;
        private final double ax, az;
        private final int radius;
        private double wantedX, wantedY, wantedZ;

        Return(PathfinderMob mob, int anchorX, int anchorZ, int radius) {
            this.mob = mob;
            this.ax = anchorX + 0.5;
            this.az = anchorZ + 0.5;
            this.radius = radius;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // A mob with a live target is free to chase past the radius.
            if (mob.getTarget() != null && mob.getTarget().isAlive()) return false;
            if (!beyond(mob, ax, az, radius)) return false;
            // Random land position biased toward the anchor.
            Vec3 pos = DefaultRandomPos.getPosTowards(mob, 16, 7, new Vec3(ax, mob.getY(), az), (float) (Math.PI / 2));
            if (pos == null) return false;
            wantedX = pos.x;
            wantedY = pos.y;
            wantedZ = pos.z;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // The radius is not re-checked here: the mob finishes the leg even after re-entering.
            // The walk is dropped as soon as a live target appears.
            return !mob.getNavigation().isDone()
                    && (mob.getTarget() == null || !mob.getTarget().isAlive());
        }

        @Override
        public void start() {
            mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, 1.0);
        }
    }
}
