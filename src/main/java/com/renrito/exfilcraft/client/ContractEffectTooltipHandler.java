/*
 * Adds lines to the inventory tooltip of the two contract effects: each effect instance is mapped
 * back to a Contract by effect kind and tier, then a red cost line, a green gain line and a grey
 * italic ending line are appended in that order.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;

/**
 * The contract effects' inventory tooltips: the cost and the gain, taken
 * from the matching {@link Contract}, and how the contract ends.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class ContractEffectTooltipHandler {

    private ContractEffectTooltipHandler() {}

    @SubscribeEvent
    public static void onEffectTooltip(GatherEffectScreenTooltipsEvent event) {
        MobEffectInstance inst = event.getEffectInstance();
        Contract c = contractOf(inst);
        // Any other effect, or a contract effect with no matching tier, gets no extra lines.
        if (c == null) return;
        int pct = c.bonusPercent();
        event.getTooltip().add(Component.literal("Mobs deal +" + pct + "% damage to you")
                .withStyle(ChatFormatting.RED));
        // The same percentage drives the gain: faction contracts boost faction points, bounty
        // contracts boost mob experience.
        event.getTooltip().add(Component.literal(c.isFaction()
                ? "+" + pct + "% faction points from raid actions"
                : "Mobs drop +" + pct + "% experience")
                .withStyle(ChatFormatting.GREEN));
        event.getTooltip().add(Component.literal("Ends when you extract or die")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /** Map the MobEffect instance back to its Contract. Faction/bounty is the
     *  effect itself, tier is amplifier+1. */
    private static Contract contractOf(MobEffectInstance inst) {
        boolean faction = inst.is(ModEffects.CONTRACT_FACTION);
        if (!faction && !inst.is(ModEffects.CONTRACT_BOUNTY)) return null;
        for (Contract c : Contract.values()) {
            // Tier is amplifier plus one, so amplifier 0 matches tier 1; the first constant with
            // the same kind and tier wins.
            if (c.isFaction() == faction && c.tier() == inst.getAmplifier() + 1) return c;
        }
        return null;
    }
}
