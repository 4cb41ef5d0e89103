package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

// Tooltip lines for the Echo effects: each effect-carrying item names its own behaviour.
@EventBusSubscriber(modid = "exfilcraft")
public final class EchoTooltipHandler
{
    private EchoTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event)
    {
        // Display-only stacks get no Echo lines.
        if (DisplayOnly.suppressed(event.getItemStack())) return;

        ItemStack stack = event.getItemStack();

        // The launchers describe what they do to Echo Arrows.
        if (stack.is(ModItemTags.ECHO_LAUNCHERS))
        {
            line(event, "Increases the effect of Echo Arrows", ChatFormatting.AQUA);
            line(event, "9x9x9 instead of 3x3x3", ChatFormatting.DARK_GRAY);
            return;
        }

        // The arrow describes its own effect.
        if (stack.is(ModItems.ECHO_ARROW.get()))
        {
            line(event, "Lights up every mob where it lands", ChatFormatting.AQUA);
            line(event, "Hit or miss, in a 3x3x3", ChatFormatting.DARK_GRAY);
            return;
        }

        if (!stack.is(ModItemTags.ECHO_GEAR)) return;

        // The percentage, read live from the server rules. Barding is checked first: it
        // echoes the damage the pet takes.
        if (stack.is(ModItemTags.ECHO_BARDING))
        {
            // Barding reads the chest rule, matching EchoHandler, where a tagged BODY piece echoes
            // at the chest rate.
            String pct = trim(ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_CHEST));
            line(event, "Echoes " + pct + "% of the damage your pet takes", ChatFormatting.AQUA);
            line(event, "to everything within a block of it", ChatFormatting.DARK_GRAY);
            return;
        }

        // Armour is checked before melee, so an item in both groups shows only the armour lines.
        double percent = armourPercent(stack);
        if (percent > 0.0)
        {
            line(event, "Echoes " + trim(percent) + "% of the damage you take", ChatFormatting.AQUA);
            line(event, "to everything within a block of you", ChatFormatting.DARK_GRAY);
            return;
        }

        // Tagged gear that is neither armour nor in one of these melee tags gets no Echo lines.
        if (isMelee(stack))
        {
            String pct = trim(ServerRules.d(ServerRules.Rule.ECHO_WEAPON_PERCENT));
            line(event, "Echoes " + pct + "% of the damage it deals", ChatFormatting.AQUA);
            line(event, "to everything within a block of what it hits", ChatFormatting.DARK_GRAY);
        }
    }

    // The echo percent for an armour piece by its slot tag; 0 for anything that isn't armour.
    private static double armourPercent(ItemStack stack)
    {
        if (stack.is(ItemTags.CHEST_ARMOR)) return ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_CHEST);
        if (stack.is(ItemTags.LEG_ARMOR)) return ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_LEGS);
        // Head and feet share the light rate. Any other item returns 0, which sends it on to the
        // melee check.
        if (!stack.is(ItemTags.HEAD_ARMOR) && !stack.is(ItemTags.FOOT_ARMOR)) return 0.0;
        return ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_LIGHT);
    }

    private static boolean isMelee(ItemStack stack)
    {
        return stack.is(ModItemTags.WEAPONS) || stack.is(ModItemTags.TOOLS)
            || stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES) || stack.is(ItemTags.SPEARS)
            || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
    }

    // Whole numbers without a trailing ".0".
    private static String trim(double v)
    {
        // Example: 10.0 prints as "10", while 12.5 stays "12.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static void line(ItemTooltipEvent event, String text, ChatFormatting style)
    {
        event.getToolTip().add(Component.literal(text).withStyle(style));
    }
}
