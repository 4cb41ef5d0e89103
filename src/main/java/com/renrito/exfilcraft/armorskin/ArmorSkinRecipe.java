/*
 * Smithing recipe that reskins armor. The template slot must hold an armor skin template that
 * resolves to a known skin. The base must be a single equippable armor piece whose slot equals the
 * slot ArmorSkins reports for that template. The result is a copy of the base with the skin
 * applied through ArmorSkins.apply, and the recipe has no addition slot. Only the shared recipe
 * info is serialized.
 */
package com.renrito.exfilcraft.armorskin;

import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleSmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;

/**
 * Smithing recipe that applies an armor skin: ARMOR_SKIN_TEMPLATE + armor piece.
 */
public class ArmorSkinRecipe extends SimpleSmithingRecipe {

    /**
     * The recipe has no fields beyond CommonInfo, so both codecs round-trip only that.
     */
    public static final MapCodec<ArmorSkinRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo)
    ).apply(i, ArmorSkinRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, ArmorSkinRecipe> STREAM_CODEC = StreamCodec.composite(
            Recipe.CommonInfo.STREAM_CODEC, r -> r.commonInfo,
            ArmorSkinRecipe::new
    );

    public static final RecipeSerializer<ArmorSkinRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    public ArmorSkinRecipe(Recipe.CommonInfo commonInfo) {
        super(commonInfo);
    }

    /**
     * A null result means the stack is not the template item; any other result is whatever
     * ArmorSkins.get returns for the skin read from the template.
     */
    private static ArmorSkins.Skin skinOf(ItemStack template) {
        if (!template.is(ModItems.ARMOR_SKIN_TEMPLATE.get())) return null;
        return ArmorSkins.get(ArmorSkins.skinOf(template));
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        if (skinOf(input.template()) == null) return false;
        ItemStack base = input.base();
        // Stacked bases are refused, so a count of 2 never matches and only one piece is reskinned
        // per craft.
        if (base.isEmpty() || base.getCount() != 1) return false;
        Equippable equippable = base.get(DataComponents.EQUIPPABLE);
        // Items without an equipment asset id are rejected, and the equippable slot must also be
        // an armor slot.
        if (equippable == null || equippable.assetId().isEmpty() || !equippable.slot().isArmor()) return false;
        // For example, a chestplate whose equippable slot is the chest matches only a template
        // whose templateSlot is the chest, and a helmet with that template fails here.
        return equippable.slot() == ArmorSkins.templateSlot(input.template());
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input) {
        ArmorSkins.Skin skin = skinOf(input.template());
        if (skin == null || input.base().isEmpty()) return ItemStack.EMPTY;
        Equippable equippable = input.base().get(DataComponents.EQUIPPABLE);
        // Skin and slot are checked again here, but count and asset id are checked only in
        // matches.
        if (equippable == null || equippable.slot() != ArmorSkins.templateSlot(input.template())) return ItemStack.EMPTY;

        // The base is copied so the input stack is left unchanged; if ArmorSkins.apply reports
        // false, the craft yields an empty result.
        ItemStack out = input.base().copy();
        return ArmorSkins.apply(out, skin) ? out : ItemStack.EMPTY;
    }

    @Override
    public Optional<Ingredient> templateIngredient() {
        return Optional.of(Ingredient.of(ModItems.ARMOR_SKIN_TEMPLATE.get()));
    }

    @Override
    public Ingredient baseIngredient() {
        // Uses the durability-enchantable item tag when the registry has it, and otherwise four
        // diamond armor pieces. This only describes what may be placed; matches performs the slot
        // and equippable checks.
        return BuiltInRegistries.ITEM.get(ItemTags.DURABILITY_ENCHANTABLE).map(Ingredient::of)
                .orElseGet(() -> Ingredient.of(Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS));
    }

    @Override
    public Optional<Ingredient> additionIngredient() {
        return Optional.empty();
    }

    @Override
    public RecipeSerializer<? extends SimpleSmithingRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    protected PlacementInfo createPlacementInfo() {
        // The empty addition optional leaves the third smithing slot without an ingredient in
        // placement.
        return PlacementInfo.createFromOptionals(List.of(templateIngredient(), Optional.of(baseIngredient()), additionIngredient()));
    }

    // No recipe book display.
    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }
}
