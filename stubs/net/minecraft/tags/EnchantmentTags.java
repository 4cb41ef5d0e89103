// Stand-in for Minecraft's class EnchantmentTags: the vanilla Enchantment tag keys (membership lives in the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = create("curse");
    public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = create("in_enchanting_table");
    public static final TagKey<Enchantment> TOOLTIP_ORDER = create("tooltip_order");
    public static final TagKey<Enchantment> TREASURE = create("treasure");
    public static final TagKey<Enchantment> NON_TREASURE = create("non_treasure");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
