// Stand-in for Minecraft's class RecipePropertySet: keys of item sets that recipe slots accept.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RecipePropertySet {
    public static final ResourceKey<? extends net.minecraft.core.Registry<RecipePropertySet>> TYPE_KEY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe_property_set"));
    public static final ResourceKey<RecipePropertySet> SMITHING_BASE = key("smithing_base");
    public static final ResourceKey<RecipePropertySet> SMITHING_TEMPLATE = key("smithing_template");
    public static final ResourceKey<RecipePropertySet> SMITHING_ADDITION = key("smithing_addition");
    public static final ResourceKey<RecipePropertySet> FURNACE_INPUT = key("furnace_input");
    public static final ResourceKey<RecipePropertySet> BLAST_FURNACE_INPUT = key("blast_furnace_input");
    public static final ResourceKey<RecipePropertySet> SMOKER_INPUT = key("smoker_input");
    public static final ResourceKey<RecipePropertySet> CAMPFIRE_INPUT = key("campfire_input");

    /**
     * This set holds no items here, unlike Minecraft, where each set lists the items its slot
     * accepts and tests stacks against them.
     */
    private RecipePropertySet() {
    }

    private static ResourceKey<RecipePropertySet> key(String name) {
        return ResourceKey.create(TYPE_KEY, Identifier.withDefaultNamespace(name));
    }
}
