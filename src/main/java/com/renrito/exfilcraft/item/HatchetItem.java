package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.ThrownHatchetEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A hatchet: a light axe that chops and fights like one, and is thrown by holding use to wind
 * up and letting go. The thrown hatchet sticks where it lands and is picked up again.
 */
public class HatchetItem extends Item implements ThrownWeapon {

    /** Lighter than an axe: 4.0 - 2.8 gives 1.2 swings a second. */
    private static final float ATTACK_SPEED = -2.8F;

    /** Ticks of wind-up before a release throws, before Supercharge. */
    private static final int WIND_UP_TICKS = 10;

    /** Flight speed of a thrown hatchet before Propel. */
    private static final float THROW_SPEED = 1.6F;

    public HatchetItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Hatchet properties of a tier: an axe of {@code material} with {@code attackDamage} on top
     * of the material's bonus.
     */
    public static Item.Properties materialProperties(Item.Properties p, ToolMaterial material, double attackDamage) {
        return p.axe(material, (float) attackDamage, ATTACK_SPEED);
    }

    /** A thrown hatchet's damage: its melee damage. */
    public static float throwDamage(ItemStack hatchet) {
        ItemAttributeModifiers mods = hatchet.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // 1.0 is a player's own base attack damage, the base a held weapon's modifiers add to.
        return (float) mods.compute(Attributes.ATTACK_DAMAGE, 1.0, EquipmentSlot.MAINHAND);
    }

    @Override
    public boolean windsUp() {
        return true;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // With a shield in the other hand the click blocks instead, unless the player sneaks.
        if (ThrowInput.shieldTakesTheClick(player, hand)) return InteractionResult.PASS;
        // A hatchet about to break is not thrown, as a trident is not.
        if (player.getItemInHand(hand).nextDamageWillBreak()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.TRIDENT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        if (!(entity instanceof Player player)) return false;
        int held = getUseDuration(stack, entity) - remainingTime;
        // Let go before the wind-up is done and nothing is thrown.
        if (held < ThrowEnchants.windUpTicks(level, stack, WIND_UP_TICKS)) return false;
        if (level instanceof ServerLevel server) {
            ThrownHatchetEntity thrown = new ThrownHatchetEntity(server, player, stack);
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F,
                    THROW_SPEED * ThrowEnchants.propelMultiplier(server, stack), 1.0F);
            if (player.hasInfiniteMaterials()) {
                thrown.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            } else {
                thrown.pickup = AbstractArrow.Pickup.ALLOWED;
                // The hatchet flies; the thrown entity carries it back when picked up.
                player.getInventory().removeItem(stack);
            }
            server.addFreshEntity(thrown);
            server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITCH_THROW,
                    SoundSource.PLAYERS, 1.0F, 0.9F);
        }
        return true;
    }
}
