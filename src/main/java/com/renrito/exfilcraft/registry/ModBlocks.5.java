package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.block.SculkBlossomBlock;
import com.renrito.exfilcraft.block.SculkJawsBlock;
import com.renrito.exfilcraft.block.SculkTendrilBlock;
import com.renrito.exfilcraft.block.SoulBlazeFireBlock;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod blocks registry.
 */
public final class ModBlocks {

    /**
     * Java runs static initializers in the order they are written, so BLOCKS must stay above every
     * field that registers through it. Moving it lower would make those fields see a null register
     * and fail while the class loads. Each DeferredBlock below is only a holder: calling get() on
     * it before block registration has run throws instead of returning a block.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("exfilcraft");

	// end saplings
    public static final DeferredBlock<Block> DRAGON_TREE_SAPLING = endSapling("dragon_tree_sapling", "dragon_tree");
    public static final DeferredBlock<Block> HELIX_TREE_SAPLING = endSapling("helix_tree_sapling", "helix_tree");
    /**
     * Each end sapling is given its own name first and its tree name second. The potted variants
     * below look each sapling up through these fields.
     */
    public static final DeferredBlock<Block> LACUGROVE_SAPLING = endSapling("lacugrove_sapling", "lacugrove");
    public static final DeferredBlock<Block> PYTHADENDRON_SAPLING = endSapling("pythadendron_sapling", "pythadendron");
    public static final DeferredBlock<Block> LUCERNIA_SAPLING = endSapling("lucernia_sapling", "lucernia");
    public static final DeferredBlock<Block> TENANEA_SAPLING = endSapling("tenanea_sapling", "tenanea");
    public static final DeferredBlock<Block> UMBRELLA_TREE_SAPLING = endSapling("umbrella_tree_sapling", "umbrella_tree");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_SAPLING = endSapling("mossy_glowshroom_sapling", "mossy_glowshroom");

    /**
     * These saplings go through ruSapling rather than endSapling, with the same name-then-tree
     * argument order.
     */
    public static final DeferredBlock<Block> BAOBAB_SAPLING = ruSapling("baobab_sapling", "baobab");
    public static final DeferredBlock<Block> BLACKWOOD_SAPLING = ruSapling("blackwood_sapling", "blackwood");
    public static final DeferredBlock<Block> BRIMWOOD_SAPLING = ruSapling("brimwood_sapling", "brimwood");
    public static final DeferredBlock<Block> COBALT_SAPLING = ruSapling("cobalt_sapling", "cobalt");
    public static final DeferredBlock<Block> CYPRESS_SAPLING = ruSapling("cypress_sapling", "cypress");
    public static final DeferredBlock<Block> DEAD_SAPLING = ruSapling("dead_sapling", "dead");
    public static final DeferredBlock<Block> EUCALYPTUS_SAPLING = ruSapling("eucalyptus_sapling", "eucalyptus");
    public static final DeferredBlock<Block> JOSHUA_SAPLING = ruSapling("joshua_sapling", "joshua");
    public static final DeferredBlock<Block> KAPOK_SAPLING = ruSapling("kapok_sapling", "kapok");
    public static final DeferredBlock<Block> LARCH_SAPLING = ruSapling("larch_sapling", "larch");
    public static final DeferredBlock<Block> MAGNOLIA_SAPLING = ruSapling("magnolia_sapling", "magnolia");

    // dirt
    public static final DeferredBlock<Block> PEAT_DIRT = ruDirt("peat_dirt", MapColor.DIRT, SoundType.GRAVEL, 0.5F);
    public static final DeferredBlock<Block> SILT_DIRT = ruDirt("silt_dirt", MapColor.TERRACOTTA_WHITE, SoundType.GRAVEL, 0.5F);

