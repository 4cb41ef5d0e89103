package com.renrito.exfilcraft.registry;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Holds the handles for every block declared here. Static fields initialize top to bottom when the
 * class first loads, so each ru* helper runs once, in declaration order, at that moment. A field
 * that reads another field directly, rather than through a supplier, gets null if the other is
 * declared further down. A handle's get() only resolves once the block registry has been filled,
 * so every get() in this class sits inside a lambda.
 */
public final class ModBlocks {
    // Flowers
    public static final DeferredBlock<Block> YELLOW_LUPINE = ruFlower("yellow_lupine", MobEffects.SATURATION, 4f, 0);

    // Plants
    public static final DeferredBlock<Block> BLADED_GRASS = ruPlant("bladed_grass", null, 0);
    public static final DeferredBlock<Block> SANDY_GRASS = ruPlant("sandy_grass", null, 0);
    public static final DeferredBlock<Block> FROZEN_GRASS = ruPlant("frozen_grass", null, 0);
    public static final DeferredBlock<Block> GRASS_SPROUTS = ruPlant("grass_sprouts", null, 0);
    public static final DeferredBlock<Block> ASHEN_GRASS = ruPlant("ashen_grass", null, 0);
    public static final DeferredBlock<Block> SMALL_DESERT_SHRUB = ruPlant("small_desert_shrub", null, 0);
    public static final DeferredBlock<Block> STEPPE_GRASS = ruPlant("steppe_grass", null, 0);
    public static final DeferredBlock<Block> DEAD_STEPPE_SHRUB = ruPlant("dead_steppe_shrub", null, 0);
    public static final DeferredBlock<Block> SAGUARO_CACTUS_FLOWER = ruPlant("saguaro_cactus_flower", null, 0);

    // Tall plants
    public static final DeferredBlock<Block> BARLEY = ruTallPlant("barley", 0);
    public static final DeferredBlock<Block> BLADED_TALL_GRASS = ruTallPlant("bladed_tall_grass", 0);
    public static final DeferredBlock<Block> ELEPHANT_EAR = ruTallPlant("elephant_ear", 0);
    public static final DeferredBlock<Block> TASSEL = ruTallPlant("tassel", 0);
    public static final DeferredBlock<Block> DAY_LILY = ruTallPlant("day_lily", 0);
    public static final DeferredBlock<Block> CORPSE_FLOWER = ruTallPlant("corpse_flower", 0);
    public static final DeferredBlock<Block> MYCOTOXIC_DAISY = ruTallPlant("mycotoxic_daisy", 4);
    public static final DeferredBlock<Block> GLISTER_BULB = ruTallPlant("glister_bulb", 13);
    public static final DeferredBlock<Block> GLISTER_SPIRE = ruTallPlant("glister_spire", 5);
    public static final DeferredBlock<Block> TALL_COBALT_EARLIGHT = ruTallPlant("tall_cobalt_earlight", 9);
    public static final DeferredBlock<Block> WINDSWEPT_GRASS = ruTallPlant("windswept_grass", 0);
    public static final DeferredBlock<Block> MEADOW_SAGE = ruTallPlant("meadow_sage", 0);

    // Bioshrooms
    public static final DeferredBlock<Block> BLUE_BIOSHROOM = ruBioshroom("blue_bioshroom", 0x8EE5FF, 3);
    public static final DeferredBlock<Block> PINK_BIOSHROOM = ruBioshroom("pink_bioshroom", 0xFEA4EA, 3);
    public static final DeferredBlock<Block> GREEN_BIOSHROOM = ruBioshroom("green_bioshroom", 0x97ED75, 3);
    public static final DeferredBlock<Block> YELLOW_BIOSHROOM = ruBioshroom("yellow_bioshroom", 0xEBD67C, 3);
    /**
     * Tall bioshrooms repeat the RGB values of their short counterparts: blue 0x8EE5FF, pink
     * 0xFEA4EA, green 0x97ED75 and yellow 0xEBD67C. The glowing bioshroom blocks repeat them once
     * more, so a color change has to be made in all three places.
     */
    public static final DeferredBlock<Block> TALL_BLUE_BIOSHROOM = ruTallBioshroom("tall_blue_bioshroom", 0x8EE5FF, 3);
    public static final DeferredBlock<Block> TALL_PINK_BIOSHROOM = ruTallBioshroom("tall_pink_bioshroom", 0xFEA4EA, 3);
    public static final DeferredBlock<Block> TALL_GREEN_BIOSHROOM = ruTallBioshroom("tall_green_bioshroom", 0x97ED75, 3);
    public static final DeferredBlock<Block> TALL_YELLOW_BIOSHROOM = ruTallBioshroom("tall_yellow_bioshroom", 0xEBD67C, 3);

