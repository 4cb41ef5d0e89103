package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Pilots the boat of a boat-riding crew mob.
 *
 * <p>Crossbow users and other ranged mobs drift toward the target and, once it is within
 * {@link #STANDOFF_ENTER} blocks with a clear shot, hold position until it moves past
 * {@link #STANDOFF_EXIT}. Crossbow pillagers charge then fire; other ranged mobs throw from the
 * deck on a cooldown; the rest melee at arm's length. The rider disembarks when the target is on
 * land or the boat is beached with nothing to chase.
 */
public final class PillagerBoatGoal extends Goal {
    /**
     * Squared so it compares directly against distanceToSqr without a square root.
     */
    private static final double SHOOT_RANGE_SQR = 64.0;   // 8 blocks
    private static final double STANDOFF_ENTER = 6.0;     // begin holding position
    /**
     * The gap between 6 and 9 keeps the boat from toggling between holding and drifting on every
     * tick.
     */
    private static final double STANDOFF_EXIT = 9.0;      // target pushed back to here → drift again
    /**
     * Consecutive ticks of line of sight needed before firing or throwing.
     */
    private static final int MIN_SEE_TIME = 5;
    private static final double STUCK_EPSILON = 0.02;        // per-tick displacement below this = stopped
    private static final int BEACHED_TICKS = 20;             // stopped this long with nothing to chase = disembark
    private static final int THROW_COOLDOWN = 40;         // ~2s between throws
    private static final int DRIFT_LAND_SEARCH = 48;         // how far to scan for dry land when there is no target
    private static final int IDLE_DISEMBARK_REACH = 8;       // wider disembark reach once stopped with no target (beached)
    /** Persistent-data key holding the mob's tickCount at its last disembark. Absent → off cooldown. */
    public static final String DISEMBARK_TICK = "exfilcraft:boat_off_tick";
    public static final int REBOARD_COOLDOWN = 100;          // ~5s at 20tps: ticks after disembarking before the mob may re-board

    /** True while a mob is inside its post-disembark cooldown window. */
    public static boolean withinReboardCooldown(Mob m) {
        // An absent key defaults far in the past, e.g. 50 - (-100000) = 100050 ≥ 100, so the mob
        // is off cooldown.
        // A negative gap means the tick counter was reset by a reload, so the mob is off cooldown.
        int elapsed = m.tickCount - m.getPersistentData().getIntOr(DISEMBARK_TICK, -100000);
        return elapsed >= 0 && elapsed < REBOARD_COOLDOWN;
    }

    private enum CrossbowState { UNCHARGED, CHARGING, CHARGED, READY_TO_ATTACK }

    private final Mob pillager;
    /**
     * Null for non-pillager riders; the crossbow state machine needs Pillager methods.
     */
    private final @Nullable Pillager gunner;
    private CrossbowState crossbowState = CrossbowState.UNCHARGED;
    private int seeTime;
    private int attackDelay;
    private boolean standingOff;

    public PillagerBoatGoal(Mob rider) {
        this.pillager = rider;
        this.gunner = rider instanceof Pillager p ? p : null;
        // Holding MOVE and LOOK stops other goals that use them from steering or turning the rider
        // while it is aboard.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private @Nullable AbstractBoat boat() {
        return pillager.getVehicle() instanceof AbstractBoat b ? b : null;
    }

    @Override
    public boolean canUse() { return ExfilCraftConfig.PILLAGER_BOATS_ENABLED.get() && boat() != null; }

    @Override
    public boolean canContinueToUse() { return canUse(); }

    @Override
    public void start() {
        AbstractBoat boat = boat();
        if (boat != null) {
            // Seeds the stuck check so the first tick measures movement from the boat's current
            // position.
            lastX = boat.getX();
            lastZ = boat.getZ();
        }
        stuckTicks = 0;
        this.seeTime = 0;
        this.attackDelay = 0;
        this.meleeCooldown = 0;
        standingOff = false;
        crossbowState = CrossbowState.UNCHARGED;
    }

    @Override
    public void stop() {
        // Releases a half-charged crossbow so the charging pose does not outlive the goal.
        if (gunner != null && gunner.isUsingItem()) {
            gunner.stopUsingItem();
            gunner.setChargingCrossbow(false);
        }
        crossbowState = CrossbowState.UNCHARGED;
    }

    @Override
    public void tick() {
        AbstractBoat boat = boat();
        if (boat == null || !(pillager.level() instanceof ServerLevel level)) return;
        LivingEntity target = pillager.getTarget();
        boolean crossbow = isHoldingCrossbow();
        // Crossbow is tested first because crossbow pillagers are also RangedAttackMob.
        boolean thrower = !crossbow && pillager instanceof RangedAttackMob;
        boolean hasLos = target != null && pillager.getSensing().hasLineOfSight(target);
        // With no target the distance is MAX_VALUE, so every range check fails.
        double distSqr = target != null ? pillager.distanceToSqr(target) : Double.MAX_VALUE;
        boolean inFiringPosition = (crossbow || thrower) && shouldHoldStandoff(target, distSqr, hasLos);
        steer(level, boat, target, inFiringPosition);

        if (target != null) {
            if (crossbow) aimAndFire(target, distSqr, hasLos);
            else if (thrower) throwFromDeck(target, distSqr, hasLos);
            else meleeIfClose(level, target, hasLos);
        }

        double moved = Math.hypot(boat.getX() - lastX, boat.getZ() - lastZ);
        lastX = boat.getX();
        lastZ = boat.getZ();
        // Counts consecutive slow ticks; any real movement resets the count to 0.
        stuckTicks = moved < STUCK_EPSILON ? stuckTicks + 1 : 0;

        // Off the boat when the fight has moved onto land: a target standing on dry land, or the boat
        // beached — stopped with nothing left to chase. Wider reach when beached.
        boolean targetOnLand = target != null && !target.isInWater() && !(target.getVehicle() instanceof AbstractBoat);
        boolean beachedIdle = target == null && stuckTicks >= BEACHED_TICKS;
        if (targetOnLand || beachedIdle) {
            int reach = ExfilCraftConfig.PILLAGER_BOAT_DISEMBARK_REACH.get();
            BlockPos land = StructureGeometry.nearestBoatLanding(level, boat.blockPosition(),
                    beachedIdle ? Math.max(reach, IDLE_DISEMBARK_REACH) : reach);
            if (land != null) {
                // Record the disembark tick for the re-board cooldown, then move ashore.
                pillager.getPersistentData().putInt(DISEMBARK_TICK, pillager.tickCount);
                // The mob dismounts first; while it is riding, its position follows the boat and
                // the snap would not hold.
                pillager.stopRiding();
                pillager.snapTo(land.getX() + 0.5, land.getY(), land.getZ() + 0.5, pillager.getYRot(), 0f);
            }
        }
    }

    private int stuckTicks;
    private double lastX, lastZ;

    private void steer(ServerLevel level, AbstractBoat boat, @Nullable LivingEntity target, boolean inFiringPosition) {
        // Only horizontal velocity is steered; the vertical axis is left to buoyancy.
        Vec3 v = boat.getDeltaMovement();
        // inFiringPosition is only true with a non-null target, so target is set here.
        if (inFiringPosition) {                           // hold still to fire
            boat.setDeltaMovement(0.0, v.y, 0.0);
            faceBoatToward(boat, target.getX() - boat.getX(), target.getZ() - boat.getZ());
            return;
        }
        // Same condition as beachedIdle in tick; keeping the boat parked lets the stuck count keep
        // climbing.
        if (target == null && stuckTicks >= BEACHED_TICKS) { // stopped with nothing to chase: stay parked so the disembark check can fire
            boat.setDeltaMovement(0.0, v.y, 0.0);
            return;
        }
        Vec3 dest = destination(level, boat, target);
        if (dest == null) return;   // no target, no landing — hold course
        double dx = dest.x - boat.getX(), dz = dest.z - boat.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // Already at the destination; skipping avoids dividing by a near-zero length.
        if (len <= 0.001) return;
        double speed = ExfilCraftConfig.PILLAGER_BOAT_SPEED.get();
        // Unit direction times speed, e.g. dx 3, dz 4 gives len 5 and, at speed 0.1, velocity
        // (0.06, 0.08).
        boat.setDeltaMovement((dx / len) * speed, v.y, (dz / len) * speed);
        faceBoatToward(boat, dx, dz);
    }

    /** Yaw the boat and its rider toward (dx,dz), without touching velocity. */
    private void faceBoatToward(AbstractBoat boat, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len <= 0.001) return;
        // Inverse of the (-sin, cos) yaw convention, e.g. dx -1, dz 0 gives atan2(1, 0) = 90°.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx / len, dz / len));
        boat.setYRot(yaw);
        pillager.setYRot(yaw);
        pillager.setYHeadRot(yaw);
    }

    /** Hysteresis gate: start holding once the target is within 6 with line of sight; stop when it
     *  moves past 9 or line of sight is lost. */
    private boolean shouldHoldStandoff(@Nullable LivingEntity target, double distSqr, boolean hasLos) {
        // Losing sight ends the standoff at once, whatever the distance.
        if (target == null || !hasLos) { standingOff = false; return false; }
        double dist = Math.sqrt(distSqr);
        if (standingOff) {
            if (dist > STANDOFF_EXIT) standingOff = false;   // pushed back out of standoff → drift up again
        } else if (dist <= STANDOFF_ENTER) {
            standingOff = true;                              // closed in with a shot → hold
        }
        return standingOff;
    }

    /** Crossbow state machine modelled on the pillager's: charge the crossbow, wait a random delay,
     *  then fire. No strafing — it holds the standoff. */
    private void aimAndFire(LivingEntity target, double distSqr, boolean hasLos) {
        Pillager gunner = this.gunner;
        if (gunner == null) return;
        // Any tick without line of sight resets the count, so only unbroken sight counts.
        if (hasLos) this.seeTime++; else this.seeTime = 0;
        boolean canShoot = distSqr <= SHOOT_RANGE_SQR && this.seeTime >= MIN_SEE_TIME;

        switch (this.crossbowState) {
            case UNCHARGED -> {
                if (canShoot) {
                    gunner.startUsingItem(ProjectileUtil.getWeaponHoldingHand(gunner, item -> item instanceof CrossbowItem));
                    this.crossbowState = CrossbowState.CHARGING;
                    gunner.setChargingCrossbow(true);
                }
            }
            case CHARGING -> {
                // If something else interrupted the charge, the cycle restarts from uncharged.
                if (!gunner.isUsingItem()) { this.crossbowState = CrossbowState.UNCHARGED; return; }
                ItemStack using = gunner.getUseItem();
                // Charge time depends on the held crossbow stack.
                if (gunner.getTicksUsingItem() >= CrossbowItem.getChargeDuration(using, gunner)) {
                    gunner.releaseUsingItem();
                    this.crossbowState = CrossbowState.CHARGED;
                    // Random delay of 20 to 39 ticks before firing.
                    this.attackDelay = 20 + gunner.getRandom().nextInt(20);
                    gunner.setChargingCrossbow(false);
                }
            }
            case CHARGED -> {
                this.attackDelay--;
                if (this.attackDelay <= 0) this.crossbowState = CrossbowState.READY_TO_ATTACK;
            }
            case READY_TO_ATTACK -> {
                // Without sight the loaded shot is held and fires as soon as sight returns.
                if (hasLos) {
                    gunner.performRangedAttack(target, 1.0f);
                    this.crossbowState = CrossbowState.UNCHARGED;
                }
            }
            default -> {}
        }
    }

    private int meleeCooldown;

    /** Riders without a ranged attack melee at arm's length. */
    private void meleeIfClose(ServerLevel level, LivingEntity target, boolean hasLos) {
        // Only called while a target exists, so the cooldown counts down only during combat.
        if (this.meleeCooldown > 0) this.meleeCooldown--;
        if (this.meleeCooldown <= 0 && hasLos && this.pillager.isWithinMeleeAttackRange(target)) {
            // About one second between swings at 20 ticks per second.
            this.meleeCooldown = 20;
            this.pillager.swing(InteractionHand.MAIN_HAND);
            this.pillager.doHurtTarget(level, target);
        }
    }

    /** Non-crossbow ranged riders attack from the deck on a cooldown. */
    private void throwFromDeck(LivingEntity target, double distSqr, boolean hasLos) {
        if (hasLos) this.seeTime++; else this.seeTime = 0;
        // The cooldown runs down even out of range or sight, so a throw can follow as soon as
        // seeTime reaches 5.
        if (this.attackDelay > 0) { this.attackDelay--; return; }
        if (distSqr > SHOOT_RANGE_SQR || this.seeTime < MIN_SEE_TIME) return;
        ((RangedAttackMob) this.pillager).performRangedAttack(target, 1.0f);
        this.pillager.swing(InteractionHand.MAIN_HAND);
        this.attackDelay = THROW_COOLDOWN;
    }

    private boolean isHoldingCrossbow() {
        return this.gunner != null && this.gunner.isHolding(s -> s.getItem() instanceof CrossbowItem);
    }

    /** Where the boat steers: the target if there is one, else the nearest dry land within
     *  {@link #DRIFT_LAND_SEARCH}. */
    private @Nullable Vec3 destination(ServerLevel level, AbstractBoat boat, @Nullable LivingEntity target) {
        if (target != null) return target.position();
        // Null when there is no land in range; steer then leaves the current course unchanged.
        BlockPos land = StructureGeometry.nearestDryLand(level, boat.blockPosition(), DRIFT_LAND_SEARCH);
        return land != null ? Vec3.atCenterOf(land) : null;
    }
}
