/*
 * Supplies the spectral bolt ammo item, with two ways of creating its projectile: one fired by a
 * living shooter and one spawned at a bare position. Both ways build a SpectralBoltEntity that
 * carries a one-item copy of the ammo stack.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.SpectralBoltEntity;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The {@code spectral_bolt} - a bolt that fires a {@link SpectralBoltEntity}.
 */
public class SpectralBoltItem extends BoltItem {

    public SpectralBoltItem(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack firedFromWeapon) {
        // copyWithCount(1) gives the entity its own single-item stack rather than the caller's
        // whole ammo stack; firedFromWeapon may be null.
        return new SpectralBoltEntity(level, shooter, ammo.copyWithCount(1), firedFromWeapon);
    }

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack ammo, Direction direction) {
        SpectralBoltEntity bolt = new SpectralBoltEntity(level, position.x(), position.y(), position.z(), ammo.copyWithCount(1));
        // No shooter is passed on this path, so the bolt is explicitly marked as pickable.
        bolt.pickup = AbstractArrow.Pickup.ALLOWED;
        return bolt;
    }
}
