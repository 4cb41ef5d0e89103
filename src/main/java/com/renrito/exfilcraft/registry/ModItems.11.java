package com.renrito.exfilcraft.registry;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Centralized item registry for exfilcraft.
 */
public final class ModItems {

    /**
     * The namespace must equal the mod id used in resource paths, otherwise models, lang keys and
     * loot/recipe references under "exfilcraft" would not find these items. Nothing in this class
     * takes effect until ITEMS is registered on the mod event bus. Every field below is only a
     * handle that resolves once the item registry event has run, and calling get() before that
     * fails.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    // =========================================================================
    // Block Items
    // =========================================================================
    public static final DeferredItem<BlockItem> SPANISH_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.SPANISH_MOSS);

    /**
     * Each simple block item depends on its ModBlocks holder being registered under the same
     * register bus. A block that is removed or renamed in ModBlocks must be removed or renamed
     * here too, or this class will not compile.
     */
    public static final DeferredItem<BlockItem> KAPOK_VINES =
            ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_VINES);

    public static final DeferredItem<BlockItem> GLISTERING_IVY =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLISTERING_IVY);

    public static final DeferredItem<BlockItem> CLOVER =
            ITEMS.registerSimpleBlockItem(ModBlocks.CLOVER);

    public static final DeferredItem<BlockItem> ORANGE_CONEFLOWER =
            ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_CONEFLOWER);

    public static final DeferredItem<BlockItem> PURPLE_CONEFLOWER =
            ITEMS.registerSimpleBlockItem(ModBlocks.PURPLE_CONEFLOWER);

    public static final DeferredItem<BlockItem> MYCOTOXIC_MUSHROOMS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MYCOTOXIC_MUSHROOMS);

    /**
     * Lily-pad style placement needs PlaceOnWaterBlockItem, which places the block on the water
     * surface the player is looking at rather than against a clicked solid face.
     * registerSimpleBlockItem would give a plain BlockItem, so this entry is built by hand. The
     * field is typed Item, not BlockItem, so callers must cast if they need the block. The id
     * string has to match the block's id by hand, because nothing here derives it.
     */
    public static final DeferredItem<Item> FLOWERING_LILY_PAD =
            ITEMS.registerItem("flowering_lily_pad",
                    props -> new PlaceOnWaterBlockItem(ModBlocks.FLOWERING_LILY_PAD.get(),
                            props.useBlockDescriptionPrefix()));

    public static final DeferredItem<BlockItem> MAPLE_LEAF_LITTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_LEAF_LITTER);

    public static final DeferredItem<BlockItem> RED_MAPLE_LEAF_LITTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.RED_MAPLE_LEAF_LITTER);

    public static final DeferredItem<BlockItem> ORANGE_MAPLE_LEAF_LITTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_MAPLE_LEAF_LITTER);

    public static final DeferredItem<BlockItem> SILVER_BIRCH_LEAF_LITTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.SILVER_BIRCH_LEAF_LITTER);

    public static final DeferredItem<BlockItem> APPLE_OAK_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.APPLE_OAK_LEAVES);

    public static final DeferredItem<BlockItem> APPLE_OAK_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.APPLE_OAK_SAPLING);

    public static final DeferredItem<BlockItem> FLOWERING_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.FLOWERING_SAPLING);

    public static final DeferredItem<BlockItem> ASHEN_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_SAPLING);

    public static final DeferredItem<BlockItem> DEAD_PINE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PINE_SAPLING);

    public static final DeferredItem<BlockItem> GOLDEN_LARCH_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.GOLDEN_LARCH_SAPLING);

    public static final DeferredItem<BlockItem> RED_MAPLE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.RED_MAPLE_SAPLING);

    public static final DeferredItem<BlockItem> ORANGE_MAPLE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_MAPLE_SAPLING);

    public static final DeferredItem<BlockItem> SILVER_BIRCH_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.SILVER_BIRCH_SAPLING);

    public static final DeferredItem<BlockItem> BLUE_MAGNOLIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_MAGNOLIA_SAPLING);

    public static final DeferredItem<BlockItem> PINK_MAGNOLIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MAGNOLIA_SAPLING);

    public static final DeferredItem<BlockItem> WHITE_MAGNOLIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_MAGNOLIA_SAPLING);

    public static final DeferredItem<BlockItem> LAVENDER_WISTERIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.LAVENDER_WISTERIA_SAPLING);

    public static final DeferredItem<BlockItem> SALMON_WISTERIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_WISTERIA_SAPLING);

    public static final DeferredItem<BlockItem> SKY_WISTERIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.SKY_WISTERIA_SAPLING);

    public static final DeferredItem<BlockItem> BLUE_MAGNOLIA_FLOWERS =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_MAGNOLIA_FLOWERS);

    public static final DeferredItem<BlockItem> PINK_MAGNOLIA_FLOWERS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MAGNOLIA_FLOWERS);

    public static final DeferredItem<BlockItem> WHITE_MAGNOLIA_FLOWERS =
            ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_MAGNOLIA_FLOWERS);

    public static final DeferredItem<BlockItem> HYACINTH_FLOWERS =
            ITEMS.registerSimpleBlockItem(ModBlocks.HYACINTH_FLOWERS);

    // Surface blocks
    public static final DeferredItem<BlockItem> PEAT_DIRT =
            ITEMS.registerSimpleBlockItem(ModBlocks.PEAT_DIRT);
    public static final DeferredItem<BlockItem> PEAT_COARSE_DIRT =
            ITEMS.registerSimpleBlockItem(ModBlocks.PEAT_COARSE_DIRT);
    public static final DeferredItem<BlockItem> SILT_DIRT =
            ITEMS.registerSimpleBlockItem(ModBlocks.SILT_DIRT);
    public static final DeferredItem<BlockItem> SILT_COARSE_DIRT =
            ITEMS.registerSimpleBlockItem(ModBlocks.SILT_COARSE_DIRT);
    public static final DeferredItem<BlockItem> ASHEN_DIRT =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_DIRT);
    public static final DeferredItem<BlockItem> PEAT_PODZOL =
            ITEMS.registerSimpleBlockItem(ModBlocks.PEAT_PODZOL);
    public static final DeferredItem<BlockItem> SILT_PODZOL =
            ITEMS.registerSimpleBlockItem(ModBlocks.SILT_PODZOL);

    // Underground blocks
    public static final DeferredItem<BlockItem> ARGILLITE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ARGILLITE);
    public static final DeferredItem<BlockItem> MOSSY_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_STONE);
    public static final DeferredItem<BlockItem> COBALT_OBSIDIAN =
            ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_OBSIDIAN);
    public static final DeferredItem<BlockItem> PEAT_MUD =
            ITEMS.registerSimpleBlockItem(ModBlocks.PEAT_MUD);
    public static final DeferredItem<BlockItem> BLUE_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> PINK_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> YELLOW_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.YELLOW_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> GREEN_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.GREEN_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> OVERGROWN_BONE_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.OVERGROWN_BONE_BLOCK);
    public static final DeferredItem<BlockItem> GLISTERING_WART =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLISTERING_WART);
    public static final DeferredItem<BlockItem> CHALK =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK);
    public static final DeferredItem<BlockItem> CHALK_BRICKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_BRICKS);
    public static final DeferredItem<BlockItem> POLISHED_CHALK =
            ITEMS.registerSimpleBlockItem(ModBlocks.POLISHED_CHALK);
    public static final DeferredItem<BlockItem> BLACKSTONE_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLACKSTONE_CLUSTER);
    public static final DeferredItem<BlockItem> GLOWING_PINK_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLOWING_PINK_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> GLOWING_YELLOW_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLOWING_YELLOW_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> GLOWING_BLUE_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLOWING_BLUE_BIOSHROOM_BLOCK);
    public static final DeferredItem<BlockItem> GLOWING_GREEN_BIOSHROOM_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLOWING_GREEN_BIOSHROOM_BLOCK);

    // Chalk pillar
    public static final DeferredItem<BlockItem> CHALK_PILLAR =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_PILLAR);

    // Chalk stair items
    public static final DeferredItem<BlockItem> CHALK_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_STAIRS);
    public static final DeferredItem<BlockItem> CHALK_BRICK_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> POLISHED_CHALK_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.POLISHED_CHALK_STAIRS);

    // Chalk slab items
    public static final DeferredItem<BlockItem> CHALK_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_SLAB);
    public static final DeferredItem<BlockItem> CHALK_BRICK_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_BRICK_SLAB);
    public static final DeferredItem<BlockItem> POLISHED_CHALK_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.POLISHED_CHALK_SLAB);

    // Grass block items
    public static final DeferredItem<BlockItem> PEAT_GRASS_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.PEAT_GRASS_BLOCK);
    public static final DeferredItem<BlockItem> SILT_GRASS_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.SILT_GRASS_BLOCK);
    public static final DeferredItem<BlockItem> ARGILLITE_GRASS_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.ARGILLITE_GRASS_BLOCK);
    public static final DeferredItem<BlockItem> STONE_GRASS_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.STONE_GRASS_BLOCK);
    public static final DeferredItem<BlockItem> CHALK_GRASS_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHALK_GRASS_BLOCK);

    // Extended Bioshrooms block items
    public static final DeferredItem<BlockItem> BRIMSPROUT_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRIMSPROUT_NYLIUM);
    public static final DeferredItem<BlockItem> COBALT_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_NYLIUM);
    public static final DeferredItem<BlockItem> GLISTERING_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLISTERING_NYLIUM);
    public static final DeferredItem<BlockItem> MYCOTOXIC_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MYCOTOXIC_MOSS);
    public static final DeferredItem<BlockItem> VIRIDESCENT_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.VIRIDESCENT_NYLIUM);
    /**
     * The deepslate variant has its own block and item, so it needs its own model, lang entry and
     * loot table. It does not share them with the plain viridescent nylium.
     */
    public static final DeferredItem<BlockItem> DEEPSLATE_VIRIDESCENT_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_VIRIDESCENT_NYLIUM);
    public static final DeferredItem<BlockItem> PRISMOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PRISMOSS);
    /**
     * The same rule holds for the deepslate prismoss: it is a separate block with a separate item.
     */
    public static final DeferredItem<BlockItem> DEEPSLATE_PRISMOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_PRISMOSS);
    public static final DeferredItem<BlockItem> COBALT_EARLIGHT =
            ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_EARLIGHT);
    public static final DeferredItem<BlockItem> COBALT_ROOTS =
            ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_ROOTS);
    public static final DeferredItem<BlockItem> MYCOTOXIC_GRASS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MYCOTOXIC_GRASS);
    public static final DeferredItem<BlockItem> GLISTERING_SPROUT =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLISTERING_SPROUT);
    public static final DeferredItem<BlockItem> GLISTERING_FERN =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLISTERING_FERN);
    public static final DeferredItem<BlockItem> GLISTERING_BLOOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.GLISTERING_BLOOM);
    public static final DeferredItem<BlockItem> BLUE_BIOSHROOM_STEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_BIOSHROOM_STEM);
    public static final DeferredItem<BlockItem> PINK_BIOSHROOM_STEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_BIOSHROOM_STEM);
    public static final DeferredItem<BlockItem> YELLOW_BIOSHROOM_STEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.YELLOW_BIOSHROOM_STEM);
    public static final DeferredItem<BlockItem> GREEN_BIOSHROOM_STEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.GREEN_BIOSHROOM_STEM);
    public static final DeferredItem<BlockItem> DORCEL =
            ITEMS.registerSimpleBlockItem(ModBlocks.DORCEL);
    public static final DeferredItem<BlockItem> CATTAIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.CATTAIL);
    public static final DeferredItem<BlockItem> SAGUARO_CACTUS =
            ITEMS.registerSimpleBlockItem(ModBlocks.SAGUARO_CACTUS);
    public static final DeferredItem<BlockItem> BARREL_CACTUS =
            ITEMS.registerSimpleBlockItem(ModBlocks.BARREL_CACTUS);
    public static final DeferredItem<BlockItem> JOSHUA_BEARD =
            ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_BEARD);
    public static final DeferredItem<BlockItem> PALM_BEARD =
            ITEMS.registerSimpleBlockItem(ModBlocks.PALM_BEARD);
    public static final DeferredItem<BlockItem> JOSHUA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_LEAVES);
    public static final DeferredItem<BlockItem> HYACINTH_BLOOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.HYACINTH_BLOOM);
    /**
     * Same pattern and rules as the flowering lily pad. It uses water-surface placement, the
     * block's translation key, and a hand-written id that must stay equal to the block's id. The
     * block is resolved lazily inside the lambda.
     */
    public static final DeferredItem<Item> DUCKWEED =
            ITEMS.registerItem("duckweed",
                    props -> new PlaceOnWaterBlockItem(ModBlocks.DUCKWEED.get(),
                            props.useBlockDescriptionPrefix()));
    public static final DeferredItem<BlockItem> BRIMSPROUT =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRIMSPROUT);

    public static final DeferredItem<BlockItem> ASH =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASH);

    public static final DeferredItem<BlockItem> ASH_VENT =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASH_VENT);

    // Cold Biome
    public static final DeferredItem<BlockItem> TALL_HYACINTH_STOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_HYACINTH_STOCK);
    public static final DeferredItem<BlockItem> ICICLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ICICLE);
    public static final DeferredItem<BlockItem> SALMONBERRY_BUSH =
            ITEMS.registerSimpleBlockItem(ModBlocks.SALMONBERRY_BUSH);

    // Caving Extras
    public static final DeferredItem<BlockItem> DUSKTRAP =
            ITEMS.registerSimpleBlockItem(ModBlocks.DUSKTRAP);
    public static final DeferredItem<BlockItem> PRISMOSS_SPROUT =
            ITEMS.registerSimpleBlockItem(ModBlocks.PRISMOSS_SPROUT);
    public static final DeferredItem<BlockItem> PRISMARITE_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.PRISMARITE_CLUSTER);
    public static final DeferredItem<BlockItem> CAVE_HYSSOP =
            ITEMS.registerSimpleBlockItem(ModBlocks.CAVE_HYSSOP);
    public static final DeferredItem<BlockItem> LARGE_PRISMARITE_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_PRISMARITE_CLUSTER);
    public static final DeferredItem<BlockItem> HANGING_PRISMARITE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HANGING_PRISMARITE);
    public static final DeferredItem<BlockItem> SCULK_BLOSSOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.SCULK_BLOSSOM);
    public static final DeferredItem<BlockItem> SCULK_TENDRIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.SCULK_TENDRIL);
    public static final DeferredItem<BlockItem> HANGING_SCULK_TENDRIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.HANGING_SCULK_TENDRIL);
    public static final DeferredItem<BlockItem> SCULK_JAWS =
            ITEMS.registerSimpleBlockItem(ModBlocks.SCULK_JAWS);
    public static final DeferredItem<BlockItem> ICE_CRYSTAL_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.ICE_CRYSTAL_CLUSTER);
    public static final DeferredItem<BlockItem> LARGE_ICE_CRYSTAL_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_ICE_CRYSTAL_CLUSTER);

    // =========================================================================
    // Boat Items (Dragon Tree) — registered as BoatItem
    // =========================================================================
    public static final DeferredItem<BoatItem> DRAGON_TREE_BOAT =
            ITEMS.registerItem("dragon_tree_boat",
                    props -> new BoatItem(ModEntities.DRAGON_TREE_BOAT.get(), props.stacksTo(1)));

    /**
     * Both boat items take their entity type from ModEntities inside the factory lambda. That type
     * must therefore be registered before the item registry runs; reading it any earlier fails.
     * Each item is bound to one entity type, so swapping the two holders would place a chest boat
     * from the plain boat item and the other way round.
     */
    public static final DeferredItem<BoatItem> DRAGON_TREE_CHEST_BOAT =
            ITEMS.registerItem("dragon_tree_chest_boat",
                    props -> new BoatItem(ModEntities.DRAGON_TREE_CHEST_BOAT.get(), props.stacksTo(1)));

}
