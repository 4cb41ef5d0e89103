// Stand-in for Minecraft's class WitherSkull: the vanilla wither skull.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * No hit handling here, unlike Minecraft's skull, which damages, withers and explodes on impact.
 */
public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    private boolean dangerous;

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityTypes.WITHER_SKULL, owner, movement, level);
    }

    public boolean isDangerous() {
        return dangerous;
    }

    public void setDangerous(boolean dangerous) {
        this.dangerous = dangerous;
    }
}
