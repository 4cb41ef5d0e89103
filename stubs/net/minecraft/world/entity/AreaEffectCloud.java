// Stand-in for Minecraft's class AreaEffectCloud: a lingering cloud of effects.
package net.minecraft.world.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Keeps a cloud's radius, duration, wait time and owner, but addEffect, setDurationOnUse and
 * setCustomParticle ignore their arguments, unlike Minecraft's cloud.
 */
public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private float radiusPerTick;
    private float radiusOnUse;
    private float potionDurationScale = 1.0F;
    private LivingEntity owner;

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityTypes.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setPotionDurationScale(float scale) {
        this.potionDurationScale = scale;
    }

    public void setDurationOnUse(float durationOnUse) {
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void addEffect(MobEffectInstance effect) {
    }

    public void setCustomParticle(ParticleOptions particle) {
    }
}
