package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.villager.PlotJobs;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jspecify.annotations.Nullable;

/**
 * Raises a resident's shield against its current target, or against whatever
 * struck it recently, while that entity is within reach and in line of sight.
 */
public class ResidentShieldGoal extends RaiseShieldGoal {

    /** Reach (squared, ~6 blocks) used unless the target is taking aim. */
    private static final double REACH_SQR = 36.0;
    /** Ticks since last being struck that still count as a live attacker. */
    private static final int RECENT_HIT_TICKS = 100;

    private final PlotVillagerEntity resident;

    public ResidentShieldGoal(PlotVillagerEntity resident) {
        super(resident, 4, 10, 20, 40, 15, 30);
        this.resident = resident;
    }

    @Override
    protected @Nullable LivingEntity threat() {
        // Eating and a spent item in the shield hand both keep the shield down.
        if (resident.isEating() || guardSpent()) {
            return null;
        }
        // Fall back to a recent attacker when there is no current target.
        LivingEntity target = resident.getTarget();
        if (target == null) {
            LivingEntity attacker = resident.getLastHurtByMob();
            // The last attacker only counts within 100 ticks of its hit.
            if (attacker != null && resident.tickCount - resident.getLastHurtByMobTimestamp() <= RECENT_HIT_TICKS) {
                target = attacker;
            }
        }
        if (target != null && target.isAlive()) {
            // The shield is never raised against the resident's own side.
            if (ResidentRaidGoals.isOwnSide(resident, target)) {
                return null;
            }
            // Against an aiming target the reach grows to the follow range, for example a range of
            // 32 gives 1024.
            if (resident.distanceToSqr(target) > reachSqr(target)) {
                return null;
            }
            return resident.hasLineOfSight(target) ? target : null;
        }
        return null;
    }

    /** Melee reach, or the full follow range while the target is taking aim. */
    private double reachSqr(LivingEntity target) {
        if (!takingAim(target)) {
            return REACH_SQR;
        }
        double follow = resident.getAttributeValue(Attributes.FOLLOW_RANGE);
        return follow * follow;
    }

    /** Drops the shield once the resident starts eating or the guarded item is spent. */
    @Override
    public boolean canContinueToUse() {
        // Checked on every continuation, so eating or a spent guard item lowers a shield that is
        // already up.
        return !resident.isEating()
                && !guardSpent()
                && super.canContinueToUse();
    }

    /** True while the item in the shield hand is spent. */
    private boolean guardSpent() {
        InteractionHand hand = shieldHand();
        // A null shield hand counts as not spent.
        return hand != null && PlotJobs.spent(resident.getItemInHand(hand));
    }
}
