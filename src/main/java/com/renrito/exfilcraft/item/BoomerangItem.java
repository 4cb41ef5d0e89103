package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.BoomerangEntity;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A boomerang: held to wind up and let go to throw. It flies out, stuns what it strikes for a
 * second, drags loose items to the thrower on the way, and comes back to be caught
 * ({@link BoomerangEntity}).
 */
public class BoomerangItem extends Item implements ThrownWeapon {

    /** In the hand it swings like a sword: 4.0 - 2.4 gives 1.6 swings a second. */
    private static final float ATTACK_SPEED = -2.4F;

    /** Ticks of wind-up before a release throws, before Supercharge. */
    private static final int WIND_UP_TICKS = 10;

    /** Flight speed of a thrown boomerang before Propel, the same as its cruise home. */
    private static final float THROW_SPEED = 1.5F;

    public BoomerangItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Boomerang properties of a tier: sword-like melee on {@code material} with
     * {@code attackDamage} on top of the material's bonus.
     */
    public static Item.Properties materialProperties(Item.Properties p, ToolMaterial material, double attackDamage) {
        return p.sword(material, (float) attackDamage, ATTACK_SPEED);
    }

    /** A thrown boomerang's damage: its melee damage (a player's bare 1.0 for no weapon). */
    public static float throwDamage(ItemStack boomerang) {
        if (boomerang == null) return 1.0F;
        ItemAttributeModifiers mods = boomerang.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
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
        if (held < ThrowEnchants.windUpTicks(level, stack, WIND_UP_TICKS)) return false;
        if (level instanceof ServerLevel server) {
            BoomerangEntity thrown = new BoomerangEntity(server, player, stack);
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F,
                    THROW_SPEED * ThrowEnchants.propelMultiplier(server, stack), 1.0F);
            // The boomerang is in the air until caught, for creative players too: the catch hands
            // it back, so keeping it in hand would double it.
            player.getInventory().removeItem(stack);
            server.addFreshEntity(thrown);
            server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITCH_THROW,
                    SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        return true;
    }
}
