// Stand-in for Minecraft's record AttackRange: a weapon's reach numbers.
package net.minecraft.world.item.component;

public record AttackRange(float minRange, float maxRange, float minCreativeRange, float maxCreativeRange,
        float hitboxMargin, float mobFactor) {
    public double effectiveMinRange(net.minecraft.world.entity.LivingEntity entity) {
        // Ignores the entity in this stub; Minecraft uses the creative range for creative players
        // and scales a mob's reach.
        return minRange;
    }

    public double effectiveMaxRange(net.minecraft.world.entity.LivingEntity entity) {
        return maxRange;
    }

    public boolean isInRange(net.minecraft.world.entity.LivingEntity attacker, net.minecraft.world.phys.AABB target,
            double extra) {
        if (attacker == null || target == null) return false;
        double reach = maxRange + hitboxMargin + extra;
        return target.inflate(reach).contains(attacker.getEyePosition());
    }
}
