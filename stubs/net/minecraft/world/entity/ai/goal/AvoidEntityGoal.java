// Stand-in for Minecraft's class AvoidEntityGoal: a mob walks away from the nearest entity of a kind within reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected T toAvoid;
    protected final float maxDist;
    protected final Class<T> avoidClass;
    protected final PathNavigation pathNav;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final TargetingConditions avoidEntityTargeting;
    private Vec3 away;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
            double sprintSpeedModifier) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist,
            double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.pathNav = mob.getNavigation();
        this.avoidEntityTargeting = TargetingConditions.forCombat().range(maxDist)
                .selector((e, level) -> predicateOnAvoidEntity.test(e) && avoidPredicate.test(e));
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
            double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier, predicateOnAvoidEntity);
    }

    // The nearest one it may see as a threat within maxDist, and a spot away from it that leaves it farther off.
    @Override
    public boolean canUse() {
        toAvoid = getServerLevel(mob).getNearestEntity(mob.level().getEntitiesOfClass(avoidClass,
                mob.getBoundingBox().inflate(maxDist, 3.0, maxDist), e -> true), avoidEntityTargeting, mob,
                mob.getX(), mob.getY(), mob.getZ());
        if (toAvoid == null) return false;
        away = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        return away != null && toAvoid.distanceToSqr(away) >= toAvoid.distanceToSqr(mob);
    }

    @Override
    public boolean canContinueToUse() {
        return !pathNav.isDone();
    }

    @Override
    public void start() {
        pathNav.moveTo(away.x, away.y, away.z, walkSpeedModifier);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }

    // Within seven blocks of it the mob runs.
    @Override
    public void tick() {
        pathNav.setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
