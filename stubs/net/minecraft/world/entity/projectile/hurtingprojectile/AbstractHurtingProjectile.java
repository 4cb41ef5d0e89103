// Stand-in for Minecraft's class AbstractHurtingProjectile: a projectile flying straight by its motion, gone when it hits.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Never applied here, so the motion keeps its speed, unlike vanilla, which adds this along the
     * motion each tick.
     */
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner,
            Vec3 movement, Level level) {
        this(type, level);
        setOwner(owner);
        snapTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y,
            double z, Vec3 movement, Level level) {
        this(type, level);
        snapTo(x, y, z, getYRot(), getXRot());
        setDeltaMovement(movement);
    }

    /**
     * Vanilla's default trail is smoke, but here there is none.
     */
    protected ParticleOptions getTrailParticle() {
        return null;
    }

    protected boolean shouldBurn() {
        return true;
    }

    // It can be struck (punched or shot) in the air.
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) discard();
    }
}
