package com.renrito.exfilcraft.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Retreat behaviour for residents that may fight. At or below
 * {@link #RETREAT_HEALTH} a resident breaks off and flees from nearby threats;
 * it only re-engages once recovered to {@link #RESUME_HEALTH}, or while an
 * attacker that struck it recently is within reach.
 */
public final class ResidentRetreat {

    /** Health fraction at/below which a resident disengages and retreats. */
    public static final float RETREAT_HEALTH = 0.35f;
    /** Health fraction a retreating resident must recover to before re-engaging. */
    public static final float RESUME_HEALTH = 0.70f;

    /** Radius a retreating resident scans for threats to put distance between them. */
    private static final double DANGER_RADIUS = 8.0;
    /** A threat inside this radius (~5 blocks) is "in reach" - keep fighting. */
    private static final double ENGAGE_RANGE = 5.0;
    /** Ticks since last being struck within which the attacker still counts. */
    private static final int PROVOKED_TICKS = 100;
    /** How often (ticks) the retreat scan re-runs its threat lookup. */
    private static final int SCAN_INTERVAL = 10;
    /** Distance (blocks) a retreat move targets away from the danger. */
    private static final int FLEE_DIST = 12;
    /** Weight of the owner direction when fleeing. */
    private static final double OWNER_BIAS = 0.6;
    /**
     * Speed modifier passed to the navigation for each flee move.
     */
    private static final double RETREAT_SPEED = 0.8999999999999999;

    private ResidentRetreat() {
    }

    /** Installs the disengage/flee behaviour for a resident. */
    static void register(PlotVillagerEntity mob) {
        // Priority 0 is the highest in the goal selector, so this outranks every goal added at a
        // larger number.
        mob.goalSelector.addGoal(0, new RetreatGoal(mob));
    }

    /**
     * Recomputes whether the resident is retreating from its health, with
     * hysteresis so it does not flicker at the boundary.
     */
    static void updateState(PlotVillagerEntity mob) {
        // Also clears a leftover retreat flag on a resident that can no longer fight, so it cannot
        // stay stuck fleeing.
        if (!ResidentRaidGoals.mayFight(mob)) {
            // Only residents that may fight ever retreat.
            if (mob.isRetreating()) {
                mob.setRetreating(false);
            }
            return;
        }
        // A non-positive max health counts as full health, which avoids dividing by zero and never
        // starts a retreat.
        float fraction = mob.getMaxHealth() <= 0.0f ? 1.0f
                : mob.getHealth() / mob.getMaxHealth();
        // Hysteresis: with 20 max health it retreats at 7 or less and resumes at 14 or more.
        // Between the two lines the current state holds.
        if (!mob.isRetreating()) {
            if (fraction <= RETREAT_HEALTH) {
                mob.setRetreating(true);
                mob.setTarget(null); // turn tail rather than keep swinging
            }
            return;
        }
        if (fraction >= RESUME_HEALTH) {
            mob.setRetreating(false); // recovered enough - back to the fight
            return;
        }
        // Still hurt: keep a target only while it is one the resident engages.
        LivingEntity target = mob.getTarget();
        // Only ever drops a target here and never picks a new one.
        if (target != null && !engages(mob, target)) {
            mob.setTarget(null);
        }
    }

    /**
     * Whether {@code target} is one this resident will commit to even below the
     * retreat line: alive, in the same level, within ~5 blocks, and the
     * resident was struck within the recent window.
     */
    private static boolean engages(PlotVillagerEntity mob, @Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || target.level() != mob.level()) {
            return false;
        }
        // Compared squared to skip a square root: 5 * 5 = 25.
        if (mob.distanceToSqr(target) > ENGAGE_RANGE * ENGAGE_RANGE) {
            return false;
        }
        // The attacker must have landed a hit within the last 100 ticks.
        return mob.getLastHurtByMob() == target
                && mob.tickCount - mob.getLastHurtByMobTimestamp() <= PROVOKED_TICKS;
    }

    /** Not retreating, or {@link #engages} against the resident's current target. */
    static boolean mayEngage(PlotVillagerEntity mob) {
        // A null target never engages, so a retreating resident with no target gets false.
        return !mob.isRetreating() || engages(mob, mob.getTarget());
    }

    /**
     * Whether the resident may eat. Always with no live target; with one, only
     * while retreating and more than 8 blocks away from it.
     */
    static boolean mealAllowed(PlotVillagerEntity mob) {
        LivingEntity target = mob.getTarget();
        if (target != null && target.isAlive()) {
            // A dead target counts as no target. 8 * 8 = 64 is the squared distance.
            return mob.isRetreating() && mob.distanceToSqr(target) > 8.0 * 8.0;
        }
        return true;
    }

    /**
     * Hunger below which the resident seeks a meal: a hurt, retreating resident
     * eats up to full hunger, otherwise {@code seekHunger} applies.
     */
    static int mealBelow(PlotVillagerEntity mob, int seekHunger) {
        if (mob.isRetreating() && mob.getHealth() < mob.getMaxHealth()) {
            // A hurt, retreating resident eats until hunger is full.
            return mob.maxHunger();
        }
        return seekHunger;
    }

    /** The nearest hostile within {@link #DANGER_RADIUS}, or {@code null} if all clear. */
    private static @Nullable LivingEntity nearestThreat(PlotVillagerEntity mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            // Nothing is scanned off the server, so retreat never finds a threat on the client.
            return null;
        }
        AABB box = mob.getBoundingBox().inflate(DANGER_RADIUS);
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e instanceof Enemy && e.isAlive() && !ResidentRaidGoals.isOwnSide(mob, e));
        LivingEntity best = null;
        // The box is a cube, so starting at the radius squared drops entities in its corners
        // beyond 8 blocks. On a tie the first one found is kept.
        double bestD2 = DANGER_RADIUS * DANGER_RADIUS;
        for (LivingEntity e : found) {
            double d2 = mob.distanceToSqr(e);
            if (d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }
        return best;
    }

    /**
     * Disengage-and-flee: while retreating and not engaging its target, move
     * away from the nearest threat, biased toward the resident's owner.
     * Priority 0 so it preempts the other goals while it heals.
     */
    private static final class RetreatGoal extends Goal {
        private final PlotVillagerEntity mob;
        private @Nullable LivingEntity threat;
        private long nextScan;

        RetreatGoal(PlotVillagerEntity mob) {
            this.mob = mob;
            // MOVE and LOOK block other goals that need the body or head while fleeing.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!ResidentRaidGoals.mayFight(mob) || !mob.isRetreating()) {
                return false;
            }
            // Something close enough that the resident will still fight
            // outranks the break-off.
            if (engages(mob, mob.getTarget())) {
                return false;
            }
            // Flee a threat, OR hold still while it eats to heal.
            return scan() != null || mob.isEating();
        }

        @Override
        public boolean canContinueToUse() {
            // Re-checked on every continuation. scan() keeps this cheap by throttling the entity
            // lookup.
            return canUse();
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
            this.threat = null;
            // Zero forces a fresh scan as soon as the goal starts again.
            this.nextScan = 0L;
        }

        @Override
        public void tick() {
            mob.noteCombat(); // seeking safety counts as combat, not idle
            ServerPlayer owner = ResidentRaidGoals.owner(mob);
            LivingEntity near = scan();
            if (near == null) {
                // Nothing close means nothing to flee from - sit and heal.
                mob.getNavigation().stop();
                if (owner != null) {
                    mob.getLookControl().setLookAt(owner, 10.0f, mob.getMaxHeadXRot());
                }
                return;
            }
            mob.getLookControl().setLookAt(near, 30.0f, 30.0f);
            // A new flee point is only chosen once the last path is finished, so it does not
            // repath every tick.
            if (!mob.getNavigation().isDone()) {
                return;
            }
            Vec3 to = fleePos(near, owner);
            if (to != null) {
                mob.getNavigation().moveTo(to.x, to.y, to.z, RETREAT_SPEED);
            }
        }

        /** Direction opposite the threat, blended toward the owner, with a pathable fallback. */
        private @Nullable Vec3 fleePos(LivingEntity near, @Nullable ServerPlayer owner) {
            Vec3 away = mob.position().subtract(near.position());
            // Under 0.01 blocks horizontally apart, the away vector has no usable direction.
            if (away.horizontalDistanceSqr() < 1.0E-4) {
                away = new Vec3(1.0, 0.0, 0.0); // on top of it: bolt any way
            }
            Vec3 dir = away.normalize();
            if (owner != null) {
                Vec3 toOwner = owner.position().subtract(mob.position());
                if (toOwner.horizontalDistanceSqr() > 1.0E-4) {
                    // With the threat due east and the owner due north, (1,0,0) + (0,0,0.6)
                    // normalises to about (0.86,0,0.51), so it flees mostly away but leans toward
                    // the owner.
                    dir = dir.add(toOwner.normalize().scale(OWNER_BIAS));
                    if (dir.horizontalDistanceSqr() < 1.0E-4) {
                        dir = away.normalize();
                    }
                }
            }
            Vec3 wanted = mob.position().add(dir.normalize().scale(FLEE_DIST));
            // The direct target must be pathable. Otherwise a random spot away from the threat is
            // tried, 12 across and 7 up or down, and it may give null, leaving the resident
            // standing.
            Path path = mob.getNavigation().createPath(wanted.x, wanted.y, wanted.z, 0);
            if (path != null && path.canReach()) {
                return wanted;
            }
            return DefaultRandomPos.getPosAway(mob, FLEE_DIST, 7, near.position());
        }

        private @Nullable LivingEntity scan() {
            long now = mob.level().getGameTime();
            // The lookup runs at most once per 10 game ticks. In between, a cached threat that
            // dies is dropped at once.
            if (now >= this.nextScan) {
                this.nextScan = now + SCAN_INTERVAL;
                this.threat = nearestThreat(mob);
            } else if (this.threat != null && !this.threat.isAlive()) {
                this.threat = null;
            }
            return this.threat;
        }
    }
}
