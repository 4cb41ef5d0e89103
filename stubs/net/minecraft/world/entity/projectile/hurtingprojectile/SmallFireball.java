// Stand-in for Minecraft's class SmallFireball: the vanilla small fireball.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityTypes.SMALL_FIREBALL, owner, movement, level);
    }

    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        super(EntityTypes.SMALL_FIREBALL, x, y, z, movement, level);
    }
}
