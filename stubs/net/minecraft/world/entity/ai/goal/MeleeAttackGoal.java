// Stand-in for Minecraft's class MeleeAttackGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Never runs and never hits: checkAndPerformAttack is empty and no cooldown is kept, so
 * isTimeToAttack is always true, whereas Minecraft's counts attack ticks down.
 */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return false;
    }

    protected void checkAndPerformAttack(LivingEntity target) {
    }

    protected boolean canPerformAttack(LivingEntity target) {
        return mob.isWithinMeleeAttackRange(target);
    }

    protected void resetAttackCooldown() {
    }

    protected boolean isTimeToAttack() {
        return true;
    }

    protected int getTicksUntilNextAttack() {
        return 0;
    }

    protected int getAttackInterval() {
        return adjustedTickDelay(20);
    }
}
