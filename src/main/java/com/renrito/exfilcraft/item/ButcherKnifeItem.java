package com.renrito.exfilcraft.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Butcher's Knife: using it on an animal kills the animal outright, with the
 * wielding player as the damage source, and wears the knife by one.
 */
public class ButcherKnifeItem extends Item {

    /**
     * Tooltip lines are built once and shared by every stack.
     */
    private static final net.minecraft.network.chat.Component LINE_1 =
            net.minecraft.network.chat.Component.translatable("item.exfilcraft.butcher_knife.desc")
                    .withStyle(net.minecraft.ChatFormatting.GRAY);
    private static final net.minecraft.network.chat.Component LINE_2 =
            net.minecraft.network.chat.Component.translatable("item.exfilcraft.butcher_knife.desc2")
                    .withStyle(net.minecraft.ChatFormatting.GRAY);
    private static final net.minecraft.network.chat.Component LINE_3 =
            net.minecraft.network.chat.Component.translatable("item.exfilcraft.butcher_knife.desc3")
                    .withStyle(net.minecraft.ChatFormatting.GRAY);
    private static final net.minecraft.network.chat.Component LINE_4 =
            net.minecraft.network.chat.Component.translatable("item.exfilcraft.butcher_knife.desc4")
                    .withStyle(net.minecraft.ChatFormatting.GRAY);

    public ButcherKnifeItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display, java.util.function.Consumer<net.minecraft.network.chat.Component> adder, net.minecraft.world.item.TooltipFlag flag) {
        adder.accept(LINE_1);
        adder.accept(LINE_2);
        adder.accept(LINE_3);
        adder.accept(LINE_4);
    }

    /**
     * True only while {@link #cull} is applying its damage, so other handlers
     * can tell a cull apart from an ordinary kill.
     */
    private static boolean culling = false;

    public static boolean isCulling() {
        return culling;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
            LivingEntity target, InteractionHand hand) {
        // Runs on the server only. On the client the interaction passes.
        if (!(target.level() instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        // Non-animals pass so that other interactions with them can proceed.
        if (!(target instanceof Animal animal)) {
            return InteractionResult.PASS;
        }
        return cullWithHeld(serverLevel, player, hand, animal)
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /**
     * Cull an {@link Animal} on behalf of the player holding the knife in
     * {@code hand}, damaging the held item by one if the cull lands. Returns
     * whether the cull landed.
     */
    public static boolean cullWithHeld(ServerLevel level, Player player,
            InteractionHand hand, Animal animal) {
        // The knife wears only when the damage lands. A refused hit costs no durability.
        if (!cull(level, player, animal)) return false;
        // This may break the held item.
        player.getItemInHand(hand).hurtAndBreak(1, player, hand);
        return true;
    }

    /** Cull an {@link Animal} with lethal damage credited to {@code killer}
     * (a player attack for players, a mob attack otherwise), without touching
     * any held item. {@link #isCulling} is true for the duration. Returns
     * whether the damage was applied. */
    public static boolean cull(ServerLevel level, net.minecraft.world.entity.LivingEntity killer, Animal animal) {
        // The flag is set before hurtServer so handlers that fire during the damage can see it.
        // The finally block clears it even if the damage throws.
        culling = true;
        try {
            // A player killer is credited as a player attack, and anything else as a mob attack.
            var source = (killer instanceof Player player)
                    ? level.damageSources().playerAttack(player)
                    : level.damageSources().mobAttack(killer);
            // Float.MAX_VALUE is meant to exceed any remaining health. hurtServer still returns
            // false if the hit is refused.
            return animal.hurtServer(level, source, Float.MAX_VALUE);
        } finally {
            culling = false;
        }
    }
}
