package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.schematic.Schematics;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds an "enchant slots: used/cap" line to the tooltip of gear with a slot cap. Gold means
    every slot is used. */
@EventBusSubscriber(modid = "exfilcraft")
public final class EnchantSlotTooltipHandler {
    private EnchantSlotTooltipHandler() {
    }

    /**
     * Low priority runs this after normal-priority tooltip handlers, so the slot line comes below
     * what they add.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onTooltip(ItemTooltipEvent event) {
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        int cap = EnchantSlots.capOf(event.getItemStack());
        // Gear with no cap, or a zero or negative cap, gets no line.
        if (cap <= 0) return;

        int used = EnchantSlots.used(event.getItemStack());
        // Used at or above the cap shows gold, e.g. 3 of 3 or 4 of 3; anything less is dark grey.
        ChatFormatting line = used >= cap ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY;
        // Bonus slots from a schematic colour the cap number.
        MutableComponent capText = Component.literal(String.valueOf(cap));
        if (Schematics.bonusSlots(event.getItemStack()) > 0) {
            capText.withStyle(Schematics.colourOf(3));
        }
        event.getToolTip().add(Component.translatable("tooltip.exfilcraft.enchant_slots", used, capText).withStyle(line));
    }
}
