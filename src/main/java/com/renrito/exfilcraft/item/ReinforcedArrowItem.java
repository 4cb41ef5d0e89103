/*
 * Gives the reinforced arrow BASE_DAMAGE on both launch paths, shot by a living shooter or
 * launched from a position with no shooter, and builds its tooltip from the same constant so
 * damage and tooltip change together.
 */
package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The {@code reinforced_arrow} - an arrow with {@link #BASE_DAMAGE 2.2} base damage
 * instead of a vanilla arrow's 2.0.
 */
public class ReinforcedArrowItem extends ArrowItem {
    /** Base damage of a reinforced arrow. */
    public static final double BASE_DAMAGE = 2.2;

    public ReinforcedArrowItem(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack firedFromWeapon) {
        // The arrow holds a one-item copy of the ammo, never the whole stack it was taken from.
        AbstractArrow arrow = new Arrow(level, shooter, ammo.copyWithCount(1), firedFromWeapon);
        // Set after construction, replacing whatever base damage the Arrow constructor gave it.
        arrow.setBaseDamage(BASE_DAMAGE);
        return arrow;
    }

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack ammo, Direction direction) {
        // This path has no shooter, so the arrow is placed at the launch position with the same
        // one-item ammo copy.
        Arrow arrow = new Arrow(level, position.x(), position.y(), position.z(), ammo.copyWithCount(1), null);
        arrow.setBaseDamage(BASE_DAMAGE);
        // Set explicitly here, with no shooter involved, so the landed arrow can be collected.
        arrow.pickup = AbstractArrow.Pickup.ALLOWED;
        return arrow;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(AmmoDamage.line(BASE_DAMAGE));
    }
}
