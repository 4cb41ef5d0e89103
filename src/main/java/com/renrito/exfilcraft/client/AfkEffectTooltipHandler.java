/*
 * Adds one gray, translated description line to the tooltip shown for the exfilcraft AFK effect,
 * on the client only, and leaves the tooltips of all other effects alone.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;

/**
 * Appends a gray {@code exfilcraft.effect.afk.desc} description line to the tooltip of the
 * {@code exfilcraft:afk} MobEffect.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class AfkEffectTooltipHandler {

    private AfkEffectTooltipHandler() {}

    @SubscribeEvent
    public static void onEffectTooltip(GatherEffectScreenTooltipsEvent event) {
        // Stops here for any other effect, so their tooltips are unchanged.
        if (!event.getEffectInstance().is(ModEffects.AFK)) return;

        // Goes after any lines already in the tooltip.
        event.getTooltip().add(
            Component.translatable("exfilcraft.effect.afk.desc")
                .withStyle(ChatFormatting.GRAY)
        );
    }
}
