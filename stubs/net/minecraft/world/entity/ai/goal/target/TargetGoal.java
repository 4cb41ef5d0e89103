// Stand-in for Minecraft's class TargetGoal: a goal that picks the mob's target and keeps it while it may.
package net.minecraft.world.entity.ai.goal.target;

import com.renrito.exfilcraft.mixin.TargetGoalAccessor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements TargetGoalAccessor {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    // The target is kept while the mob may attack it, it is within the follow range, no creative or spectating
    // player, and (when it must be seen) not out of sight longer than the unseen memory.
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        if (target == null || !target.isAlive() || !mob.canAttack(target) || mob.isAlliedTo(target)) return false;
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) return false;
        if (mustSee) {
            if (mob.getSensing().hasLineOfSight(target)) unseenTicks = 0;
            else if (++unseenTicks > reducedTickDelay(unseenMemoryTicks)) return false;
        }
        if (target instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        mob.setTarget(target);
        return true;
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    // A target passes the conditions from the mob and stands within the mob's home.
    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.test(getServerLevel(mob), mob, target)
                && mob.isWithinHome(target.blockPosition());
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    public TargetGoal setUnseenMemoryTicks(int ticks) {
        this.unseenMemoryTicks = ticks;
        return this;
    }

    @Override
    public Mob exfilcraft$getMob() {
        return mob;
    }
}
