/*
 * Decides whether a mob on foot with a live target should board a free boat, then walks it there.
 * canUse runs the config, cooldown and target checks, then at most once every twenty ticks does
 * the costly water and path tests, storing the chosen boat in targetBoat. start issues the first
 * move, and tick re-issues moves, mounts within range and tracks approach progress. Clearing
 * targetBoat, in tick or stop, ends the goal because canContinueToUse then fails.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * A boatless pillager whose live target is in water or unreachable on foot walks to the nearest
 * reachable free boat within the configured radius and boards it.
 */
public final class SeekBoatGoal extends Goal {

    /**
     * Squared so it compares directly with distanceToSqr; a reach of 1.5 blocks becomes 2.25.
     */
    private static final double MOUNT_DISTANCE = 1.5D * 1.5D;
    /** Give up after sixty ticks without approach progress. */
    private static final int STUCK_GIVEUP_TICKS = 60;
    private static final int SCAN_INTERVAL = 20;   // scan + reach-test at most once per second
    private static final double MOVE_SPEED = 1.15D;

    private final Mob pillager;
    private @Nullable AbstractBoat targetBoat;
    /**
     * Game tick before which canUse returns false without scanning, which caps pathfinding at one
     * scan per SCAN_INTERVAL.
     */
    private int nextScanTick;
    /**
     * Closest squared distance reached so far; a tick counts as progress only when it beats this
     * by more than 0.02.
     */
    private double lastDistSqr;
    private int stuckTicks;

    public SeekBoatGoal(Mob rider) {
        this.pillager = rider;
        // Claiming MOVE and LOOK keeps other goals that need those controls from running alongside
        // this one.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!ExfilCraftConfig.PILLAGER_BOATS_ENABLED.get() || !ExfilCraftConfig.PILLAGER_BOAT_REBOARD_ENABLED.get()) return false;
        if (pillager.isPassenger()) return false;
        if (PillagerBoatGoal.withinReboardCooldown(pillager)) return false;
        LivingEntity target = pillager.getTarget();
        if (target == null || !target.isAlive()) return false;
        if (pillager.tickCount < nextScanTick) return false;
        // Set before the water and path tests, so a failed scan also waits a full interval: a scan
        // at tick 100 blocks the next until 120.
        nextScanTick = pillager.tickCount + SCAN_INTERVAL;

        if (!targetIsWaterside(target)) return false;
        targetBoat = findReachableFreeBoat();
        return targetBoat != null;
    }

    @Override
    public boolean canContinueToUse() {
        AbstractBoat boat = targetBoat;
        return boat != null
                && boat.isAlive()
                && boat.getPassengers().isEmpty()
                && !pillager.isPassenger()
                && pillager.getTarget() != null
                && pillager.getTarget().isAlive();
    }

    @Override
    public void start() {
        if (targetBoat != null) {
            pillager.getNavigation().moveTo(targetBoat, MOVE_SPEED);
            lastDistSqr = pillager.distanceToSqr(targetBoat);
        }
        stuckTicks = 0;
    }

    @Override
    public void stop() {
        targetBoat = null;
        pillager.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        AbstractBoat boat = targetBoat;
        if (boat == null) return;
        pillager.getLookControl().setLookAt(boat.getX(), boat.getY(), boat.getZ());

        if (pillager.distanceToSqr(boat) <= MOUNT_DISTANCE) {
            // Once boarded, canContinueToUse ends the goal.
            pillager.startRiding(boat, true, true);
            return;
        }
        // Navigation can finish or drop its path while the boat drifts, so a fresh path is
        // requested whenever it is idle.
        if (pillager.getNavigation().isDone()) {
            pillager.getNavigation().moveTo(boat, MOVE_SPEED);
        }
        double distSqr = pillager.distanceToSqr(boat);
        // Example: from 16.0, a tick at 15.99 counts as stuck, while 15.9 resets the counter and
        // becomes the new mark.
        if (distSqr < lastDistSqr - 0.02D) {
            stuckTicks = 0;
            lastDistSqr = distSqr;
        } else if (++stuckTicks >= STUCK_GIVEUP_TICKS) {
            // With no boat, canContinueToUse fails, so stop runs next and halts navigation.
            targetBoat = null;   // boat unreachable — stand down, revert to foot chase
        }
    }

    private boolean targetIsWaterside(LivingEntity target) {
        if (target.isInWater()) return true;
        // Accuracy 0 asks for a path ending at the target itself; a null path or one that cannot
        // reach it counts as waterside.
        Path path = pillager.getNavigation().createPath(target, 0);
        return path == null || !path.canReach();
    }

    private @Nullable AbstractBoat findReachableFreeBoat() {
        double r = ExfilCraftConfig.PILLAGER_BOAT_REBOARD_RADIUS.get();
        AABB box = pillager.getBoundingBox().inflate(r);
        List<AbstractBoat> boats = pillager.level().getEntitiesOfClass(
                AbstractBoat.class, box,
                boat -> boat.isAlive() && boat.getPassengers().isEmpty());
        // Nearest first with a short-circuiting filter, so path tests stop at the first reachable
        // boat.
        return boats.stream()
                .sorted(Comparator.comparingDouble(pillager::distanceToSqr))
                .filter(this::reachable)
                .findFirst()
                .orElse(null);
    }

    private boolean reachable(AbstractBoat boat) {
        // Accuracy 1 accepts a path ending within one block of the boat's block position.
        Path path = pillager.getNavigation().createPath(boat.blockPosition(), 1);
        return path != null && path.canReach();
    }
}
