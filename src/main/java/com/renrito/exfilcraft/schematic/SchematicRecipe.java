package com.renrito.exfilcraft.schematic;

import com.renrito.exfilcraft.enchant.GrindstoneSelection;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleSmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * The TRANSFER of a rolled schematic onto gear, as a SMITHING recipe. The
 * template item carries its {@link RolledTrait}; it goes in slot 0
 * (template), the gear in slot 1 (base), the rolled component in slot 2
 * (addition). The result is the base stamped with the template's trait.
 */
public class SchematicRecipe extends SimpleSmithingRecipe {

    /**
     * A missing "trait" field decodes as an empty string. The stream codec always writes the
     * field.
     */
    public static final MapCodec<SchematicRecipe> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo),
                    Codec.STRING.optionalFieldOf("trait", "")
                            .forGetter(r -> r.traitId))
                    .apply(i, SchematicRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicRecipe> STREAM_CODEC =
            StreamCodec.composite(
                    Recipe.CommonInfo.STREAM_CODEC, r -> r.commonInfo,
                    ByteBufCodecs.STRING_UTF8, r -> r.traitId,
                    SchematicRecipe::new);
    public static final RecipeSerializer<SchematicRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    /** Serialized with the recipe; matching keys off the template,
     *  not this field. */
    private final String traitId;

    /**
     * traitId only round-trips through the codecs. matches and assemble never read it.
     */
    public SchematicRecipe(Recipe.CommonInfo commonInfo, String traitId) {
        super(commonInfo);
        this.traitId = traitId;
    }

    /** True when the template carries a valid {@link RolledTrait}, the base
     *  is a single uncharged non-relic gear item the trait fits, and the
     *  addition is the rolled component. */
    private boolean matchesRolled(SmithingRecipeInput input) {
        // The template must carry a valid trait, or nothing matches.
        RolledTrait trait = RolledTrait.of(input.template());
        if (trait == null || !trait.valid()) return false;
        ItemStack base = input.base();
        // The base must be a single item, so one charge stamps exactly one piece of gear.
        if (base.isEmpty() || base.getCount() != 1) return false;
        // Relics never take a schematic.
        if (GrindstoneSelection.isRelic(base)) return false;
        if (RolledTrait.of(base) != null) return false;          // no double-charge
        // The trait's stat must suit the base, and the addition must be an amethyst shard.
        return trait.stat().suits(base) && input.addition().is(ROLLED_COMPONENT);
    }

    /** The component this ritual consumes in the addition slot. */
    public static final Item ROLLED_COMPONENT = Items.AMETHYST_SHARD;

    /**
     * Matching ignores the level and traitId and depends only on the three input slots.
     */
    @Override public boolean matches(SmithingRecipeInput input, Level level) {
        return matchesRolled(input);
    }

    @Override public ItemStack assemble(SmithingRecipeInput input) {
        // The checks in matches are not repeated here. A base that the trait does not suit is
        // stamped anyway if assemble is called directly.
        RolledTrait trait = RolledTrait.of(input.template());
        if (trait == null || input.base().isEmpty()) return ItemStack.EMPTY;
        return RolledTrait.stamp(input.base(), trait);
    }

    /** The rolled-schematic template item. */
    public Optional<Ingredient> templateIngredient() {
        return Optional.of(Ingredient.of(ModItems.SCHEMATIC.get()));
    }
    public Ingredient baseIngredient() {
        // Used only for slot placement. The real per-trait checks happen in matches.
        return BuiltInRegistries.ITEM.get(ItemTags.DURABILITY_ENCHANTABLE)
                .map(Ingredient::of)
                // Fallback when the tag isn't available.
                .orElseGet(() -> Ingredient.of(Items.DIAMOND_SWORD, Items.DIAMOND_HELMET,
                        Items.IRON_SWORD, Items.IRON_HELMET));
    }

    /** Exactly {@link #ROLLED_COMPONENT}. */
    public Optional<Ingredient> additionIngredient() {
        return Optional.of(Ingredient.of(ROLLED_COMPONENT));
    }

    @Override public RecipeSerializer<? extends SimpleSmithingRecipe> getSerializer() {
        return SERIALIZER;
    }

    // One ingredient for each of template, base and addition.
    @Override protected PlacementInfo createPlacementInfo() {
        // All three optionals are present, so every slot gets an ingredient.
        return PlacementInfo.createFromOptionals(
                List.of(templateIngredient(), Optional.of(baseIngredient()), additionIngredient()));
    }

    // The output depends on the template's rolled trait, so there is no
    // fixed item to display.
    @Override public List<RecipeDisplay> display() {
        return List.of();
    }
}
