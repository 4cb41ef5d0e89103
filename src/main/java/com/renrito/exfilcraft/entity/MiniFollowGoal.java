/*
 * Moves a mini toward a point hoverHeight above its owner, re-pathing on a countdown and
 * teleporting it when pathing fails or the gap grows too large. canUse stores the owner only when
 * the mini is farther than startDistance; tick and teleportToOwner read that stored owner, and
 * stop clears it. The goal ends once navigation finishes or the mini is within stopDistance.
 */
package com.renrito.exfilcraft.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps a mini following its owner at a set hover height, teleporting it next
 * to the owner when it falls too far behind or can't find a path.
 */
public class MiniFollowGoal extends Goal {
    private final AbstractMiniEntity mini;
    private final double speedModifier;
    private final PathNavigation navigation;
    private final float startDistance;
    private final float stopDistance;
    private final float teleportDistance;
    private final double hoverHeight;
    /**
     * Set only by canUse and cleared by stop.
     */
    private Player owner;
    /**
     * Countdown in ticks until the next path request; start resets it to zero.
     */
    private int timeToRecalcPath;

    public MiniFollowGoal(final AbstractMiniEntity mini, final double speedModifier, final float startDistance,
                          final float stopDistance, final float teleportDistance, final double hoverHeight) {
        this.mini = mini;
        this.speedModifier = speedModifier;
        this.navigation = mini.getNavigation();
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.teleportDistance = teleportDistance;
        this.hoverHeight = hoverHeight;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        Player owner = this.mini.getOwnerPlayer();
        if (owner == null || owner.isSpectator()) {
            return false;
        }
        // Distances are compared squared, so a startDistance of 10 is tested against 100.
        if (this.mini.distanceToSqr(owner) < this.startDistance * this.startDistance) {
            return false; // already close enough — hold station
        }
        this.owner = owner;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // A finished path ends the goal even if the owner is still far away; canUse can start it
        // again on a later check.
        if (this.navigation.isDone()) {
            return false;
        }
        Player owner = this.owner;
        return owner != null && this.mini.distanceToSqr(owner) > this.stopDistance * this.stopDistance;
    }

    @Override
    public void start() {
        this.timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        this.owner = null;
        this.navigation.stop();
    }

    @Override
    public void tick() {
        Player owner = this.owner;
        if (owner == null) {
            return;
        }
        this.mini.getLookControl().setLookAt(owner, 10.0F, this.mini.getMaxHeadXRot());

        // With the counter at zero, the first tick after start decrements it to -1 and paths right
        // away.
        if (--this.timeToRecalcPath > 0) {
            return;
        }
        this.timeToRecalcPath = this.adjustedTickDelay(10);

        double distSqr = this.mini.distanceToSqr(owner);
        boolean tooFar = distSqr > this.teleportDistance * this.teleportDistance;
        // A false result means no path to the hover point was found.
        boolean moving = this.navigation.moveTo(owner.getX(), owner.getY() + this.hoverHeight, owner.getZ(), this.speedModifier);
        // Example: with teleportDistance 12, a squared distance of 169 (13 blocks) is over 144, so
        // the mini teleports even if a path exists.
        if (tooFar || (!moving && distSqr > this.startDistance * this.startDistance)) {
            this.teleportToOwner();
        }
    }

    private void teleportToOwner() {
        // Tries up to 10 spots within ±2 blocks horizontally and ±1 vertically of the hover point.
        // If every spot lies within 2 blocks of the mini, it stays where it is.
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = this.randomIntInclusive(-2, 2);
            int dz = this.randomIntInclusive(-2, 2);
            int dy = this.randomIntInclusive(-1, 1);
            double x = this.owner.getX() + dx;
            double y = this.owner.getY() + this.hoverHeight + dy;
            double z = this.owner.getZ() + dz;
            if (this.mini.distanceToSqr(x, y, z) < 4.0D) {
                continue; // too close to where the mini already is — pick another spot
            }
            this.mini.snapTo(x, y, z, this.mini.getYRot(), this.mini.getXRot());
            navigation.stop();
            return;
        }
    }

    private int randomIntInclusive(final int min, final int max) {
        // nextInt's bound is exclusive, so for -2..2 this is nextInt(5) - 2.
        return this.mini.getRandom().nextInt(max - min + 1) + min;
    }
}
