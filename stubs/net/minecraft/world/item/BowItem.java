// Stand-in for Minecraft's class BowItem: the bow, drawn while use is held and shot when let go.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    // Drawn when the player has an arrow (or needs none).
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.hasInfiniteMaterials() && ammo(player, player.getItemInHand(hand)).isEmpty()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    // Let go after a draw, it shoots one arrow of the player's ammunition, made by the arrow's item and turned by
    // customArrow; the longer the draw (full at a second), the faster. Each shot wears the bow by one.
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        if (!(entity instanceof Player player) || level.isClientSide()) return false;
        float draw = Math.min(1.0F, (getUseDuration(stack, entity) - remainingTime) / 20.0F);
        ItemStack ammo = ammo(player, stack);
        if (draw < 0.1F || ammo.isEmpty() && !player.hasInfiniteMaterials()) return false;
        ItemStack shot = ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo.copyWithCount(1);
        ArrowItem maker = (ArrowItem) (shot.getItem() instanceof ArrowItem ? shot.getItem() : Items.ARROW);
        AbstractArrow arrow = customArrow(maker.createArrow(level, shot, player, stack), shot, stack);
        if (arrow == null) return false;
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, draw * 3.0F, 1.0F);
        level.addFreshEntity(arrow);
        stack.hurtAndBreak(1, player, player.getUsedItemHand());
        if (!player.hasInfiniteMaterials()) ammo.shrink(1);
        return true;
    }

    // The player's ammunition for the bow (a held arrow, the inventory's, a quiver's).
    private ItemStack ammo(Player player, ItemStack bow) {
        return player.getProjectile(bow);
    }
}
