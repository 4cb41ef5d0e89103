/*
 * Makes echo arrows in two ways. A shooter firing from a weapon passes that weapon along to the
 * entity. Firing from a position with no shooter gives an arrow that can be picked up. radiusFor
 * maps the firing weapon to the echo size.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.EchoArrowEntity;
import com.renrito.exfilcraft.registry.ModItemTags;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Echo arrow: an arrow item that fires an {@link EchoArrowEntity}. */
public class EchoArrowItem extends ArrowItem {

    public EchoArrowItem(Item.Properties properties) {
        super(properties);
    }

    /** The echo radius for a shot from this weapon: 4 from an echo launcher, otherwise 1. */
    public static int radiusFor(@Nullable ItemStack weapon) {
        // A null weapon, as when nothing fired the arrow, gives 1. A weapon tagged as an echo
        // launcher gives 4.
        return weapon != null && weapon.is(ModItemTags.ECHO_LAUNCHERS) ? 4 : 1;
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // One item is copied out of the ammo stack, so the arrow carries a single item however
        // many the stack holds.
        return new EchoArrowEntity(level, shooter, ammo.copyWithCount(1), weapon);
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack ammo, Direction direction) {
        // No shooter or weapon is known here, and the direction is not used by this method.
        EchoArrowEntity arrow = new EchoArrowEntity(level, pos.x(), pos.y(), pos.z(), ammo.copyWithCount(1));
        arrow.pickup = AbstractArrow.Pickup.ALLOWED; // pickable from the ground
        return arrow;
    }
}
