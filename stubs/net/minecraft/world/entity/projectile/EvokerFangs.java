// Stand-in for Minecraft's class EvokerFangs: the vanilla evoker fangs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Stores the warmup delay but never ticks it, so these fangs never bite or vanish, unlike
 * vanilla's.
 */
public class EvokerFangs extends Entity {
    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    private LivingEntity owner;
    private int warmupDelayTicks;

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityTypes.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot);
        setPos(x, y, z);
    }

    public LivingEntity getOwner() {
        return owner;
    }
}
