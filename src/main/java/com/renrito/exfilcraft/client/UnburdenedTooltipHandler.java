/*
 * Adds green speed-bonus lines to the tooltip of the Unburdened effect, taking the percent from a
 * server rule. At amplifier 1 or higher both conditions are listed. At amplifier 0 one condition
 * is listed, chosen by whether the local player's main hand is empty.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;

/**
 * Player-facing summary of the Unburdened effect on the effect tooltip: the movement bonus
 * plus the condition under which it applies.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class UnburdenedTooltipHandler {
    private UnburdenedTooltipHandler() {}

    private static final String ARMOUR = "while not wearing armor";
    private static final String HAND = "when nothing is in your main hand";

    @SubscribeEvent
    public static void onEffectTooltip(GatherEffectScreenTooltipsEvent event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (!inst.is(ModEffects.UNBURDENED)) return;

        // The per-level percent is shown as is on each line and is not multiplied by the
        // amplifier.
        int percent = ServerRules.i(ServerRules.Rule.UNBURDENED_PERCENT_PER_LEVEL);
        if (inst.getAmplifier() >= 1) {
            // Tier 2 and above: show both lines.
            event.getTooltip().add(line(percent, ARMOUR));
            event.getTooltip().add(line(percent, HAND));
            return;
        }

        // Tier 1: show one condition, chosen by whether the main hand is empty.
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player the hand counts as empty, so the main-hand condition is shown.
        boolean handEmpty = player == null || player.getMainHandItem().isEmpty();
        event.getTooltip().add(line(percent, handEmpty ? HAND : ARMOUR));
    }

    /**
     * For a percent of 10 and the armor condition this reads "+10% movement speed while not
     * wearing armor" in green.
     */
    private static net.minecraft.network.chat.Component line(int percent, String condition) {
        return net.minecraft.network.chat.Component.literal(
            "+" + percent + "% movement speed " + condition).withStyle(ChatFormatting.GREEN);
    }
}
