package com.renrito.exfilcraft.fletching;

import com.renrito.exfilcraft.registry.ModRecipes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A fletching table recipe: up to four ingredients, one per {@link FletchingRoles role}, matched
 * wherever they lie in the grid, each giving one item per craft. Its transfer says whether a
 * potion's contents go on to the product.
 */
public record FletchingRecipe(Optional<Ingredient> flight, Optional<Ingredient> core, Optional<Ingredient> tip,
        Optional<Ingredient> modifier, ItemStackTemplate result, FletchingBook book, FletchingTransfer transfer)
        implements CraftingRecipe, FletchingCraft {

    // A role left out of the file is a role the recipe does not use.
    public static final MapCodec<FletchingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.optionalFieldOf("flight").forGetter(FletchingRecipe::flight),
            Ingredient.CODEC.optionalFieldOf("core").forGetter(FletchingRecipe::core),
            Ingredient.CODEC.optionalFieldOf("tip").forGetter(FletchingRecipe::tip),
            Ingredient.CODEC.optionalFieldOf("modifier").forGetter(FletchingRecipe::modifier),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(FletchingRecipe::result),
            FletchingBook.CODEC.optionalFieldOf("book", FletchingBook.ARROWS).forGetter(FletchingRecipe::book),
            FletchingTransfer.CODEC.optionalFieldOf("transfer", FletchingTransfer.NONE).forGetter(FletchingRecipe::transfer)
    ).apply(i, FletchingRecipe::new));

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_INGREDIENT =
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC);

    public static final StreamCodec<RegistryFriendlyByteBuf, FletchingRecipe> STREAM_CODEC = StreamCodec.composite(
            OPTIONAL_INGREDIENT, FletchingRecipe::flight,
            OPTIONAL_INGREDIENT, FletchingRecipe::core,
            OPTIONAL_INGREDIENT, FletchingRecipe::tip,
            OPTIONAL_INGREDIENT, FletchingRecipe::modifier,
            ItemStackTemplate.STREAM_CODEC, FletchingRecipe::result,
            FletchingBook.STREAM_CODEC, FletchingRecipe::book,
            FletchingTransfer.STREAM_CODEC, FletchingRecipe::transfer,
            FletchingRecipe::new);

    public static final RecipeSerializer<FletchingRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    /** The grid's stacks by role, or null when the grid is not this recipe's. */
    private ItemStack @Nullable [] roles(CraftingInput input) {
        return FletchingRoles.assign(input, flight.orElse(null), core.orElse(null), tip.orElse(null), modifier.orElse(null));
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return roles(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack out = result.create();
        ItemStack[] roles = roles(input);
        if (transfer == FletchingTransfer.POTION && roles != null) {
            // The first stack, in role order, that carries a potion gives its contents.
            for (ItemStack stack : roles) {
                PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
                if (potion != null) {
                    out.set(DataComponents.POTION_CONTENTS, potion);
                    break;
                }
            }
        }
        return out;
    }

    /** One item from each slot that fills a role; nothing from the rest. */
    @Override
    public int[] consumption(CraftingInput container) {
        int[] use = new int[container.size()];
        int[] from = sources(container.items());
        if (from != null) {
            for (int slot : from) if (slot >= 0) use[slot] = 1;
        }
        return use;
    }

    @Override
    public int @Nullable [] sources(List<ItemStack> items) {
        return FletchingRoles.sources(items, flight.orElse(null), core.orElse(null), tip.orElse(null), modifier.orElse(null));
    }

    @Override
    public RecipeSerializer<FletchingRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<CraftingRecipe> getType() {
        return ModRecipes.FLETCHING.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        List<Ingredient> used = new ArrayList<>();
        for (Optional<Ingredient> role : List.of(flight, core, tip, modifier)) role.ifPresent(used::add);
        return PlacementInfo.create(used);
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return book.category();
    }
}
