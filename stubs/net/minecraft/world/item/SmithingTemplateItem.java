// Stand-in for Minecraft's class SmithingTemplateItem: a smithing template with its tooltip texts.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SmithingTemplateItem extends Item {
    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component baseSlotDescription,
            Component additionsSlotDescription, List<Identifier> baseSlotEmptyIcons,
            List<Identifier> additionalSlotEmptyIcons, Item.Properties properties) {
        // The texts and icons are dropped; the game keeps them.
        super(properties);
    }

    SmithingTemplateItem(Item.Properties properties) {
        super(properties);
    }
}