    // overworld stone materials (argillite, chalk)
    public static final DeferredBlock<Block> ARGILLITE = ruCube("argillite", MapColor.TERRACOTTA_ORANGE, SoundType.CALCITE, 1.5F, 6.0F, true);
    /**
     * Chalk and its slabs pass the same two values for both strength arguments, for example 0.5F
     * and 0.5F here, while argillite above uses 1.5F and 6.0F.
     */
    public static final DeferredBlock<Block> CHALK = ruCube("chalk", MapColor.STONE, SoundType.TUFF, 0.5F, 0.5F, true);
    public static final DeferredBlock<Block> CHALK_SLAB = ruStoneSlab("chalk_slab", MapColor.STONE, SoundType.TUFF, 0.5F, 0.5F, true);
    public static final DeferredBlock<Block> CHALK_BRICK_SLAB = ruStoneSlab("chalk_brick_slab", MapColor.STONE, SoundType.TUFF, 0.6F, 0.6F, true);
    public static final DeferredBlock<Block> POLISHED_CHALK_SLAB = ruStoneSlab("polished_chalk_slab", MapColor.STONE, SoundType.TUFF, 0.5F, 0.5F, true);

    // grass blocks, each with the soil it reverts to
    public static final DeferredBlock<Block> PEAT_GRASS_BLOCK = ruGrassBlock("peat_grass_block", () -> ModBlocks.PEAT_DIRT.get(), SoundType.GRASS);
    /**
     * The soil is handed over as a supplier rather than a block, so it is only resolved when the
     * grass block asks for it after registration. Calling ModBlocks.PEAT_DIRT.get() directly here
     * would throw while the class is still loading.
     */
    public static final DeferredBlock<Block> SILT_GRASS_BLOCK = ruGrassBlock("silt_grass_block", () -> ModBlocks.SILT_DIRT.get(), SoundType.GRASS);
    public static final DeferredBlock<Block> ARGILLITE_GRASS_BLOCK = ruGrassBlock("argillite_grass_block", () -> ModBlocks.ARGILLITE.get(), SoundType.STONE);
    /**
     * Vanilla stone is already registered before any mod block is built, so it is returned as is
     * and needs no holder. It still goes through a lambda so every grass block takes the same kind
     * of argument.
     */
    public static final DeferredBlock<Block> STONE_GRASS_BLOCK = ruGrassBlock("stone_grass_block", () -> Blocks.STONE, SoundType.STONE);
    public static final DeferredBlock<Block> CHALK_GRASS_BLOCK = ruGrassBlock("chalk_grass_block", () -> ModBlocks.CHALK.get(), SoundType.TUFF);

    // nether nyliums
    public static final DeferredBlock<Block> BRIMSPROUT_NYLIUM = ruNylium("brimsprout_nylium", MapColor.COLOR_RED);
    /**
     * Each nylium only differs by its map colour.
     */
    public static final DeferredBlock<Block> COBALT_NYLIUM = ruNylium("cobalt_nylium", MapColor.COLOR_BLUE);
    public static final DeferredBlock<Block> GLISTERING_NYLIUM = ruNylium("glistering_nylium", MapColor.COLOR_PINK);
    public static final DeferredBlock<Block> MYCOTOXIC_MOSS = ruNylium("mycotoxic_moss", MapColor.COLOR_YELLOW);

    // cave nyliums (viridescent + prismoss)
    public static final DeferredBlock<Block> VIRIDESCENT_NYLIUM = ruCaveMoss("viridescent_nylium", MapColor.GRASS, SoundType.NYLIUM, 1.5F, 6.0F, false);
    /**
     * Deepslate variants use 3.0F for the first strength value where the plain ones use 1.5F, and
     * keep the same 6.0F second value.
     */
    public static final DeferredBlock<Block> DEEPSLATE_VIRIDESCENT_NYLIUM = ruCaveMoss("deepslate_viridescent_nylium", MapColor.GRASS, SoundType.NYLIUM, 3.0F, 6.0F, false);
    public static final DeferredBlock<Block> PRISMOSS = ruCaveMoss("prismoss", MapColor.COLOR_LIGHT_GREEN, SoundType.STONE, 1.5F, 6.0F, true);
    public static final DeferredBlock<Block> DEEPSLATE_PRISMOSS = ruCaveMoss("deepslate_prismoss", MapColor.COLOR_LIGHT_GREEN, SoundType.DEEPSLATE, 3.0F, 6.0F, true);

