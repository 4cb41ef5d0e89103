// Stand-in for Minecraft's class DragonFireball: the vanilla dragon fireball.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DragonFireball extends AbstractHurtingProjectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        super(type, level);
    }

    public DragonFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityTypes.DRAGON_FIREBALL, owner, movement, level);
    }

    /** Where it lands it leaves a dragon's breath cloud of harming, its shooter's. */
    @Override
    protected void onHit(HitResult result) {
        if (level() instanceof ServerLevel level) {
            AreaEffectCloud cloud = new AreaEffectCloud(level, result.getLocation().x, result.getLocation().y,
                    result.getLocation().z);
            if (getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
            cloud.addEffect(new MobEffectInstance(MobEffects.INSTANT_DAMAGE));
            level.addFreshEntity(cloud);
        }
        super.onHit(result);
    }
}
