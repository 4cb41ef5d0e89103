/*
 * Defines a one-ingredient, one-result sawing recipe on top of SingleItemRecipe, which its codecs
 * rebuild from common info, the input and a result template; it reports the mod's sawing type but
 * shares the stonecutter's recipe-book category.
 */
package com.renrito.exfilcraft.saw;

import com.renrito.exfilcraft.registry.ModRecipes;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;

/** One stonecutter-style saw recipe entry. */
public class SawRecipe extends SingleItemRecipe {

    /**
     * Both codecs build through the three-argument constructor, so its parameter order must stay
     * common info, ingredient, result.
     */
    public static final MapCodec<SawRecipe> MAP_CODEC = simpleMapCodec(SawRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, SawRecipe> STREAM_CODEC =
            simpleStreamCodec(SawRecipe::new);
    /**
     * Pairs the map codec used for data files with the stream codec used for network sync.
     */
    public static final RecipeSerializer<SawRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    public SawRecipe(Recipe.CommonInfo commonInfo, Ingredient input, ItemStackTemplate result) {
        super(commonInfo, input, result);
    }

    @Override
    public RecipeType<SawRecipe> getType() {
        // Resolved from the registry entry on each call rather than cached here.
        return ModRecipes.SAWING.get();
    }

    @Override
    public RecipeSerializer<SawRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public String group() {
        // An empty group leaves saw recipes ungrouped in the recipe book.
        return "";
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.STONECUTTER;
    }
}
