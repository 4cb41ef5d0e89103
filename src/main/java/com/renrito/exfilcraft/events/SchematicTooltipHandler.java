package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.item.PermitUses;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Decipher;
import com.renrito.exfilcraft.schematic.SchematicRecipe;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitScales;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Draws the tooltip lines for schematics, permits and items carrying a rolled
 * trait. Runs at HIGHEST priority so the lines are in place before listeners at
 * lower priorities see the tooltip.
 *
 * Tooltip shapes:
 *  - Reusable templates: uses left.
 *  - Undeciphered cryptic schematics: "Sealed", plus a warning when no merchant
 *    can decipher it.
 *  - Schematic templates: the vanilla smithing-template look — trait, rarity,
 *    "Applies to", the ingredient, and uses left.
 *  - Other items with a rolled trait: the trait (scaled live) and rarity right
 *    below the item name.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SchematicTooltipHandler {
    private SchematicTooltipHandler() {}

    /**
     * The live multiplier for a rolled trait's scaling term, evaluated against the
     * viewing player and their level. Non-scaled traits, traits without condition
     * text, and tooltips with no viewer read as 1.0.
     */
    private static double liveScale(RolledTrait rolled, ItemTooltipEvent event) {
        if (!rolled.scaled()) return 1.0;
        Player viewer = event.getEntity();
        if (viewer == null || viewer.level() == null) return 1.0;
        var c = TraitRolls
                .conditionText(rolled.conditionId());
        if (c == null) return 1.0;
        // The factor depends on the viewer and their level, so the same stack can read differently
        // for different players and change between tooltip events.
        return TraitScales.factor(
                c.scale(),
                viewer.level(),
                viewer);
    }

    private static final ChatFormatting TITLE = ChatFormatting.GRAY;
    private static final ChatFormatting DESCRIPTION = ChatFormatting.BLUE;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTooltip(ItemTooltipEvent event) {
        // Suppressed stacks get no lines from this handler, including the uses and "Sealed" lines
        // below.
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        ItemStack stack = event.getItemStack();

        // 0. Reusable templates show their uses left, red on the last one.
        if (stack.is(ModItemTags.REUSABLE_TEMPLATES)) {
            // Red from one use left downward, so zero or a negative count also shows red.
            int left = PermitUses.left(stack);
            event.getToolTip().add(
                    Component.translatable("item.exfilcraft.schematic.uses",
                            left, 16).withStyle(
                    left <= 1 ? ChatFormatting.RED : ChatFormatting.GRAY));
            // Return so reusable templates never get the rolled-trait lines, even when they carry
            // a roll.
            return;
        }

        // 0b. A cryptic schematic with no decipher category yet shows as sealed.
        if (stack.is(ModItems.CRYPTIC_SCHEMATIC.get())
                && stack.get(ModDataComponents.DECIPHER_CATEGORY.get()) == null) {
            // "Sealed" depends only on the DECIPHER_CATEGORY component being absent, not on
            // whether a category can be worked out.
            event.getToolTip().add(Component.literal("Sealed")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            // Warn when no merchant can decipher this schematic.
            if (Decipher.categoryOf(stack) == null) {
                event.getToolTip().add(Component.literal("No merchant can read this one")
                        .withStyle(ChatFormatting.RED));
            }
            // Sealed schematics never show their rolled trait.
            return;
        }

        var rolled = RolledTrait.of(stack);
        // With no roll, or an invalid one, the tooltip is left as other listeners build it.
        if (rolled == null || !rolled.valid()) return;

        if (stack.getItem() instanceof SchematicTemplateItem) {
            // Smithing-template layout: the trait, then "Applies to" and the
            // ingredient that completes the upgrade.
            event.getToolTip().add(rolled.description());
            // Rarity line, when the roll has one.
            if (rolled.strongest() != null) {
                event.getToolTip().add(rolled.strongest());
            }
            // The blank line separates the trait block from the "Applies to" section, as on
            // vanilla smithing templates.
            event.getToolTip().add(CommonComponents.EMPTY);
            event.getToolTip().add(Component.translatable("item.minecraft.smithing_template.applies_to").withStyle(TITLE));
            event.getToolTip().add(CommonComponents.space().append(Component.literal(rolled.appliesTo())).withStyle(DESCRIPTION));
            event.getToolTip().add(Component.translatable("item.minecraft.smithing_template.ingredients").withStyle(TITLE));
            // The ingredient line is always the same item, whatever the rolled trait is.
            event.getToolTip().add(CommonComponents.space()
                    .append(new ItemStack(SchematicRecipe.ROLLED_COMPONENT).getHoverName()).withStyle(DESCRIPTION));
            // Same colour rule as reusable templates: red at one use left or fewer.
            int left = SchematicTemplateItem.usesLeft(stack);
            event.getToolTip().add(Component.translatable(
                    "item.exfilcraft.schematic.uses", left, 16).withStyle(
                    left <= 1 ? ChatFormatting.RED : ChatFormatting.GRAY));
        } else {
            // Other items: the trait description with its live scale, right below
            // the item name.
            double scale = liveScale(rolled, event);
            // Index 1 puts the line right after the item name at index 0. List.add throws if the
            // tooltip has no lines yet. Index 2 below relies on this line having just been added.
            event.getToolTip().add(1, rolled.description(scale));
            if (rolled.strongest() != null) {
                // Below the description: the roll's rarity.
                event.getToolTip().add(2, rolled.strongest());
            }
        }
    }
}
