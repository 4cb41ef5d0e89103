package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds the fire-resistance tooltip line to netherite armour pieces and
 * netherite barding.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class NetheriteTooltipHandler {

    private NetheriteTooltipHandler() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Display-only stacks get no extra line.
        if (DisplayOnly.suppressed(event.getItemStack())) return;

        ItemStack stack = event.getItemStack();

        // Barding has its own rule; the line is hidden when that value is zero or less.
        if (stack.is(ModItemTags.NETHERITE_BARDING)) {
            double pet = ServerRules.d(ServerRules.Rule.NETHERITE_BARDING_FIRE_RESIST);
            if (pet <= 0.0) return;
            line(event, "-" + trim(pet) + "% fire damage", ChatFormatting.GOLD);
            return;
        }

        // Barding returns above, so a stack in both tags shows only the barding line.
        if (!stack.is(ModItemTags.NETHERITE_ARMOR)) return;

        double each = ServerRules.d(ServerRules.Rule.NETHERITE_FIRE_RESIST_PER_PIECE);
        if (each <= 0.0) return;

        // This shows the per-piece value, not the total the wearer has on.
        line(event, "-" + trim(each) + "% fire damage", ChatFormatting.GOLD);
    }

    /** Trim a whole-number double to a clean string ("3" not "3.0"). */
    private static String trim(double v) {
        // Whole numbers compare equal to their rint: 3.0 prints "3", 2.5 prints "2.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static void line(ItemTooltipEvent event, String text, ChatFormatting style) {
        event.getToolTip().add(Component.literal(text).withStyle(style));
    }
}
