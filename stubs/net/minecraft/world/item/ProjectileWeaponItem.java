// Stand-in for Minecraft's class ProjectileWeaponItem: a weapon that shoots ammunition.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public abstract class ProjectileWeaponItem extends Item {
    // What the minecraft:arrows item tag holds (a mod's ammo added by its data pack), read at each test.
    public static final Predicate<ItemStack> ARROW_ONLY = s -> s.is(net.minecraft.tags.ItemTags.ARROWS);
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY.or(s -> s.is(Items.FIREWORK_ROCKET));

    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }

    public Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) {
        return getAllSupportedProjectiles(weapon);
    }

    public Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon) {
        return ARROW_ONLY;
    }

    public int getDefaultProjectileRange() {
        return 15;
    }

    // Ammunition held in the off hand, else in the main hand; empty for none.
    public static ItemStack getHeldProjectile(LivingEntity entity, Predicate<ItemStack> isAmmo) {
        if (isAmmo.test(entity.getOffhandItem())) return entity.getOffhandItem();
        return isAmmo.test(entity.getMainHandItem()) ? entity.getMainHandItem() : ItemStack.EMPTY;
    }
}
