// Stand-in for Minecraft's class CombatTracker: remembers an entity's last damage for its death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        this.lastSource = source;
    }

    public Component getDeathMessage() {
        if (lastSource != null) return lastSource.getLocalizedDeathMessage(mob);
        return Component.translatableWithFallback("death.attack.generic", "%1$s died", mob.getDisplayName());
    }

    public void recheckStatus() {
    }
}
