// Stand-in for Minecraft's class Arrow: the vanilla arrow.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        super(EntityTypes.ARROW, x, y, z, level, pickupItemStack, firedFromWeapon);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        super(EntityTypes.ARROW, owner, level, pickupItemStack, firedFromWeapon);
    }

    /**
     * Drops the effect, while vanilla adds it to the arrow's potion contents, so getColor here
     * stays -1.
     */
    public void addEffect(MobEffectInstance effect) {
    }

    public int getColor() {
        return -1;
    }
}
