/*
 * Crossbow bolt ammo that always spawns a BoltEntity, whether fired from a launcher or a
 * dispenser, with a fixed damage tooltip. The projectile carries a one-item copy of the ammo
 * stack.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.BoltEntity;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

// Crossbow bolt ammo; fires a BoltEntity.
public class BoltItem extends ArrowItem {
    public BoltItem(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity owner, @Nullable ItemStack firedFromWeapon) {
        // The bolt carries a single-count copy of the ammo, so a pickup returns one bolt rather
        // than the stack.
        return new BoltEntity(level, owner, ammo.copyWithCount(1), firedFromWeapon);
    }

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack ammo, Direction direction) {
        BoltEntity bolt = new BoltEntity(level, position.x(), position.y(), position.z(), ammo.copyWithCount(1));
        // Bolts fired from a dispenser can be picked up again.
        bolt.pickup = AbstractArrow.Pickup.ALLOWED;
        return bolt;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> adder, TooltipFlag flag) {
        // The tooltip value is 2.0 × 1.25 = 2.5. AmmoDamage.line turns that into (2.5 / 2.0 − 1) ×
        // 100, which shows as +25%.
        adder.accept(AmmoDamage.line(AmmoDamage.VANILLA_ARROW * 1.25)); // the authored 2.5, at 25%
    }
}
