package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.armorskin.ArmorSkinRecipe;
import com.renrito.exfilcraft.block.PatternedBedRecipe;
import com.renrito.exfilcraft.fletching.FletchingRecipe;
import com.renrito.exfilcraft.kiln.KilningRecipe;
import com.renrito.exfilcraft.saw.SawRecipe;
import com.renrito.exfilcraft.schematic.SchematicRecipe;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Recipe serializers and recipe types. A recipe data file names its serializer by these ids, so
 * renaming one breaks every file that uses the old name.
 */
public final class ModRecipes {
    private ModRecipes() {}

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "exfilcraft");

    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "exfilcraft");

    // ---- Recipe types ----

    /** Kiln smelting; the kiln's furnace base looks recipes up under this type. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<AbstractCookingRecipe>> KILNING =
            TYPES.register("kilning", RecipeType::simple);

    /** Table saw cutting, one input to one output. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<SawRecipe>> SAWING =
            TYPES.register("sawing", RecipeType::simple);

    /** Fletching table crafting; the crafter block also falls back to it. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<CraftingRecipe>> FLETCHING =
            TYPES.register("fletching", RecipeType::simple);

    // ---- Serializers: each supplier hands back the recipe class's own SERIALIZER ----

    public static final Supplier<RecipeSerializer<SawRecipe>> SAW =
            SERIALIZERS.register("sawing", () -> SawRecipe.SERIALIZER);

    public static final Supplier<RecipeSerializer<ArmorSkinRecipe>> ARMOR_SKIN =
            SERIALIZERS.register("armor_skin", () -> ArmorSkinRecipe.SERIALIZER);

    public static final Supplier<RecipeSerializer<PatternedBedRecipe>> PATTERNED_BED =
            SERIALIZERS.register("patterned_bed", () -> PatternedBedRecipe.SERIALIZER);

    public static final Supplier<RecipeSerializer<SchematicRecipe>> SCHEMATIC =
            SERIALIZERS.register("schematic", () -> SchematicRecipe.SERIALIZER);

    public static final Supplier<RecipeSerializer<FletchingRecipe>> FLETCH =
            SERIALIZERS.register("fletching", () -> FletchingRecipe.SERIALIZER);

    public static final Supplier<RecipeSerializer<KilningRecipe>> KILN =
            SERIALIZERS.register("kilning", () -> KilningRecipe.SERIALIZER);
}