    // nether plants
    public static final DeferredBlock<Block> COBALT_EARLIGHT = ruNetherPlant("cobalt_earlight", 9);
    public static final DeferredBlock<Block> COBALT_ROOTS = ruNetherPlant("cobalt_roots", 6);
    public static final DeferredBlock<Block> MYCOTOXIC_GRASS = ruNetherPlant("mycotoxic_grass", 0);
    public static final DeferredBlock<Block> GLISTERING_SPROUT = ruNetherPlant("glistering_sprout", 0);
    public static final DeferredBlock<Block> GLISTERING_FERN = ruNetherPlant("glistering_fern", 0);
    public static final DeferredBlock<Block> GLISTERING_BLOOM = ruNetherPlant("glistering_bloom", 0);

    // bioshrooms stems
    public static final DeferredBlock<Block> BLUE_BIOSHROOM_STEM = ruPillar("blue_bioshroom_stem", MapColor.COLOR_BLUE, SoundType.STEM, 0.6F);
    /**
     * All stems share the STEM sound and the same 0.6F value and differ only by colour.
     */
    public static final DeferredBlock<Block> PINK_BIOSHROOM_STEM = ruPillar("pink_bioshroom_stem", MapColor.COLOR_PINK, SoundType.STEM, 0.6F);
    public static final DeferredBlock<Block> YELLOW_BIOSHROOM_STEM = ruPillar("yellow_bioshroom_stem", MapColor.COLOR_YELLOW, SoundType.STEM, 0.6F);
    public static final DeferredBlock<Block> GREEN_BIOSHROOM_STEM = ruPillar("green_bioshroom_stem", MapColor.COLOR_GREEN, SoundType.STEM, 0.6F);

    // flora blocks
    public static final DeferredBlock<Block> DORCEL = ruDorcel("dorcel");
    public static final DeferredBlock<Block> CATTAIL = ruCattail("cattail");
    public static final DeferredBlock<Block> SAGUARO_CACTUS = ruSaguaro("saguaro_cactus");
    public static final DeferredBlock<Block> BARREL_CACTUS = ruBarrelCactus("barrel_cactus");
    public static final DeferredBlock<Block> JOSHUA_BEARD = ruBeard("joshua_beard");
    public static final DeferredBlock<Block> PALM_BEARD = ruBeard("palm_beard");
    public static final DeferredBlock<Block> JOSHUA_LEAVES = ruJoshuaLeaves("joshua_leaves");
    public static final DeferredBlock<Block> HYACINTH_BLOOM = ruSeagrass("hyacinth_bloom", 10);
    public static final DeferredBlock<Block> DUCKWEED = ruDuckweed("duckweed");

    // brimsprout + ashes
    public static final DeferredBlock<Block> BRIMSPROUT = ruBrimsprout("brimsprout");
    public static final DeferredBlock<Block> ASH = ruFalling("ash", 0x6B6B6B);
    public static final DeferredBlock<Block> ASH_VENT = ruVent("ash_vent");

    // hyacinth stock
    public static final DeferredBlock<Block> TALL_HYACINTH_STOCK = ruStock("tall_hyacinth_stock", 12);

    // icicle + salmonberry bush
    public static final DeferredBlock<Block> ICICLE = ruIcicle("icicle");
    /**
     * The berry item is reached through a lambda, so ModItems.SALMONBERRY is not resolved while
     * this block class is initializing. The holder is only read when the bush calls the supplier.
     */
    public static final DeferredBlock<Block> SALMONBERRY_BUSH = ruBerryBush("salmonberry_bush", () -> ModItems.SALMONBERRY.get());

