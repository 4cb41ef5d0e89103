package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.repair.RepairsmithEconomy;
import com.renrito.exfilcraft.util.Emeralds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;

/**
 * Shared item tooltips for the market screens: the vanilla tooltip lines
 * without the durability line, followed by the durability and repair
 * summary from {@link #extras}.
 */
public final class MarketTooltip {
    private MarketTooltip() {}

    /** Draws one item's tooltip at the cursor. */
    public static void show(GuiGraphicsExtractor g, Font font, ItemStack stack,
                            int mouseX, int mouseY) {
        // Empty stacks get no tooltip at all.
        if (stack.isEmpty()) return;
        g.setTooltipForNextFrame(font, lines(stack), Optional.empty(),
                stack, mouseX, mouseY);
    }

    /**
     * The vanilla tooltip lines minus the durability line, with
     * {@link #extras} appended at the end.
     */
    public static List<Component> lines(ItemStack stack) {
        List<Component> out = new ArrayList<>();
        for (Component line : Screen.getTooltipFromItem(Minecraft.getInstance(), stack)) {
            // Vanilla's durability line is dropped because extras() adds its own, which also shows
            // prior work.
            if (!isDurabilityLine(line)) out.add(line);
        }
        // The extra lines always come after all of vanilla's lines.
        out.addAll(extras(stack));
        return out;
    }

    /**
     * Whether the line is vanilla's {@code item.durability} line, which
     * {@link #extras} replaces.
     */
    private static boolean isDurabilityLine(Component line) {
        // Only the line's root contents are checked, so a durability key nested as a sibling
        // inside another line is kept.
        return line.getContents() instanceof TranslatableContents tc
                && "item.durability".equals(tc.getKey());
    }

    /**
     * The style of the item's hover name: the rarity colour when the name has
     * no colour of its own, and italic when the item carries a custom name.
     */
    public static Style nameStyle(ItemStack stack) {
        Style style = stack.getHoverName().getStyle();
        // A colour already set on the name wins over the rarity colour.
        if (style.getColor() == null) {
            style = stack.getRarity().getStyleModifier().apply(style);
        }
        // Custom names render italic.
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            style = style.withItalic(true);
        }
        return style;
    }

    /**
     * The durability line with the item's prior work, and the Repairsmith
     * cost line if the item can be serviced.
     */
    public static List<Component> extras(ItemStack stack) {
        // Holds at most two lines: durability, then one repair line.
        List<Component> out = new ArrayList<>(2);
        if (stack.isDamageableItem()) {
            int max = stack.getMaxDamage();
            int left = max - stack.getDamageValue();
            // Green from three quarters up, yellow from one quarter, red below.
            ChatFormatting colour = left * 4 >= max * 3 ? ChatFormatting.GREEN
                    : left * 4 >= max ? ChatFormatting.YELLOW : ChatFormatting.RED;
            out.add(Component.literal("Durability: " + left + " / " + max)
                    .withStyle(colour)
                    .append(Component.literal(" \u00b7 " + RepairsmithEconomy.priorWork(stack))
                            .withStyle(ChatFormatting.DARK_GRAY)));
        }
        if (RepairsmithEconomy.isServiceable(stack)) {
            int work = RepairsmithEconomy.priorWork(stack);
            int cost = RepairsmithEconomy.cost(stack);
            // The note is empty when there is no prior work, so no parentheses appear.
            String because = work > 0 ? "  (prior work " + work + ")" : "";
            // An item shows one repair line at most. "Beyond repair" needs a positive cost. With
            // cost 0 it shows the undamaged line if there is prior work, and nothing if there is
            // none.
            if (!RepairsmithEconomy.canRepair(stack) && cost > 0) {
                out.add(Component.literal("Beyond repair" + because)
                        .withStyle(ChatFormatting.RED));
            } else if (cost > 0) {
                out.add(Component.literal("Repair Cost: " + Emeralds.count(cost) + because)
                        .withStyle(ChatFormatting.GOLD));
            } else if (work > 0) {
                // Undamaged items cost nothing now, so show what the next repair would cost.
                out.add(Component.literal("Undamaged, but prior work " + work
                                + " (next repair costs " + RepairsmithEconomy.costIfDamaged(stack) + ")")
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        return out;
    }
}
