package com.renrito.exfilcraft.entity;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A time-limited rout: the mob drops its target and walks away from the
 * position the rout came from. {@code DefaultRandomPos.getPosAway} picks a
 * fresh destination whenever the navigator finishes the last one, so routed
 * mobs scatter rather than marching toward a single point. The rout record
 * lives in the mob's persistent data; this goal is added when the rout is
 * applied and runs for as long as that record says the mob is routed.
 */
public class HornRoutGoal extends Goal {
    /**
     * The rout expires at an absolute game time rather than a countdown, so it keeps counting
     * while the mob is unloaded and survives saving through the persistent data.
     */
    private static final String UNTIL = "exfilcraft:hornRoutUntil";
    private static final String FROM = "exfilcraft:hornRoutFrom";
    private static final int FLEE_DISTANCE = 16;
    private static final int FLEE_VERTICAL = 7;
    private static final double FLEE_SPEED = 1.25;

    private final PathfinderMob mob;
    private @Nullable Vec3 destination;

    public HornRoutGoal(final PathfinderMob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Stamp a rout expiring {@code ticksAway} from now and make sure this goal
     * is installed.
     */
    public static void rout(final PathfinderMob mob, final Vec3 from, final int ticksAway) {
        CompoundTag data = mob.getPersistentData();
        // Routed while game time is strictly below this. For example, a rout at tick 1000 with
        // ticksAway 200 stores 1200 and covers ticks 1000 to 1199. A ticksAway of zero or less is
        // never routed.
        data.putLong(UNTIL, mob.level().getGameTime() + ticksAway);
        data.putDouble(FROM + "X", from.x);
        data.putDouble(FROM + "Y", from.y);
        data.putDouble(FROM + "Z", from.z);
        mob.setTarget(null);
        // Routing again only refreshes the record, so repeated routs never stack duplicate goals.
        boolean linked = mob.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof HornRoutGoal);
        if (!linked) {
            mob.goalSelector.addGoal(0, new HornRoutGoal(mob));
        }
    }

    public static void clear(final LivingEntity mob) {
        mob.getPersistentData().remove(UNTIL);
    }

    public static boolean isRouted(final LivingEntity mob) {
        CompoundTag data = mob.getPersistentData();
        // A missing key reads as 0, so a mob that was never routed, or was cleared, reports false.
        return data.getLongOr(UNTIL, 0L) > mob.level().getGameTime();
    }

    /**
     * Falls back to the mob's own position if the coordinates are missing.
     */
    private Vec3 hornPos() {
        CompoundTag data = mob.getPersistentData();
        return new Vec3(
                data.getDoubleOr(FROM + "X", mob.getX()),
                data.getDoubleOr(FROM + "Y", mob.getY()),
                data.getDoubleOr(FROM + "Z", mob.getZ()));
    }

    @Override
    public boolean canUse() {
        if (!isRouted(mob)) {
            return false;
        }
        // getPosAway can return null when no spot is found; the goal then does not start, and it
        // is tried again later.
        this.destination = DefaultRandomPos.getPosAway(this.mob, FLEE_DISTANCE, FLEE_VERTICAL, this.hornPos());
        return this.destination != null;
    }

    @Override
    public boolean canContinueToUse() {
        return isRouted(mob);
    }

    @Override
    public void start() {
        if (this.destination != null) {
            this.mob.getNavigation().moveTo(this.destination.x, this.destination.y, this.destination.z, FLEE_SPEED);
        }
    }

    @Override
    public void stop() {
        this.destination = null;
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        // Clears the target every tick so target goals cannot re-acquire one while routed.
        this.mob.setTarget(null);
        // A new destination is picked only after the current path has finished.
        if (!this.mob.getNavigation().isDone()) {
            return;
        }
        Vec3 next = DefaultRandomPos.getPosAway(this.mob, FLEE_DISTANCE, FLEE_VERTICAL, this.hornPos());
        if (next != null) {
            this.mob.getNavigation().moveTo(next.x, next.y, next.z, FLEE_SPEED);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