    // dusktrap + duskmelon
    public static final DeferredBlock<Block> DUSKMELON = ruDuskmelon("duskmelon");
    public static final DeferredBlock<Block> DUSKTRAP = ruDusktrap("dusktrap");

    // cave plants + prismarite formations
    public static final DeferredBlock<Block> PRISMOSS_SPROUT = ruCavePlant("prismoss_sprout", 6.0, 0.0F, true, SoundType.GRASS, 0);
    public static final DeferredBlock<Block> PRISMARITE_CLUSTER = ruCavePlant("prismarite_cluster", 10.0, 0.05F, false, SoundType.AMETHYST_CLUSTER, 10);
    public static final DeferredBlock<Block> CAVE_HYSSOP = ruCaveFlower("cave_hyssop", MobEffects.LUCK, 10.0F);
    public static final DeferredBlock<Block> LARGE_PRISMARITE_CLUSTER = ruPrismariteDouble("large_prismarite_cluster");
    public static final DeferredBlock<Block> HANGING_PRISMARITE = ruHangingPrismarite("hanging_prismarite");

    /**
     * The light function runs for every state the block defines. SculkBlossomBlock must therefore
     * include OPEN in its state definition, or getValue throws for each state. Open blossoms give
     * light 5 and closed ones give 2. The XZ offset shifts each blossom sideways by an amount that
     * depends on its position, so neighbours don't line up.
     */
    public static final DeferredBlock<Block> SCULK_BLOSSOM =
            BLOCKS.registerBlock("sculk_blossom", SculkBlossomBlock::new, () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).noCollision().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY)
                            .offsetType(BlockBehaviour.OffsetType.XZ).sound(SoundType.SCULK)
                            .lightLevel(s -> s.getValue(SculkBlossomBlock.OPEN) ? 5 : 2));

    /**
     * Light is a constant 4 in every state. Because it is replaceable, placing a block into its
     * space overwrites it. With no collision and DESTROY push reaction, a piston breaks it instead
     * of moving it.
     */
    public static final DeferredBlock<Block> SCULK_TENDRIL =
            BLOCKS.registerBlock("sculk_tendril", SculkTendrilBlock::new, () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).replaceable().noCollision()
                            .instabreak().noOcclusion().randomTicks().pushReaction(PushReaction.DESTROY)
                            .ignitedByLava().sound(SoundType.SCULK_VEIN).lightLevel(s -> 4));

	// hanging sculk tendrils (growing head + body)
    public static final DeferredBlock<Block> HANGING_SCULK_TENDRIL =
            ruGrowingHead("hanging_sculk_tendril", () -> ModBlocks.HANGING_SCULK_TENDRIL_PLANT.get(), 4);
    /**
     * The head above points at this body field through a lambda, and this field points back at the
     * head the same way. A direct reference in the head's initializer would read this field while
     * it is still null, because the field is assigned later in the class. The lambdas delay both
     * reads until the blocks ask for their partner, by which time both fields are set.
     */
    public static final DeferredBlock<Block> HANGING_SCULK_TENDRIL_PLANT =
            ruGrowingBody("hanging_sculk_tendril_plant", () -> ModBlocks.HANGING_SCULK_TENDRIL.get(), 4);

    /**
     * strength(0.2F) sets both hardness and blast resistance to 0.2. Unlike the other sculk blocks
     * above, it keeps normal collision and occlusion.
     */
    public static final DeferredBlock<Block> SCULK_JAWS =
            BLOCKS.registerBlock("sculk_jaws", SculkJawsBlock::new, () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.2F).sound(SoundType.SCULK));

    // soul blaze fire (no loot table)
    public static final DeferredBlock<SoulBlazeFireBlock> SOUL_BLAZE_FIRE =
            BLOCKS.registerBlock("soul_blaze_fire", SoulBlazeFireBlock::new, () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).replaceable().noCollision()
                            .instabreak().lightLevel(s -> 10).sound(SoundType.WOOL)
                            .pushReaction(PushReaction.DESTROY).noLootTable());

    // wisteria vines
    public static final DeferredBlock<Block> LAVENDER_WISTERIA_VINES = ruVines("lavender_wisteria_vines");
    /**
     * All wisteria vines come from the same helper and differ only by name.
     */
    public static final DeferredBlock<Block> SKY_WISTERIA_VINES = ruVines("sky_wisteria_vines");
    public static final DeferredBlock<Block> SALMON_WISTERIA_VINES = ruVines("salmon_wisteria_vines");

    // ice crystals
    public static final DeferredBlock<Block> ICE_CRYSTAL_CLUSTER =
            iceCrystal("ice_crystal_cluster", 5.0F, 5);
    /**
     * The large cluster passes 7.0F and 7 where the small one passes 5.0F and 5.
     */
    public static final DeferredBlock<Block> LARGE_ICE_CRYSTAL_CLUSTER =
            iceCrystal("large_ice_crystal_cluster", 7.0F, 7);

    // potted saplings
    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_DRAGON_TREE_SAPLING =
            BLOCKS.registerBlock("potted_dragon_tree_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.DRAGON_TREE_SAPLING, props), ModBlocks::pottedProps);

    /**
     * Like the pot above and every one below, this passes the sapling's DeferredBlock holder
     * itself, not its value, so the plant is resolved lazily. The empty pot is vanilla
     * Blocks.FLOWER_POT, cast to FlowerPotBlock, which is the class that vanilla block is built
     * from. Any sapling used here must be declared earlier in the file so its holder field is
     * already assigned when this initializer runs.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_HELIX_TREE_SAPLING =
            BLOCKS.registerBlock("potted_helix_tree_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.HELIX_TREE_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_LACUGROVE_SAPLING =
            BLOCKS.registerBlock("potted_lacugrove_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.LACUGROVE_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_PYTHADENDRON_SAPLING =
            BLOCKS.registerBlock("potted_pythadendron_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.PYTHADENDRON_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_LUCERNIA_SAPLING =
            BLOCKS.registerBlock("potted_lucernia_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.LUCERNIA_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_TENANEA_SAPLING =
            BLOCKS.registerBlock("potted_tenanea_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.TENANEA_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_UMBRELLA_TREE_SAPLING =
            BLOCKS.registerBlock("potted_umbrella_tree_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.UMBRELLA_TREE_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_MOSSY_GLOWSHROOM_SAPLING =
            BLOCKS.registerBlock("potted_mossy_glowshroom_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.MOSSY_GLOWSHROOM_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_BAOBAB_SAPLING =
            BLOCKS.registerBlock("potted_baobab_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.BAOBAB_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_BLACKWOOD_SAPLING =
            BLOCKS.registerBlock("potted_blackwood_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.BLACKWOOD_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_BRIMWOOD_SAPLING =
            BLOCKS.registerBlock("potted_brimwood_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.BRIMWOOD_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_COBALT_SAPLING =
            BLOCKS.registerBlock("potted_cobalt_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.COBALT_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_CYPRESS_SAPLING =
            BLOCKS.registerBlock("potted_cypress_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.CYPRESS_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_DEAD_SAPLING =
            BLOCKS.registerBlock("potted_dead_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.DEAD_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_EUCALYPTUS_SAPLING =
            BLOCKS.registerBlock("potted_eucalyptus_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.EUCALYPTUS_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_JOSHUA_SAPLING =
            BLOCKS.registerBlock("potted_joshua_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.JOSHUA_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_KAPOK_SAPLING =
            BLOCKS.registerBlock("potted_kapok_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.KAPOK_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_LARCH_SAPLING =
            BLOCKS.registerBlock("potted_larch_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.LARCH_SAPLING, props), ModBlocks::pottedProps);

    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_MAGNOLIA_SAPLING =
            BLOCKS.registerBlock("potted_magnolia_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.MAGNOLIA_SAPLING, props), ModBlocks::pottedProps);
}
