// Stand-in for Minecraft's class EntityBasedExplosionDamageCalculator: an explosion calculator tied to its source entity.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class EntityBasedExplosionDamageCalculator extends ExplosionDamageCalculator {
    protected final Entity source;

    public EntityBasedExplosionDamageCalculator(Entity source) {
        this.source = source;
    }
}
