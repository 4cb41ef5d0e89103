package com.renrito.exfilcraft.kiln;

import com.renrito.exfilcraft.registry.ModRecipeBookCategories;
import com.renrito.exfilcraft.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/** A kiln recipe: one input fired into a result, as the furnace cooks, but only in the kiln. */
public class KilningRecipe extends AbstractCookingRecipe {

    // Experience and cooking time default to nothing and the furnace's 200 ticks.
    public static final MapCodec<KilningRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(KilningRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(KilningRecipe::result),
            Codec.FLOAT.optionalFieldOf("experience", 0F).forGetter(KilningRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(KilningRecipe::cookingTime)
    ).apply(i, KilningRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, KilningRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, KilningRecipe::input,
            ItemStackTemplate.STREAM_CODEC, KilningRecipe::result,
            ByteBufCodecs.FLOAT, KilningRecipe::experience,
            ByteBufCodecs.VAR_INT, KilningRecipe::cookingTime,
            KilningRecipe::new);

    public static final RecipeSerializer<KilningRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    public KilningRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        super(input, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<KilningRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<AbstractCookingRecipe> getType() {
        return ModRecipes.KILNING.get();
    }

    /** Fired blocks go under the kiln's blocks tab, anything else under its misc tab. */
    @Override
    public RecipeBookCategory recipeBookCategory() {
        return result().item().value() instanceof BlockItem
                ? ModRecipeBookCategories.KILN_BLOCKS.get()
                : ModRecipeBookCategories.KILN_MISC.get();
    }
}
