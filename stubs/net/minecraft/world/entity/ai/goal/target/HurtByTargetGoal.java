// Stand-in for Minecraft's class HurtByTargetGoal: a goal that targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.forCombat().ignoreLineOfSight()
            .ignoreInvisibilityTesting();
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    // A new hurt from an attacker it may fight, not of a kind it ignores.
    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) return false;
        }
        return canAttack(attacker, HURT_BY_TARGETING);
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    // Idle mobs of its kind within the follow range take on the attacker too.
    protected void alertOthers() {
        double range = getFollowDistance();
        LivingEntity attacker = mob.getLastHurtByMob();
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range),
                e -> true)) {
            if (other == mob || other.getTarget() != null || other.isAlliedTo(attacker)) continue;
            if (ignoresAlert(other)) continue;
            alertOther(other, attacker);
        }
    }

    private boolean ignoresAlert(Mob other) {
        if (toIgnoreAlert == null) return false;
        for (Class<?> ignored : toIgnoreAlert) {
            if (ignored == other.getClass()) return true;
        }
        return false;
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcementTypes) {
        this.alertSameType = true;
        this.toIgnoreAlert = reinforcementTypes;
        return this;
    }
}
