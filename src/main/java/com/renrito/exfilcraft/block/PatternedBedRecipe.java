/*
 * Recognises a crafting grid with exactly two stacks: one banner item and one bed whose pattern
 * component is absent or has no layers. assemble copies the bed's components onto the result item,
 * then sets the banner's patterns, the bed's colour as frame colour and the banner item's colour.
 * MAP_CODEC reads the banner, target and result fields from recipe data, and STREAM_CODEC sends
 * the same three values over the network. Both are bundled into SERIALIZER.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModDataComponents;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.TransmuteRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Weaving a banner into a bed.
 *
 * <p>Takes one banner and one bed holding no banner pattern of its own, and yields the result
 * bed carrying the banner's patterns and colour. The result is built through
 * {@link TransmuteRecipe} so the bed's other components ride along.
 */
public class PatternedBedRecipe extends CustomRecipe {

    public static final MapCodec<PatternedBedRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("banner").forGetter(r -> r.banner),
            Ingredient.CODEC.fieldOf("target").forGetter(r -> r.target),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(i, PatternedBedRecipe::new));

    /**
     * Field order must follow the constructor's parameters: banner, target, result.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternedBedRecipe> STREAM_CODEC =
            StreamCodec.composite(
                    Ingredient.CONTENTS_STREAM_CODEC, r -> r.banner,
                    Ingredient.CONTENTS_STREAM_CODEC, r -> r.target,
                    ItemStackTemplate.STREAM_CODEC, r -> r.result,
                    PatternedBedRecipe::new);

    public static final RecipeSerializer<PatternedBedRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final Ingredient banner;
    private final Ingredient target;
    private final ItemStackTemplate result;

    public PatternedBedRecipe(Ingredient banner, Ingredient target, ItemStackTemplate result) {
        this.banner = banner;
        this.target = target;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // ingredientCount counts non-empty stacks, so any third item fails here before the loop.
        if (input.ingredientCount() != 2) {
            return false;
        }
        boolean hasTarget = false;
        boolean hasBanner = false;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // Both tests are needed because assemble reads the colour from BannerItem. A stack
            // that passes the ingredient but is not a BannerItem falls through to the target test.
            if (banner.test(stack) && stack.getItem() instanceof BannerItem) {
                if (hasBanner) {
                    // A second banner fails the match.
                    return false;
                }
                hasBanner = true;
            } else if (target.test(stack)) {
                if (hasTarget) {
                    return false;
                }
                // The bed must not already carry a pattern.
                if (!stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().isEmpty()) {
                    return false;
                }
                hasTarget = true;
            } else {
                // A stack matching neither role fails the match.
                return false;
            }
        }
        return hasTarget && hasBanner;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        // These defaults only stand if a role is missing; assemble is expected on input that
        // matches accepted.
        BannerPatternLayers patterns = BannerPatternLayers.EMPTY;
        DyeColor bannerColor = DyeColor.WHITE;
        ItemStack bed = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // The same test order as in matches, so each stack is sorted into the same role.
            if (banner.test(stack) && stack.getItem() instanceof BannerItem bannerItem) {
                patterns = stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
                bannerColor = bannerItem.getColor();
            } else if (target.test(stack)) {
                bed = stack;
            }
        }
        // Builds the result item carrying the bed's original components.
        ItemStack out = TransmuteRecipe.createWithOriginalComponents(result, bed);
        out.set(DataComponents.BANNER_PATTERNS, patterns);
        // colorOfBed takes the bed's own BASE_COLOR if present, otherwise the plain bed block's
        // colour; a red bed item without the component gives RED.
        out.set(DataComponents.BASE_COLOR, PatternedBeds.colorOfBed(bed));
        // The banner item's fixed colour, for example BLUE for a blue banner.
        out.set(ModDataComponents.BANNER_COLOR, bannerColor);
        return out;
    }

    @Override
    public RecipeSerializer<PatternedBedRecipe> getSerializer() {
        return SERIALIZER;
    }
}
