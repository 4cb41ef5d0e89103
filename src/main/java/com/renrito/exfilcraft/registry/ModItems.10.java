package com.renrito.exfilcraft.registry;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

// Registers items in the mod's item registry: block items for wisteria,
// flowers, grasses, shrubs and plants, plus signs, food items and a few
// consumable plants.
public final class ModItems {

    /**
     * Must stay the first field. Static fields initialise in source order, so a registration line
     * placed above this one would call a method on a still-null ITEMS and fail class loading with
     * a NullPointerException. Every entry receives an id in the "exfilcraft" namespace. Nothing
     * here reaches the game registry until this register is attached to the mod event bus.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    // =====================================================================
    //  BLOCK ITEMS  (one call per block)
    // =====================================================================

    // ===== Wisteria logs / planks =====
    public static final DeferredItem<BlockItem> WISTERIA_LOG          =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_LOG);
    /**
     * Each registerSimpleBlockItem call names the item after the block's registry path. Renaming a
     * block in ModBlocks therefore renames its item too, and stacks, recipes and loot tables
     * stored under the old id no longer find it. The block is passed as its holder, not through
     * get(), so this line is legal during class loading, before the block itself exists.
     */
    public static final DeferredItem<BlockItem> WISTERIA_WOOD         =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_WOOD);
    public static final DeferredItem<BlockItem> WISTERIA_PLANKS       =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_WISTERIA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_WISTERIA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_WISTERIA_WOOD=
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_WISTERIA_WOOD);

    // ===== Wisteria foliage / sapling =====
    public static final DeferredItem<BlockItem> WISTERIA_LEAVES       =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_LEAVES);
    public static final DeferredItem<BlockItem> WISTERIA_SAPLING      =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_SAPLING);
    public static final DeferredItem<BlockItem> SKY_WISTERIA_LEAVES   =
            ITEMS.registerSimpleBlockItem(ModBlocks.SKY_WISTERIA_LEAVES);
    public static final DeferredItem<BlockItem> LAVENDER_WISTERIA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LAVENDER_WISTERIA_LEAVES);
    public static final DeferredItem<BlockItem> SALMON_WISTERIA_LEAVES=
            ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_WISTERIA_LEAVES);

    // ===== Wisteria family =====
    public static final DeferredItem<BlockItem> WISTERIA_STAIRS        =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_STAIRS);
    public static final DeferredItem<BlockItem> WISTERIA_SLAB          =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_SLAB);
    public static final DeferredItem<BlockItem> WISTERIA_FENCE         =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_FENCE);
    public static final DeferredItem<BlockItem> WISTERIA_FENCE_GATE    =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_FENCE_GATE);
    public static final DeferredItem<BlockItem> WISTERIA_DOOR          =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_DOOR);
    public static final DeferredItem<BlockItem> WISTERIA_TRAPDOOR     =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_TRAPDOOR);
    public static final DeferredItem<BlockItem> WISTERIA_BUTTON        =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_BUTTON);
    public static final DeferredItem<BlockItem> WISTERIA_PRESSURE_PLATE=
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_PRESSURE_PLATE);

    // ===== Wisteria signs (standing + wall variants, stack to 16) =====
    public static final DeferredItem<Item> WISTERIA_SIGN =
            ITEMS.registerItem("wisteria_sign",
                    p -> new SignItem(
                            ModBlocks.WISTERIA_SIGN.get(),
                            ModBlocks.WISTERIA_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * The ceiling-hanging block must come first and the wall variant second. Swapping them makes
     * the item place the wrong block for the clicked face. As with the standing sign above, get()
     * is only legal inside this lambda, which runs at item registration after blocks are
     * registered. Calling it in the field initialiser would throw because the holder is not yet
     * bound. useBlockDescriptionPrefix gives the item the block's translated name, so no separate
     * item translation is needed.
     */
    public static final DeferredItem<Item> WISTERIA_HANGING_SIGN =
            ITEMS.registerItem("wisteria_hanging_sign",
                    p -> new HangingSignItem(
                            ModBlocks.WISTERIA_HANGING_SIGN.get(),
                            ModBlocks.WISTERIA_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // ===== Leaf items =====
    public static final DeferredItem<BlockItem> DEAD_PINE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PINE_LEAVES);
    public static final DeferredItem<BlockItem> FLOWERING_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.FLOWERING_LEAVES);

    // =====================================================================
    //  FOOD ITEMS
    // =====================================================================

    public static final DeferredItem<Item> SALMONBERRY =
            ITEMS.registerItem("salmonberry", props -> new Item(props.food(
                    new FoodProperties.Builder()
                            .nutrition(2)
                            .saturationModifier(0.1f)
                            .build())));

    /**
     * Used on a block, this places DUSKMELON; used in the air, it is eaten. Unlike the sage and
     * earlight entries, it does not call useBlockDescriptionPrefix, so its name comes from the
     * "duskmelon_slice" item key rather than the block's. Blindness lasts 240 ticks, which is 12
     * seconds at 20 ticks per second. With no probability argument, it applies on every bite.
     * Saturation is nutrition × modifier × 2, so 5 × 1.1 × 2 = 11, which is more than the 5 hunger
     * this restores. The game clamps saturation to the current food level, so part of it can be
     * lost.
     */
    public static final DeferredItem<Item> DUSKMELON_SLICE =
            ITEMS.registerItem("duskmelon_slice", props -> new BlockItem(ModBlocks.DUSKMELON.get(),
                    props.food(new FoodProperties.Builder()
                                    .nutrition(5)
                                    .saturationModifier(1.1f)
                                    .build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.BLINDNESS, 240)))
                                    .build())));

    /**
     * A plain Item, so it cannot be placed. Given only FoodProperties, it gets the default eating
     * behaviour and no status effect. Saturation is 6 × 0.6 × 2 = 7.2, compared with 2 × 0.1 × 2 =
     * 0.4 for the salmonberry above.
     */
    public static final DeferredItem<Item> COOKED_BOLUX_MUSHROOM =
            ITEMS.registerItem("cooked_bolux_mushroom", props -> new Item(props.food(
                    new FoodProperties.Builder()
                            .nutrition(6)
                            .saturationModifier(0.6f)
                            .build())));

    // =====================================================================
    //  FLORA BLOCK ITEMS
    // =====================================================================

    // Flowers / bushes
    public static final DeferredItem<BlockItem> ASTER            = ITEMS.registerSimpleBlockItem(ModBlocks.ASTER);
    public static final DeferredItem<BlockItem> BLEEDING_HEART   = ITEMS.registerSimpleBlockItem(ModBlocks.BLEEDING_HEART);
    public static final DeferredItem<BlockItem> BLUE_LUPINE      = ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_LUPINE);
    public static final DeferredItem<BlockItem> DAISY            = ITEMS.registerSimpleBlockItem(ModBlocks.DAISY);
    public static final DeferredItem<BlockItem> FELICIA_DAISY    = ITEMS.registerSimpleBlockItem(ModBlocks.FELICIA_DAISY);
    public static final DeferredItem<BlockItem> FIREWEED         = ITEMS.registerSimpleBlockItem(ModBlocks.FIREWEED);
    public static final DeferredItem<BlockItem> HIBISCUS         = ITEMS.registerSimpleBlockItem(ModBlocks.HIBISCUS);
    public static final DeferredItem<BlockItem> HYSSOP           = ITEMS.registerSimpleBlockItem(ModBlocks.HYSSOP);
    public static final DeferredItem<BlockItem> MALLOW           = ITEMS.registerSimpleBlockItem(ModBlocks.MALLOW);
    public static final DeferredItem<BlockItem> PINK_LUPINE      = ITEMS.registerSimpleBlockItem(ModBlocks.PINK_LUPINE);
    public static final DeferredItem<BlockItem> POPPY_BUSH       = ITEMS.registerSimpleBlockItem(ModBlocks.POPPY_BUSH);
    public static final DeferredItem<BlockItem> PURPLE_LUPINE    = ITEMS.registerSimpleBlockItem(ModBlocks.PURPLE_LUPINE);
    public static final DeferredItem<BlockItem> RED_LUPINE       = ITEMS.registerSimpleBlockItem(ModBlocks.RED_LUPINE);
    public static final DeferredItem<BlockItem> SALMON_POPPY     = ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_POPPY);
    public static final DeferredItem<BlockItem> SALMON_POPPY_BUSH= ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_POPPY_BUSH);
    public static final DeferredItem<BlockItem> TSUBAKI          = ITEMS.registerSimpleBlockItem(ModBlocks.TSUBAKI);
    public static final DeferredItem<BlockItem> WARATAH          = ITEMS.registerSimpleBlockItem(ModBlocks.WARATAH);
    public static final DeferredItem<BlockItem> WHITE_SNOWBELLE  = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_SNOWBELLE);
    public static final DeferredItem<BlockItem> WHITE_TRILLIUM   = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_TRILLIUM);
    public static final DeferredItem<BlockItem> WILTING_TRILLIUM = ITEMS.registerSimpleBlockItem(ModBlocks.WILTING_TRILLIUM);
    public static final DeferredItem<BlockItem> YELLOW_LUPINE    = ITEMS.registerSimpleBlockItem(ModBlocks.YELLOW_LUPINE);

    // Ground cover
    public static final DeferredItem<BlockItem> BLADED_GRASS     = ITEMS.registerSimpleBlockItem(ModBlocks.BLADED_GRASS);
    public static final DeferredItem<BlockItem> SANDY_GRASS      = ITEMS.registerSimpleBlockItem(ModBlocks.SANDY_GRASS);
    public static final DeferredItem<BlockItem> FROZEN_GRASS     = ITEMS.registerSimpleBlockItem(ModBlocks.FROZEN_GRASS);
    public static final DeferredItem<BlockItem> GRASS_SPROUTS    = ITEMS.registerSimpleBlockItem(ModBlocks.GRASS_SPROUTS);
    public static final DeferredItem<BlockItem> ASHEN_GRASS      = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_GRASS);

    // Pastoral / desert flora
    public static final DeferredItem<BlockItem> SMALL_DESERT_SHRUB=ITEMS.registerSimpleBlockItem(ModBlocks.SMALL_DESERT_SHRUB);
    public static final DeferredItem<BlockItem> STEPPE_GRASS      =ITEMS.registerSimpleBlockItem(ModBlocks.STEPPE_GRASS);
    public static final DeferredItem<BlockItem> DEAD_STEPPE_SHRUB =ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_STEPPE_SHRUB);
    public static final DeferredItem<BlockItem> SAGUARO_CACTUS_FLOWER =ITEMS.registerSimpleBlockItem(ModBlocks.SAGUARO_CACTUS_FLOWER);
    public static final DeferredItem<BlockItem> BARLEY            = ITEMS.registerSimpleBlockItem(ModBlocks.BARLEY);

    // Undergrowth
    public static final DeferredItem<BlockItem> BLADED_TALL_GRASS =ITEMS.registerSimpleBlockItem(ModBlocks.BLADED_TALL_GRASS);
    public static final DeferredItem<BlockItem> ELEPHANT_EAR      =ITEMS.registerSimpleBlockItem(ModBlocks.ELEPHANT_EAR);
    public static final DeferredItem<BlockItem> TASSEL            =ITEMS.registerSimpleBlockItem(ModBlocks.TASSEL);
    public static final DeferredItem<BlockItem> DAY_LILY          =ITEMS.registerSimpleBlockItem(ModBlocks.DAY_LILY);

    // Mushroom kingdom
    public static final DeferredItem<BlockItem> CORPSE_FLOWER     =ITEMS.registerSimpleBlockItem(ModBlocks.CORPSE_FLOWER);
    public static final DeferredItem<BlockItem> MYCOTOXIC_DAISY   =ITEMS.registerSimpleBlockItem(ModBlocks.MYCOTOXIC_DAISY);

    // Magical / glowing
    public static final DeferredItem<BlockItem> GLISTER_BULB      =ITEMS.registerSimpleBlockItem(ModBlocks.GLISTER_BULB);
    public static final DeferredItem<BlockItem> GLISTER_SPIRE     =ITEMS.registerSimpleBlockItem(ModBlocks.GLISTER_SPIRE);
    public static final DeferredItem<BlockItem> TALL_COBALT_EARLIGHT =ITEMS.registerSimpleBlockItem(ModBlocks.TALL_COBALT_EARLIGHT);

    public static final DeferredItem<BlockItem> WINDSWEPT_GRASS   =ITEMS.registerSimpleBlockItem(ModBlocks.WINDSWEPT_GRASS);

    // Meadow sage — edible block item; 50% chance of a brief Instant Health
    // effect when eaten.
    public static final DeferredItem<Item> MEADOW_SAGE =
            ITEMS.registerItem("meadow_sage", props -> new BlockItem(ModBlocks.MEADOW_SAGE.get(),
                    props.useBlockDescriptionPrefix().food(new FoodProperties.Builder()
                                    .nutrition(2)
                                    .saturationModifier(0.15f)
                                    .build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.INSTANT_HEALTH, 20), 0.5f))
                                    .build())));

    // Bioshrooms
    public static final DeferredItem<BlockItem> BLUE_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_BIOSHROOM);
    public static final DeferredItem<BlockItem> PINK_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_BIOSHROOM);
    public static final DeferredItem<BlockItem> GREEN_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.GREEN_BIOSHROOM);
    public static final DeferredItem<BlockItem> YELLOW_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.YELLOW_BIOSHROOM);
    // Tall Bioshroom variants
    public static final DeferredItem<BlockItem> TALL_BLUE_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_BLUE_BIOSHROOM);
    public static final DeferredItem<BlockItem> TALL_PINK_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_PINK_BIOSHROOM);
    public static final DeferredItem<BlockItem> TALL_GREEN_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_GREEN_BIOSHROOM);
    public static final DeferredItem<BlockItem> TALL_YELLOW_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_YELLOW_BIOSHROOM);

    // =====================================================================
    //  SHRUB BLOCK ITEMS
    // =====================================================================

    public static final DeferredItem<BlockItem> ACACIA_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.ACACIA_SHRUB);
    public static final DeferredItem<BlockItem> ASHEN_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_SHRUB);
    public static final DeferredItem<BlockItem> BAOBAB_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_SHRUB);
    public static final DeferredItem<BlockItem> BIRCH_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.BIRCH_SHRUB);
    public static final DeferredItem<BlockItem> BLACKWOOD_SHRUB       = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_SHRUB);
    public static final DeferredItem<BlockItem> BLUE_MAGNOLIA_SHRUB  = ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> BRIMWOOD_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_SHRUB);
    public static final DeferredItem<BlockItem> CYPRESS_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_SHRUB);
    public static final DeferredItem<BlockItem> DARK_OAK_SHRUB       = ITEMS.registerSimpleBlockItem(ModBlocks.DARK_OAK_SHRUB);
    public static final DeferredItem<BlockItem> DEAD_PINE_SHRUB      = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PINE_SHRUB);
    public static final DeferredItem<BlockItem> EUCALYPTUS_SHRUB     = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_SHRUB);
    public static final DeferredItem<BlockItem> FLOWERING_SHRUB      = ITEMS.registerSimpleBlockItem(ModBlocks.FLOWERING_SHRUB);
    public static final DeferredItem<BlockItem> GOLDEN_LARCH_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.GOLDEN_LARCH_SHRUB);
    public static final DeferredItem<BlockItem> JOSHUA_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_SHRUB);
    public static final DeferredItem<BlockItem> JUNGLE_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.JUNGLE_SHRUB);
    public static final DeferredItem<BlockItem> KAPOK_SHRUB           = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_SHRUB);
    public static final DeferredItem<BlockItem> LARCH_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_SHRUB);
    public static final DeferredItem<BlockItem> LAVENDER_WISTERIA_SHRUB = ITEMS.registerSimpleBlockItem(ModBlocks.LAVENDER_WISTERIA_SHRUB);
    public static final DeferredItem<BlockItem> MAGNOLIA_SHRUB       = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> MAPLE_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_SHRUB);
    public static final DeferredItem<BlockItem> OAK_SHRUB            = ITEMS.registerSimpleBlockItem(ModBlocks.OAK_SHRUB);
    public static final DeferredItem<BlockItem> ORANGE_MAPLE_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_MAPLE_SHRUB);
    public static final DeferredItem<BlockItem> PALM_SHRUB           = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_SHRUB);
    public static final DeferredItem<BlockItem> PINE_SHRUB           = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_SHRUB);
    public static final DeferredItem<BlockItem> PINK_MAGNOLIA_SHRUB  = ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> RED_MAPLE_SHRUB      = ITEMS.registerSimpleBlockItem(ModBlocks.RED_MAPLE_SHRUB);
    public static final DeferredItem<BlockItem> REDWOOD_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_SHRUB);
    public static final DeferredItem<BlockItem> SALMON_WISTERIA_SHRUB= ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_WISTERIA_SHRUB);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.SILVER_BIRCH_SHRUB);
    public static final DeferredItem<BlockItem> SKY_WISTERIA_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.SKY_WISTERIA_SHRUB);
    public static final DeferredItem<BlockItem> SOCOTRA_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_SHRUB);
    public static final DeferredItem<BlockItem> SPRUCE_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.SPRUCE_SHRUB);
    public static final DeferredItem<BlockItem> WHITE_MAGNOLIA_SHRUB = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> WILLOW_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_SHRUB);
    public static final DeferredItem<BlockItem> WISTERIA_VINES        = ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_VINES);

    // =====================================================================
    //  HANGING EARLIGHT — edible block item.
    //  Consumable: 10% chance of Glowing for 10s via the
    //  ApplyStatusEffectsConsumeEffect component.
    // =====================================================================
    public static final DeferredItem<Item> HANGING_EARLIGHT =
            ITEMS.registerItem("hanging_earlight", props -> new BlockItem(ModBlocks.HANGING_EARLIGHT.get(),
                    props.useBlockDescriptionPrefix().food(new FoodProperties.Builder()
                                    .nutrition(6)
                                    .saturationModifier(0.4f)
                                    .build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.GLOWING, 200), 0.1f))
                                    .build())));
    public static final DeferredItem<BlockItem> DROPLEAF = ITEMS.registerSimpleBlockItem(ModBlocks.DROPLEAF);
}
