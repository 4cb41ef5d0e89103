// Stand-in for Minecraft's class AbstractThrownPotion: the shared base of thrown potions.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Nothing happens on hit here, unlike Minecraft's shared potion base, where a water potion puts
 * out fire.
 */
public abstract class AbstractThrownPotion extends ThrowableItemProjectile {
    public AbstractThrownPotion(EntityType<? extends AbstractThrownPotion> type, Level level) {
        super(type, level);
    }

    public AbstractThrownPotion(EntityType<? extends AbstractThrownPotion> type, Level level, LivingEntity owner,
            ItemStack stack) {
        super(type, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SPLASH_POTION;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }
}