    // Shrubs
    public static final DeferredBlock<Block> ACACIA_SHRUB = ruShrub("acacia_shrub");
    public static final DeferredBlock<Block> ASHEN_SHRUB = ruShrub("ashen_shrub");
    public static final DeferredBlock<Block> BAOBAB_SHRUB = ruShrub("baobab_shrub");
    public static final DeferredBlock<Block> BIRCH_SHRUB = ruShrub("birch_shrub");
    public static final DeferredBlock<Block> BLACKWOOD_SHRUB = ruShrub("blackwood_shrub");
    public static final DeferredBlock<Block> BLUE_MAGNOLIA_SHRUB = ruShrub("blue_magnolia_shrub");
    public static final DeferredBlock<Block> BRIMWOOD_SHRUB = ruShrub("brimwood_shrub");
    public static final DeferredBlock<Block> CYPRESS_SHRUB = ruShrub("cypress_shrub");
    public static final DeferredBlock<Block> DARK_OAK_SHRUB = ruShrub("dark_oak_shrub");
    public static final DeferredBlock<Block> DEAD_PINE_SHRUB = ruShrub("dead_pine_shrub");
    public static final DeferredBlock<Block> EUCALYPTUS_SHRUB = ruShrub("eucalyptus_shrub");
    public static final DeferredBlock<Block> FLOWERING_SHRUB = ruShrub("flowering_shrub");
    public static final DeferredBlock<Block> GOLDEN_LARCH_SHRUB = ruShrub("golden_larch_shrub");
    public static final DeferredBlock<Block> JOSHUA_SHRUB = ruShrub("joshua_shrub");
    public static final DeferredBlock<Block> JUNGLE_SHRUB = ruShrub("jungle_shrub");
    public static final DeferredBlock<Block> KAPOK_SHRUB = ruShrub("kapok_shrub");
    public static final DeferredBlock<Block> LARCH_SHRUB = ruShrub("larch_shrub");
    public static final DeferredBlock<Block> LAVENDER_WISTERIA_SHRUB = ruShrub("lavender_wisteria_shrub");
    public static final DeferredBlock<Block> MAGNOLIA_SHRUB = ruShrub("magnolia_shrub");
    public static final DeferredBlock<Block> MAPLE_SHRUB = ruShrub("maple_shrub");
    public static final DeferredBlock<Block> OAK_SHRUB = ruShrub("oak_shrub");
    public static final DeferredBlock<Block> ORANGE_MAPLE_SHRUB = ruShrub("orange_maple_shrub");
    public static final DeferredBlock<Block> PALM_SHRUB = ruShrub("palm_shrub");
    public static final DeferredBlock<Block> PINE_SHRUB = ruShrub("pine_shrub");
    public static final DeferredBlock<Block> PINK_MAGNOLIA_SHRUB = ruShrub("pink_magnolia_shrub");
    public static final DeferredBlock<Block> RED_MAPLE_SHRUB = ruShrub("red_maple_shrub");
    public static final DeferredBlock<Block> REDWOOD_SHRUB = ruShrub("redwood_shrub");
    public static final DeferredBlock<Block> SALMON_WISTERIA_SHRUB = ruShrub("salmon_wisteria_shrub");
    public static final DeferredBlock<Block> SILVER_BIRCH_SHRUB = ruShrub("silver_birch_shrub");
    public static final DeferredBlock<Block> SKY_WISTERIA_SHRUB = ruShrub("sky_wisteria_shrub");
    public static final DeferredBlock<Block> SOCOTRA_SHRUB = ruShrub("socotra_shrub");
    public static final DeferredBlock<Block> SPRUCE_SHRUB = ruShrub("spruce_shrub");
    public static final DeferredBlock<Block> WHITE_MAGNOLIA_SHRUB = ruShrub("white_magnolia_shrub");
    public static final DeferredBlock<Block> WILLOW_SHRUB = ruShrub("willow_shrub");

    // Vines
    public static final DeferredBlock<Block> WISTERIA_VINES = ruVines("wisteria_vines");

