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

    /**
     * Where it lands it leaves a dragon's breath cloud of Instant Damage II, its shooter's: at the feet of the nearest
     * living within 4 blocks of the hit (not its shooter), else at the hit; it grows from radius 3 to 7 over its duration.
     */
    @Override
    protected void onHit(HitResult result) {
        if (level() instanceof ServerLevel level) {
            Vec3 hit = result.getLocation();
            LivingEntity near = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0),
                    e -> e != getOwner() && e.distanceToSqr(hit) < 16.0).stream()
                    .min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(hit))).orElse(null);
            Vec3 at = near != null ? near.position() : hit;
            AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z);
            if (getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
            cloud.setRadius(3.0F);
            cloud.setRadiusPerTick((7.0F - cloud.getRadius()) / cloud.getDuration());
            cloud.addEffect(new MobEffectInstance(MobEffects.INSTANT_DAMAGE, 1, 1));
            level.addFreshEntity(cloud);
        }
        super.onHit(result);
    }
}
