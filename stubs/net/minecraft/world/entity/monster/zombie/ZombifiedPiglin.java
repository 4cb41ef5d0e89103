// Stand-in for Minecraft's class ZombifiedPiglin: the vanilla zombified piglin.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }

    private EntityReference<LivingEntity> angerTarget;
    private long angerEndTime = -1L;

    // Neutral: only whoever hurts it becomes its target, and its kind about it take him on too.
    @Override
    protected void registerGoals() {
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    // A new target is the one it is angry at, for 20 to 39 seconds.
    @Override
    public void setTarget(LivingEntity target) {
        super.setTarget(target);
        if (target == null || getTarget() != target || angerTarget != null && angerTarget.matches(target)) return;
        setPersistentAngerTarget(EntityReference.of(target));
        setPersistentAngerEndTime(level().getGameTime() + 400 + random.nextInt(380));
    }

    @Override
    public EntityReference<LivingEntity> getPersistentAngerTarget() {
        return angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) {
        this.angerTarget = target;
    }

    @Override
    public long getPersistentAngerEndTime() {
        return angerEndTime;
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        this.angerEndTime = endTime;
    }
}
