// Stand-in for NeoForge's class CommonHooks: helpers the game calls; getProjectile lets handlers pick a weapon's ammunition.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    public static ItemStack getProjectile(LivingEntity entity, ItemStack projectileWeapon, ItemStack projectile) {
        LivingGetProjectileEvent event = new LivingGetProjectileEvent(entity, projectileWeapon, projectile);
        NeoForge.EVENT_BUS.post(event);
        return event.getProjectileItemStack();
    }
}