    // Growing plants (head and body reference each other lazily)
    public static final DeferredBlock<Block> HANGING_EARLIGHT = ruGrowingHead("hanging_earlight", () -> ModBlocks.HANGING_EARLIGHT_PLANT.get(), 14);
    /**
     * The head above reaches this field as ModBlocks.HANGING_EARLIGHT_PLANT because this field is
     * declared later. A bare forward reference by simple name in a static initializer does not
     * compile, even inside a lambda. The lambda also defers the read: evaluated while the head is
     * being built, it would read null. Each body can refer back to its head by simple name because
     * the head is already declared. Every pair below follows this shape.
     */
    public static final DeferredBlock<Block> HANGING_EARLIGHT_PLANT = ruGrowingBody("hanging_earlight_plant", () -> HANGING_EARLIGHT.get(), 14);
    public static final DeferredBlock<Block> DROPLEAF = ruGrowingHead("dropleaf", () -> ModBlocks.DROPLEAF_PLANT.get(), 14);
    public static final DeferredBlock<Block> DROPLEAF_PLANT = ruGrowingBody("dropleaf_plant", () -> DROPLEAF.get(), 14);
    public static final DeferredBlock<Block> SPANISH_MOSS = ruGrowingHead("spanish_moss", () -> ModBlocks.SPANISH_MOSS_PLANT.get(), 0);
    public static final DeferredBlock<Block> SPANISH_MOSS_PLANT = ruGrowingBody("spanish_moss_plant", () -> SPANISH_MOSS.get(), 0);
    public static final DeferredBlock<Block> KAPOK_VINES = ruGrowingHead("kapok_vines", () -> ModBlocks.KAPOK_VINES_PLANT.get(), 0);
    public static final DeferredBlock<Block> KAPOK_VINES_PLANT = ruGrowingBody("kapok_vines_plant", () -> KAPOK_VINES.get(), 0);
    public static final DeferredBlock<Block> GLISTERING_IVY = ruGrowingHead("glistering_ivy", () -> ModBlocks.GLISTERING_IVY_PLANT.get(), 15);
    /**
     * The head and its body receive the same trailing value, here 15 for both. Every other pair
     * above also keeps head and body equal.
     */
    public static final DeferredBlock<Block> GLISTERING_IVY_PLANT = ruGrowingBody("glistering_ivy_plant", () -> GLISTERING_IVY.get(), 15);

    // Flower beds, lily pads and leaf litter
    public static final DeferredBlock<Block> CLOVER = ruFlowerBed("clover");
    public static final DeferredBlock<Block> ORANGE_CONEFLOWER = ruFlowerBed("orange_coneflower");
    public static final DeferredBlock<Block> PURPLE_CONEFLOWER = ruFlowerBed("purple_coneflower");
    public static final DeferredBlock<Block> MYCOTOXIC_MUSHROOMS = ruNetherFlowerBed("mycotoxic_mushrooms");
    public static final DeferredBlock<Block> FLOWERING_LILY_PAD = ruFloweringLilyPad("flowering_lily_pad");
    public static final DeferredBlock<Block> GIANT_LILY_PAD = ruGiantLilyPad("giant_lily_pad");
    public static final DeferredBlock<Block> MAPLE_LEAF_LITTER = ruLitter("maple_leaf_litter");
    public static final DeferredBlock<Block> RED_MAPLE_LEAF_LITTER = ruLitter("red_maple_leaf_litter");
    public static final DeferredBlock<Block> ORANGE_MAPLE_LEAF_LITTER = ruLitter("orange_maple_leaf_litter");
    public static final DeferredBlock<Block> SILVER_BIRCH_LEAF_LITTER = ruLitter("silver_birch_leaf_litter");

