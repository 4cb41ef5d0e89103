/*
 * Adds effect descriptions to the tooltips of items in the enderite gear tag, unless DisplayOnly
 * suppresses the stack. Armour and barding get a throw description built from the current
 * ServerRules distances, then return early, so tool or weapon lines never follow. Other items use
 * EnderiteHandler's isTool and isWeapon. An axe passes both checks, so it shows the mining line
 * and the loot lines together.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Describes the effects of enderite gear in its tooltip: the throw for armour, and the
    drop and experience pickup for tools and weapons. */
@EventBusSubscriber(modid = "exfilcraft")
public final class EnderiteTooltipHandler {
    private EnderiteTooltipHandler() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItemTags.ENDERITE_GEAR)) return;

        if (isArmour(stack)) {
            boolean barding = stack.is(ModItemTags.ENDERITE_BARDING);
            line(event, barding ? "Throws a mob off your pet when it is hit"
                    : "Throws a mob off you when it hits you", ChatFormatting.LIGHT_PURPLE);
            // The distances are read from the server rules each time the tooltip is built, so the
            // text follows the live settings.
            line(event, trim(ServerRules.d(ServerRules.Rule.ENDERITE_SHOVE_BACK)) + " blocks back and "
                    + trim(ServerRules.d(ServerRules.Rule.ENDERITE_SHOVE_UP)) + " up, one mob per piece worn",
                    ChatFormatting.DARK_GRAY);
            return;
        }

        if (EnderiteHandler.isTool(stack)) {
            line(event, "Sends what you mine straight to your inventory", ChatFormatting.LIGHT_PURPLE);
        }
        if (EnderiteHandler.isWeapon(stack)) {
            line(event, "A mob it kills drops its loot into your hands", ChatFormatting.LIGHT_PURPLE);
            line(event, "Experience included", ChatFormatting.DARK_GRAY);
        }
    }

    /** Barding and worn armour pieces. */
    private static boolean isArmour(ItemStack stack) {
        // Barding is matched by its enderite tag, and worn pieces by the vanilla armour slot tags.
        return stack.is(ModItemTags.ENDERITE_BARDING) || stack.is(ItemTags.CHEST_ARMOR) || stack.is(ItemTags.LEG_ARMOR)
                || stack.is(ItemTags.HEAD_ARMOR) || stack.is(ItemTags.FOOT_ARMOR);
    }

    private static String trim(double v) {
        // For a whole number, rint returns the same value, so the long cast drops the ".0": 3.0
        // becomes "3". A value like 0.75 fails the check and prints as "0.75".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static void line(ItemTooltipEvent event, String text, ChatFormatting style) {
        event.getToolTip().add(Component.literal(text).withStyle(style));
    }
}
