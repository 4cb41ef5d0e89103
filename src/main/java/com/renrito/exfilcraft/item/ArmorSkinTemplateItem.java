/*
 * Builds the display name and tooltip of a smithing template that carries an armour skin, reading
 * the skin, target slot and owner name stored on the stack through ArmorSkins. getName and the
 * tooltip's applies-to line both depend on the stored slot. When the slot or skin is missing, they
 * fall back to the superclass name and a generic "Any Armour" line. Tooltip lines are emitted in a
 * fixed order, with the binding line added last.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.armorskin.ArmorSkins;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Smithing template carrying an armour skin. Its name and tooltip are built
 * from the skin and armour slot stored on the stack, and the tooltip shows
 * the player the template is bound to, if any.
 */
public class ArmorSkinTemplateItem extends SmithingTemplateItem {
    private static final ChatFormatting TITLE_FORMAT = ChatFormatting.GRAY;
    private static final Component SUFFIX = title("smithing_template");
    private static final Component APPLIES_TO_TITLE = title("smithing_template.applies_to");
    private static final Component INGREDIENTS_TITLE = title("smithing_template.ingredients");

    public static final ChatFormatting VALUE_FORMAT = ChatFormatting.BLUE;

    /**
     * Turns a path into a translation key under the default namespace, so "smithing_template"
     * becomes "item.minecraft.smithing_template" and reuses the game's existing heading text in
     * gray.
     */
    private static Component title(String path) {
        return Component.translatable(
                        Util.makeDescriptionId("item", Identifier.withDefaultNamespace(path)))
                .withStyle(TITLE_FORMAT);
    }

    public ArmorSkinTemplateItem(
            Component appliesTo,
            Component ingredients,
            Component baseSlot,
            Component additionSlot,
            List<Identifier> baseIcons,
            List<Identifier> additionIcons,
            Properties properties
    ) {
        super(appliesTo, ingredients, baseSlot, additionSlot, baseIcons, additionIcons, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        EquipmentSlot slot = ArmorSkins.templateSlot(stack);
        ArmorSkins.Skin skin = ArmorSkins.get(ArmorSkins.skinOf(stack));
        // A custom name needs both a known skin and a slot; if either lookup yields null, the
        // template keeps the superclass name. The result is a literal string, so it is never
        // translated.
        if (skin != null && slot != null) {
            return Component.literal(skin.displayName() + " " + ArmorSkins.pieceName(slot) + " Skin");
        }
        return super.getName(stack);
    }

    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> builder,
            TooltipFlag flag
    ) {
        builder.accept(SUFFIX);
        builder.accept(CommonComponents.EMPTY);
        builder.accept(APPLIES_TO_TITLE);
        // Each value line starts with a space component, indenting it under its gray heading, and
        // is styled with VALUE_FORMAT.
        builder.accept(CommonComponents.space().append(Component.literal(appliesToText(stack)).withStyle(VALUE_FORMAT)));
        builder.accept(INGREDIENTS_TITLE);
        builder.accept(CommonComponents.space()
                .append(Component.translatable("item.exfilcraft.smithing_template.armor_skin.ingredients")
                        .withStyle(VALUE_FORMAT)));
        String owner = ArmorSkins.templateOwnerName(stack);
        // An empty owner name means the template is unbound, so neither the blank separator nor
        // the "Bound to" line is added.
        if (!owner.isEmpty()) {
            builder.accept(CommonComponents.EMPTY);
            builder.accept(Component.literal("Bound to " + owner).withStyle(ChatFormatting.GRAY));
        }
    }

    private static String appliesToText(ItemStack stack) {
        EquipmentSlot slot = ArmorSkins.templateSlot(stack);
        // A null slot means the template is not tied to one piece, so it reads "Any Armour"
        // instead of naming a piece.
        return slot == null ? "Any Armour" : "Any " + ArmorSkins.pieceName(slot);
    }
}
