// Stand-in for Minecraft's class CrossbowItem: the crossbow.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) {
        return ARROW_OR_FIREWORK;
    }

    @Override
    public int getDefaultProjectileRange() {
        return 8;
    }

    public static boolean isCharged(ItemStack stack) {
        return false;
    }

    public static int getChargeDuration(ItemStack stack, LivingEntity entity) {
        return 25;
    }
}
