// Stand-in for Minecraft's class AreaEffectCloud: a lingering cloud of effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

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
    private float durationOnUse;
    private LivingEntity owner;
    private final List<MobEffectInstance> effects = new ArrayList<>();
    // Each entity it reached, and the tick from which it may reach it again.
    private final Map<LivingEntity, Integer> victims = new HashMap<>();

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
        this.durationOnUse = durationOnUse;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    public void setCustomParticle(ParticleOptions particle) {
    }

    /**
     * On the server: gone once its wait and duration are over or its radius is too small; after its wait it grows or
     * shrinks by its radius per tick and, every fifth tick, puts its effects on the living whose feet are within its
     * radius (instant ones at once, at half strength; the others with their durations scaled), each again only 20
     * ticks on. Each such use grows its radius and duration by their amounts on use.
     */
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5F) {
            discard();
            return;
        }
        if (tickCount % 5 != 0) return;
        victims.values().removeIf(until -> tickCount >= until);
        AABB box = new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + 0.5, getZ() + radius);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (victims.containsKey(target) || !target.isAffectedByPotions()) continue;
            double dx = target.getX() - getX(), dz = target.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(target, tickCount + 20);
            for (MobEffectInstance effect : effects) {
                MobEffect kind = effect.getEffect().value();
                if (kind.isInstantaneous()) {
                    kind.applyInstantaneousEffect(level, this, owner, target, effect.getAmplifier(), 0.5);
                } else {
                    target.addEffect(new MobEffectInstance(effect.getEffect(),
                            effect.mapDuration(d -> (int) (d * potionDurationScale)), effect.getAmplifier(),
                            effect.isAmbient(), effect.isVisible()), this);
                }
            }
            radius += radiusOnUse;
            duration += (int) durationOnUse;
            if (radius < 0.5F || duration <= 0) {
                discard();
                return;
            }
        }
    }
}
