package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.repair.RepairsmithEconomy;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

// Shows remaining durability in the item's tooltip, coloured by how close to breaking it
// is (dark grey above 25%, gold down to 10%, red at or below that).
@EventBusSubscriber(modid = "exfilcraft")
public final class DurabilityTooltipHandler
{
    private static final float LOW = 0.25F;      // at or below this, gold
    private static final float CRITICAL = 0.10F; // at or below this, red

    private DurabilityTooltipHandler() {}

    /**
     * At lowest priority this line is added after the lines from other listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event)
    {
        // Display-only stacks get no durability line.
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        if (!ExfilCraftConfig.SHOW_DURABILITY_TOOLTIP.get()) return;
        ItemStack stack = event.getItemStack();
        // Items that can't take damage have no durability to show.
        if (!stack.isDamageableItem()) return;
        // When advanced/F3+H tooltips are on, vanilla already prints durability for damaged
        // items, so ours is skipped there to avoid two readouts.
        if (event.getFlags().isAdvanced() && stack.isDamaged()) return;

        int max = stack.getMaxDamage();
        // This guards the division below against a zero or negative maximum.
        if (max <= 0) return;

        int left = max - stack.getDamageValue();
        // Example: with max 250 and damage 200, 50 are left, so the fraction is 0.2 and the line
        // is gold. With damage 230, 20 are left, the fraction is 0.08 and the line is red.
        float fraction = (float) left / max;
        ChatFormatting colour = fraction <= CRITICAL
            ? ChatFormatting.RED
            : fraction <= LOW ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY;
        event.getToolTip().add(
            Component.translatable("item.durability", left, max).withStyle(colour)
                // Followed by the item's prior repair work.
                .append(Component.literal(" · " + RepairsmithEconomy.priorWork(stack))
                    .withStyle(ChatFormatting.DARK_GRAY)));
    }
}
