package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.Decipher;
import com.renrito.exfilcraft.schematic.Schematics;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A Cryptic Schematic. When the stack carries a {@code schematic_tier}, its name shows
 * that tier's numeral (and its category, if it has one), in that tier's colour.
 */
public class CrypticSchematicItem extends Item {
    public CrypticSchematicItem(Properties props) { super(props); }

    @Override
    public Component getName(ItemStack stack) {
        Integer tier = stack.get(ModDataComponents.SCHEMATIC_TIER.get());
        // With no tier component, the stack keeps its plain item name.
        if (tier == null) return super.getName(stack);
        // Reuses vanilla's enchantment level keys for the numeral: tier 3 reads
        // "enchantment.level.3".
        Component numeral = Component.translatable("enchantment.level." + tier);
        BenchScope cat = Decipher.categoryOf(stack);
        // ".tiered" takes one argument (the numeral). ".categorised" takes two: the gear label,
        // then the numeral.
        Component name = cat == null
                ? Component.translatable(this.getDescriptionId() + ".tiered", numeral)
                : Component.translatable(this.getDescriptionId() + ".categorised",
                        cat.gearLabel(), numeral);
        return name.copy().withStyle(Schematics.colourOf(tier));
    }
}
