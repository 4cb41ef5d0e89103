// Stand-in for Minecraft's class CrossbowItem: the crossbow, charged while use is held and shot on the next use.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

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
        return !stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty();
    }

    public static int getChargeDuration(ItemStack stack, LivingEntity entity) {
        return 25;
    }

    // Charged, it shoots what it holds; else, with ammunition to load, it starts charging.
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.getItemInHand(hand);
        if (isCharged(crossbow)) {
            if (!level.isClientSide()) shoot(level, player, hand, crossbow);
            return InteractionResult.CONSUME;
        }
        if (player.getProjectile(crossbow).isEmpty()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    // Each loaded arrow flies along the shooter's view (3.15 blocks a tick); the crossbow wears by one and is empty.
    private static void shoot(Level level, Player player, InteractionHand hand, ItemStack crossbow) {
        for (ItemStack shot : crossbow.get(DataComponents.CHARGED_PROJECTILES).getItems()) {
            if (!(shot.getItem() instanceof ArrowItem maker)) continue;
            AbstractArrow arrow = maker.createArrow(level, shot, player, crossbow);
            arrow.setCritArrow(true);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.15F, 1.0F);
            level.addFreshEntity(arrow);
        }
        crossbow.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        crossbow.hurtAndBreak(1, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.CROSSBOW;
    }

    // Held to full charge, the use lasts until let go.
    @Override
    public boolean useOnRelease(ItemStack stack) {
        return true;
    }

    // Let go after its charge time, it loads one of the ammunition the shooter's getProjectile answers (whose
    // LivingGetProjectileEvent may hand another), taken from the stack unless the player's materials are infinite.
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        if (level.isClientSide() || isCharged(stack)
                || getUseDuration(stack, entity) - remainingTime < getChargeDuration(stack, entity)) return false;
        ItemStack ammo = entity.getProjectile(stack);
        if (ammo.isEmpty()) return false;
        ItemStack loaded = ammo.copyWithCount(1);
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) ammo.shrink(1);
        stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(loaded));
        return true;
    }
}
