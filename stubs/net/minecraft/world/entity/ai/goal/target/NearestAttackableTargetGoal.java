// Stand-in for Minecraft's class NearestAttackableTargetGoal: a goal that targets the nearest entity of a class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, TargetingConditions.Selector selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) {
        this(mob, targetType, 10, mustSee, mustReach, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            TargetingConditions.Selector selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    // Now and then (one chance in its interval) it looks for the nearest one.
    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) {
        return mob.getBoundingBox().inflate(distance, 4.0, distance);
    }

    // The nearest within the follow range (scaled by how much of it is seen) that passes the conditions.
    protected void findTarget() {
        TargetingConditions conditions = targetConditions.range(getFollowDistance());
        if (targetType == Player.class || targetType == net.minecraft.server.level.ServerPlayer.class) {
            target = getServerLevel(mob).getNearestPlayer(conditions, mob, mob.getX(), mob.getEyeY(), mob.getZ());
        } else {
            target = getServerLevel(mob).getNearestEntity(mob.level().getEntitiesOfClass(targetType,
                    getTargetSearchArea(getFollowDistance()), e -> true), conditions, mob, mob.getX(), mob.getEyeY(), mob.getZ());
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
