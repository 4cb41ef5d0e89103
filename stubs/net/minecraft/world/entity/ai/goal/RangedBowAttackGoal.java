// Stand-in for Minecraft's class RangedBowAttackGoal: a monster holding a bow closes in, draws and shoots its target.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin,
            float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public void setMinAttackInterval(int interval) {
        this.attackIntervalMin = interval;
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() != null && isHoldingBow();
    }

    private boolean isHoldingBow() {
        return mob.isHolding(stack -> stack.getItem() instanceof BowItem);
    }

    @Override
    public boolean canContinueToUse() {
        return (canUse() || !mob.getNavigation().isDone()) && isHoldingBow();
    }

    @Override
    public void start() {
        mob.setAggressive(true);
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        seeTime = 0;
        attackTime = -1;
        mob.stopUsingItem();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    // Seen for a second within its radius it stands, else it walks at the target; a bow drawn a second shoots (the
    // drawn time sets the power), then waits the interval before drawing again.
    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        double distance = mob.distanceToSqr(target.getX(), target.getY(), target.getZ());
        boolean canSee = mob.getSensing().hasLineOfSight(target);
        if (canSee != seeTime > 0) seeTime = 0;
        seeTime += canSee ? 1 : -1;
        if (distance <= attackRadiusSqr && seeTime >= 20) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, speedModifier);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (mob.isUsingItem()) {
            if (!canSee && seeTime < -60) {
                mob.stopUsingItem();
            } else if (canSee) {
                int drawn = mob.getTicksUsingItem();
                if (drawn >= 20) {
                    mob.stopUsingItem();
                    float power = Math.min(1.0F, (drawn / 20.0F * (drawn / 20.0F) + drawn / 20.0F * 2.0F) / 3.0F);
                    mob.performRangedAttack(target, power);
                    attackTime = attackIntervalMin;
                }
            }
        } else if (--attackTime <= 0 && seeTime >= -60) {
            mob.startUsingItem(ProjectileUtil.getWeaponHoldingHand(mob, item -> item instanceof BowItem));
        }
    }
}
