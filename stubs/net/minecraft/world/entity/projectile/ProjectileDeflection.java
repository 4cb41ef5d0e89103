// Stand-in for Minecraft's interface ProjectileDeflection: how a projectile is turned away.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, entity, random) -> {
    };
    ProjectileDeflection REVERSE = (projectile, entity, random) -> projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.5));
    /**
     * Here and in MOMENTUM_DEFLECT nothing happens, unlike vanilla, which turns the projectile's
     * motion.
     */
    ProjectileDeflection AIM_DEFLECT = (projectile, entity, random) -> {
    };
    ProjectileDeflection MOMENTUM_DEFLECT = (projectile, entity, random) -> {
    };

    void deflect(Projectile projectile, Entity entity, RandomSource random);
}
