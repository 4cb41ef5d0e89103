// Stand-in for Minecraft's class EnderMan: the vanilla enderman.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster implements NeutralMob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    private EntityReference<LivingEntity> angerTarget;
    private long angerEndTime = -1L;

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
