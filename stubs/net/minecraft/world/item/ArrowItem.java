// Stand-in for Minecraft's class ArrowItem: arrow ammunition that makes arrow entities.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }

    // The arrow a bow shoots: a plain arrow at the shooter, picked up as one of the ammunition.
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, ItemStack firedFromWeapon) {
        return new net.minecraft.world.entity.projectile.arrow.Arrow(level, shooter, ammo.copyWithCount(1),
                firedFromWeapon);
    }

    public Projectile asProjectile(Level level, Position position, ItemStack ammo, Direction direction) {
        return null;
    }
}