    // Leaves and saplings
    public static final DeferredBlock<Block> APPLE_OAK_LEAVES = ruAppleLeaves("apple_oak_leaves", () -> ColorParticleOption.create(ModParticles.STANDARD_LEAVES.get(), 0xA2CC68), 0.025f);
    /**
     * The leaf particle above sits inside a supplier and is read later. ModFeatures.ruTreeFeature,
     * by contrast, runs right now, once per sapling, during class initialization. Every sapling
     * here shares the RU_SAPLING_PLANTABLE tag.
     */
    public static final DeferredBlock<Block> APPLE_OAK_SAPLING = ruStandaloneSapling("apple_oak_sapling", ModFeatures.ruTreeFeature("tree/apple_oak"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> FLOWERING_SAPLING = ruStandaloneSapling("flowering_sapling", ModFeatures.ruTreeFeature("tree/flowering_oak"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> ASHEN_SAPLING = ruStandaloneSapling("ashen_sapling", ModFeatures.ruTreeFeature("tree/ashen"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> DEAD_PINE_SAPLING = ruStandaloneSapling("dead_pine_sapling", ModFeatures.ruTreeFeature("tree/dead_pine"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    /**
     * Feature keys do not follow block ids. golden_larch_sapling points at "tree/larch_golden",
     * and the wisteria saplings point at "tree/wisteria_<color>". Renaming a sapling leaves its
     * key untouched, and renaming a key leaves the sapling untouched.
     */
    public static final DeferredBlock<Block> GOLDEN_LARCH_SAPLING = ruStandaloneSapling("golden_larch_sapling", ModFeatures.ruTreeFeature("tree/larch_golden"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> RED_MAPLE_SAPLING = ruStandaloneSapling("red_maple_sapling", ModFeatures.ruTreeFeature("tree/red_maple"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> ORANGE_MAPLE_SAPLING = ruStandaloneSapling("orange_maple_sapling", ModFeatures.ruTreeFeature("tree/orange_maple"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> SILVER_BIRCH_SAPLING = ruStandaloneSapling("silver_birch_sapling", ModFeatures.ruTreeFeature("tree/silver_birch"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> BLUE_MAGNOLIA_SAPLING = ruStandaloneSapling("blue_magnolia_sapling", ModFeatures.ruTreeFeature("tree/blue_magnolia"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> PINK_MAGNOLIA_SAPLING = ruStandaloneSapling("pink_magnolia_sapling", ModFeatures.ruTreeFeature("tree/pink_magnolia"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> WHITE_MAGNOLIA_SAPLING = ruStandaloneSapling("white_magnolia_sapling", ModFeatures.ruTreeFeature("tree/white_magnolia"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> LAVENDER_WISTERIA_SAPLING = ruStandaloneSapling("lavender_wisteria_sapling", ModFeatures.ruTreeFeature("tree/wisteria_lavender"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> SALMON_WISTERIA_SAPLING = ruStandaloneSapling("salmon_wisteria_sapling", ModFeatures.ruTreeFeature("tree/wisteria_salmon"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> SKY_WISTERIA_SAPLING = ruStandaloneSapling("sky_wisteria_sapling", ModFeatures.ruTreeFeature("tree/wisteria_sky"), ModTags.Blocks.RU_SAPLING_PLANTABLE);

    // Multiface flowers
    public static final DeferredBlock<Block> BLUE_MAGNOLIA_FLOWERS = ruMultiface("blue_magnolia_flowers", 0);
    public static final DeferredBlock<Block> PINK_MAGNOLIA_FLOWERS = ruMultiface("pink_magnolia_flowers", 0);
    public static final DeferredBlock<Block> WHITE_MAGNOLIA_FLOWERS = ruMultiface("white_magnolia_flowers", 0);
    public static final DeferredBlock<Block> HYACINTH_FLOWERS = ruMultiface("hyacinth_flowers", 6);

    // Dirts
    public static final DeferredBlock<Block> PEAT_DIRT = ruDirt("peat_dirt", MapColor.DIRT, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> PEAT_COARSE_DIRT = ruDirt("peat_coarse_dirt", MapColor.DIRT, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> SILT_DIRT = ruDirt("silt_dirt", MapColor.TERRACOTTA_WHITE, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> SILT_COARSE_DIRT = ruDirt("silt_coarse_dirt", MapColor.TERRACOTTA_WHITE, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> ASHEN_DIRT = ruDirt("ashen_dirt", MapColor.COLOR_GRAY, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> PEAT_PODZOL = ruSnowyDirt("peat_podzol", MapColor.PODZOL);
    public static final DeferredBlock<Block> SILT_PODZOL = ruSnowyDirt("silt_podzol", MapColor.TERRACOTTA_WHITE);

    // Blocks
    public static final DeferredBlock<Block> ARGILLITE = ruCube("argillite", MapColor.TERRACOTTA_ORANGE, SoundType.CALCITE, 1.5f, 6f, true);
    public static final DeferredBlock<Block> MOSSY_STONE = ruCube("mossy_stone", MapColor.STONE, SoundType.STONE, 1.5f, 6f, true);
    public static final DeferredBlock<Block> COBALT_OBSIDIAN = ruCube("cobalt_obsidian", MapColor.COLOR_BLACK, SoundType.STONE, 50f, 1200f, true);
    public static final DeferredBlock<Block> PEAT_MUD = ruCube("peat_mud", MapColor.TERRACOTTA_BROWN, SoundType.MUD, 0.5f, 0.5f, false);
    public static final DeferredBlock<Block> BLUE_BIOSHROOM_BLOCK = ruCube("blue_bioshroom_block", MapColor.COLOR_BLUE, SoundType.WART_BLOCK, 0.6f, 0.6f, false);
    public static final DeferredBlock<Block> PINK_BIOSHROOM_BLOCK = ruCube("pink_bioshroom_block", MapColor.COLOR_PINK, SoundType.WART_BLOCK, 0.6f, 0.6f, false);
    public static final DeferredBlock<Block> YELLOW_BIOSHROOM_BLOCK = ruCube("yellow_bioshroom_block", MapColor.COLOR_YELLOW, SoundType.WART_BLOCK, 0.6f, 0.6f, false);
    public static final DeferredBlock<Block> GREEN_BIOSHROOM_BLOCK = ruCube("green_bioshroom_block", MapColor.COLOR_GREEN, SoundType.WART_BLOCK, 0.6f, 0.6f, false);
    public static final DeferredBlock<Block> OVERGROWN_BONE_BLOCK = ruCube("overgrown_bone_block", MapColor.COLOR_YELLOW, SoundType.BONE_BLOCK, 2f, 2f, true);
    public static final DeferredBlock<Block> GLISTERING_WART = ruCube("glistering_wart", MapColor.COLOR_PINK, SoundType.NYLIUM, 0.4f, 0.4f, false);
    public static final DeferredBlock<Block> CHALK = ruCube("chalk", MapColor.STONE, SoundType.TUFF, 0.5f, 0.5f, true);
    public static final DeferredBlock<Block> CHALK_BRICKS = ruCube("chalk_bricks", MapColor.STONE, SoundType.TUFF, 0.6f, 0.6f, true);
    public static final DeferredBlock<Block> POLISHED_CHALK = ruCube("polished_chalk", MapColor.STONE, SoundType.TUFF, 0.5f, 0.5f, true);
    public static final DeferredBlock<Block> BLACKSTONE_CLUSTER = ruRockPile("blackstone_cluster", MapColor.COLOR_BLACK, SoundType.NETHERRACK, 0.6f, 0.6f, false);

    // Glowing blocks
    public static final DeferredBlock<Block> GLOWING_PINK_BIOSHROOM_BLOCK = ruGlowCube("glowing_pink_bioshroom_block", MapColor.COLOR_PINK, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0xFEA4EA, 0.25f);
    public static final DeferredBlock<Block> GLOWING_YELLOW_BIOSHROOM_BLOCK = ruGlowCube("glowing_yellow_bioshroom_block", MapColor.COLOR_YELLOW, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0xEBD67C, 0.25f);
    /**
     * Blue and green pass 0.05f as the last argument, where pink and yellow pass 0.25f. The colors
     * match the bioshroom entries above.
     */
    public static final DeferredBlock<Block> GLOWING_BLUE_BIOSHROOM_BLOCK = ruGlowCube("glowing_blue_bioshroom_block", MapColor.COLOR_BLUE, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0x8EE5FF, 0.05f);
    public static final DeferredBlock<Block> GLOWING_GREEN_BIOSHROOM_BLOCK = ruGlowCube("glowing_green_bioshroom_block", MapColor.COLOR_GREEN, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0x97ED75, 0.05f);

    // Pillars
    public static final DeferredBlock<Block> CHALK_PILLAR = ruStonePillar("chalk_pillar", MapColor.STONE, SoundType.TUFF, 0.6f, 0.6f, true);

    // Stairs
    public static final DeferredBlock<Block> CHALK_STAIRS = ruStoneStairs("chalk_stairs", "chalk", MapColor.STONE, SoundType.TUFF, 0.5f, 0.5f, true);
    /**
     * The string argument repeats the id of the full block this stair belongs to: "chalk_bricks"
     * is CHALK_BRICKS. The values after it copy that block's 0.6f, 0.6f. Renaming or retuning the
     * base block means making the same edit here. Chalk stairs and polished chalk stairs likewise
     * copy their bases' 0.5f, 0.5f.
     */
    public static final DeferredBlock<Block> CHALK_BRICK_STAIRS = ruStoneStairs("chalk_brick_stairs", "chalk_bricks", MapColor.STONE, SoundType.TUFF, 0.6f, 0.6f, true);
    public static final DeferredBlock<Block> POLISHED_CHALK_STAIRS = ruStoneStairs("polished_chalk_stairs", "polished_chalk", MapColor.STONE, SoundType.TUFF, 0.5f, 0.5f, true);

}
