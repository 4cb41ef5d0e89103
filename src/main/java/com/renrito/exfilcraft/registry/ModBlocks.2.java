package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.block.CoolingBasaltBlock;
import com.renrito.exfilcraft.block.EndLotusFlowerBlock;
import com.renrito.exfilcraft.block.EndLotusLeafBlock;
import com.renrito.exfilcraft.block.EndLotusSeedBlock;
import com.renrito.exfilcraft.block.EndLotusStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds every block this mod registers. Static fields initialise in the order they appear, so
 * BLOCKS has to stay first. The entries below call BLOCKS.registerBlock while the class
 * initialises, and a register declared lower down would still be null at that point. Each field is
 * a DeferredBlock holder, not the block itself. Calling get() on one before the block registry has
 * been filled throws.
 */
public final class ModBlocks {

    /**
     * Every name registered here becomes an id in the "exfilcraft" namespace, so "mossy_obsidian"
     * becomes exfilcraft:mossy_obsidian. Names must be lowercase resource-location paths and must
     * be unique within this register, because a repeated name fails at registration. Saved worlds
     * store this id, so renaming a string (not a field) drops that block from existing worlds.
     * Nothing is created until the register is attached to the mod event bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("exfilcraft");

    /**
     * The properties are passed as a supplier, so they are built when the registry fires, not when
     * this class loads. A hardness of 50 and a blast resistance of 1200 are the vanilla obsidian
     * values. With requiresCorrectToolForDrops, mining with a tool outside the block's tool tags
     * yields no drop and is slower.
     */
    public static final DeferredBlock<Block> MOSSY_OBSIDIAN =
            BLOCKS.registerBlock(
                    "mossy_obsidian",
                    Block::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(50.0F, 1200.0F)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE)
            );

    /**
     * A hardness of 1.25 and a resistance of 4.2 match vanilla basalt. noLootTable makes the block
     * drop nothing even with the right tool. That leaves requiresCorrectToolForDrops affecting
     * only mining speed here, and breaking this block never returns an item.
     */
    public static final DeferredBlock<CoolingBasaltBlock> COOLING_BASALT =
            BLOCKS.registerBlock(
                    "cooling_basalt",
                    CoolingBasaltBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(1.25F, 4.2F)
                            .requiresCorrectToolForDrops()
                            .noLootTable()
                            .sound(SoundType.BASALT)
            );

    /**
     * instabreak sets hardness and resistance to 0, so one hit by hand breaks it. noOcclusion
     * stops it from culling the faces of neighbouring blocks. Without it, blocks next to this
     * non-full model would show see-through gaps.
     */
    public static final DeferredBlock<EndLotusLeafBlock> END_LOTUS_LEAF =
            BLOCKS.registerBlock(
                    "end_lotus_leaf",
                    EndLotusLeafBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .instabreak()
                            .noOcclusion()
                            .sound(SoundType.WET_GRASS)
            );

    /**
     * These are the same properties as the leaf apart from the map colour. Both break instantly
     * and neither culls its neighbours.
     */
    public static final DeferredBlock<EndLotusFlowerBlock> END_LOTUS_FLOWER =
            BLOCKS.registerBlock(
                    "end_lotus_flower",
                    EndLotusFlowerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PINK)
                            .instabreak()
                            .noOcclusion()
                            .sound(SoundType.WET_GRASS)
            );

    /**
     * Single-argument strength sets both hardness and blast resistance to 0.5. Unlike the other
     * lotus parts, the stem is not instabreak and keeps its collision box.
     */
    public static final DeferredBlock<EndLotusStemBlock> END_LOTUS_STEM =
            BLOCKS.registerBlock(
                    "end_lotus_stem",
                    EndLotusStemBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.PLANT)
                            .strength(0.5F)
                            .noOcclusion()
                            .sound(SoundType.WET_GRASS)
            );

    /**
     * randomTicks is what makes the block receive random ticks at all. Without it,
     * EndLotusSeedBlock's random-tick code never runs. noCollision lets entities walk through the
     * seed, and instabreak lets it be broken in one hit.
     */
    public static final DeferredBlock<EndLotusSeedBlock> END_LOTUS_SEED =
            BLOCKS.registerBlock(
                    "end_lotus_seed",
                    EndLotusSeedBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.PLANT)
                            .instabreak()
                            .noCollision()
                            .noOcclusion()
                            .randomTicks()
                            .sound(SoundType.WET_GRASS)
            );

    // Small end plants.
    public static final DeferredBlock<Block> AMBER_GRASS = endPlant("amber_grass");
    public static final DeferredBlock<Block> BUSHY_GRASS = endPlant("bushy_grass");
    public static final DeferredBlock<Block> CHORUS_GRASS = endPlant("chorus_grass");
    public static final DeferredBlock<Block> JUNGLE_GRASS = endPlant("jungle_grass");
    public static final DeferredBlock<Block> NEEDLEGRASS = endPlant("needlegrass");
    public static final DeferredBlock<Block> CRYSTAL_GRASS = endPlant("crystal_grass");
    public static final DeferredBlock<Block> CRYSTAL_MOSS_COVER = endPlant("crystal_moss_cover");
    public static final DeferredBlock<Block> SHADOW_PLANT = endPlant("shadow_plant");
    public static final DeferredBlock<Block> MURKWEED = endPlant("murkweed");
    public static final DeferredBlock<Block> CLAWFERN = endPlant("clawfern");
    public static final DeferredBlock<Block> GLOBULAGUS = endPlant("globulagus");
    public static final DeferredBlock<Block> INFLEXIA = endPlant("inflexia");
    public static final DeferredBlock<Block> FLAMMALIX = endPlant("flammalix");
    public static final DeferredBlock<Block> AERIDIUM = endPlant("aeridium");
    public static final DeferredBlock<Block> LAMELLARIUM = endPlant("lamellarium");
    public static final DeferredBlock<Block> FLAMAEA = endPlant("flamaea");
    public static final DeferredBlock<Block> BOLUX_MUSHROOM = endPlant("bolux_mushroom");
    public static final DeferredBlock<Block> LUTEBUS = endPlant("lutebus");
    public static final DeferredBlock<Block> ORANGO = endPlant("orango");
    public static final DeferredBlock<Block> BLOOMING_COOKSONIA = endPlant("blooming_cooksonia");
    public static final DeferredBlock<Block> SALTEAGO = endPlant("salteago");
    public static final DeferredBlock<Block> VAIOLUSH_FERN = endPlant("vaiolush_fern");
    public static final DeferredBlock<Block> FRACTURN = endPlant("fracturn");
    public static final DeferredBlock<Block> UMBRELLA_MOSS = endPlant("umbrella_moss");
    public static final DeferredBlock<Block> CREEPING_MOSS = endPlant("creeping_moss");
    public static final DeferredBlock<Block> TWISTED_UMBRELLA_MOSS = endPlant("twisted_umbrella_moss");

    // Dragon tree wood set
    public static final DeferredBlock<Block> DRAGON_TREE_LOG = endLog("dragon_tree_log");
    public static final DeferredBlock<Block> DRAGON_TREE_WOOD = endLog("dragon_tree_wood");
    public static final DeferredBlock<Block> DRAGON_TREE_PLANKS = endWoodCube("dragon_tree_planks");
    public static final DeferredBlock<Block> STRIPPED_DRAGON_TREE_LOG = endLog("stripped_dragon_tree_log");
    public static final DeferredBlock<Block> STRIPPED_DRAGON_TREE_WOOD = endLog("stripped_dragon_tree_wood");
    public static final DeferredBlock<Block> DRAGON_TREE_LEAVES = endLeaves("dragon_tree_leaves");
    /**
     * The second argument is the wood-set name. Every block in this set passes the same
     * "dragon_tree", matching the prefix of its registry name.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_SAPLING =
            endSapling("dragon_tree_sapling", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_STAIRS =
            endStairs("dragon_tree_stairs", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_SLAB =
            endSlab("dragon_tree_slab", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_FENCE =
            endFence("dragon_tree_fence", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_FENCE_GATE =
            endFenceGate("dragon_tree_fence_gate", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_DOOR =
            endDoor("dragon_tree_door", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_TRAPDOOR =
            endTrapdoor("dragon_tree_trapdoor", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_BUTTON =
            endButton("dragon_tree_button", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_PRESSURE_PLATE =
            endPressurePlate("dragon_tree_pressure_plate", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_SIGN =
            endSign("dragon_tree_sign", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_WALL_SIGN =
            endWallSign("dragon_tree_wall_sign", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_HANGING_SIGN =
            endHangingSign("dragon_tree_hanging_sign", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_WALL_HANGING_SIGN =
            endWallHangingSign("dragon_tree_wall_hanging_sign", "dragon_tree");

    // Helix tree wood set
    public static final DeferredBlock<Block> HELIX_TREE_LOG = endLog("helix_tree_log");
    public static final DeferredBlock<Block> HELIX_TREE_WOOD = endLog("helix_tree_wood");
    public static final DeferredBlock<Block> HELIX_TREE_PLANKS = endWoodCube("helix_tree_planks");
    public static final DeferredBlock<Block> STRIPPED_HELIX_TREE_LOG = endLog("stripped_helix_tree_log");
    public static final DeferredBlock<Block> STRIPPED_HELIX_TREE_WOOD = endLog("stripped_helix_tree_wood");
    /**
     * Helix leaves go through endTintedCap, the same helper as the umbrella tree membrane, not
     * endLeaves like the other sets. A change to endLeaves will not reach this block.
     */
    public static final DeferredBlock<Block> HELIX_TREE_LEAVES = endTintedCap("helix_tree_leaves");
    public static final DeferredBlock<Block> HELIX_TREE_SAPLING =
            endSapling("helix_tree_sapling", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_STAIRS =
            endStairs("helix_tree_stairs", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_SLAB =
            endSlab("helix_tree_slab", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_FENCE =
            endFence("helix_tree_fence", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_FENCE_GATE =
            endFenceGate("helix_tree_fence_gate", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_DOOR =
            endDoor("helix_tree_door", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_TRAPDOOR =
            endTrapdoor("helix_tree_trapdoor", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_BUTTON =
            endButton("helix_tree_button", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_PRESSURE_PLATE =
            endPressurePlate("helix_tree_pressure_plate", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_SIGN =
            endSign("helix_tree_sign", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_WALL_SIGN =
            endWallSign("helix_tree_wall_sign", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_HANGING_SIGN =
            endHangingSign("helix_tree_hanging_sign", "helix_tree");
    public static final DeferredBlock<Block> HELIX_TREE_WALL_HANGING_SIGN =
            endWallHangingSign("helix_tree_wall_hanging_sign", "helix_tree");

    // Lacugrove wood set
    public static final DeferredBlock<Block> LACUGROVE_LOG = endLog("lacugrove_log");
    public static final DeferredBlock<Block> LACUGROVE_WOOD = endLog("lacugrove_wood");
    public static final DeferredBlock<Block> LACUGROVE_PLANKS = endWoodCube("lacugrove_planks");
    public static final DeferredBlock<Block> STRIPPED_LACUGROVE_LOG = endLog("stripped_lacugrove_log");
    public static final DeferredBlock<Block> STRIPPED_LACUGROVE_WOOD = endLog("stripped_lacugrove_wood");
    public static final DeferredBlock<Block> LACUGROVE_LEAVES = endLeaves("lacugrove_leaves");
    public static final DeferredBlock<Block> LACUGROVE_SAPLING =
            endSapling("lacugrove_sapling", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_STAIRS =
            endStairs("lacugrove_stairs", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_SLAB =
            endSlab("lacugrove_slab", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_FENCE =
            endFence("lacugrove_fence", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_FENCE_GATE =
            endFenceGate("lacugrove_fence_gate", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_DOOR =
            endDoor("lacugrove_door", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_TRAPDOOR =
            endTrapdoor("lacugrove_trapdoor", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_BUTTON =
            endButton("lacugrove_button", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_PRESSURE_PLATE =
            endPressurePlate("lacugrove_pressure_plate", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_SIGN =
            endSign("lacugrove_sign", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_WALL_SIGN =
            endWallSign("lacugrove_wall_sign", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_HANGING_SIGN =
            endHangingSign("lacugrove_hanging_sign", "lacugrove");
    public static final DeferredBlock<Block> LACUGROVE_WALL_HANGING_SIGN =
            endWallHangingSign("lacugrove_wall_hanging_sign", "lacugrove");

    // Pythadendron wood set
    public static final DeferredBlock<Block> PYTHADENDRON_LOG = endLog("pythadendron_log");
    public static final DeferredBlock<Block> PYTHADENDRON_WOOD = endLog("pythadendron_wood");
    public static final DeferredBlock<Block> PYTHADENDRON_PLANKS =
            endWoodCube("pythadendron_planks");
    public static final DeferredBlock<Block> STRIPPED_PYTHADENDRON_LOG =
            endLog("stripped_pythadendron_log");
    public static final DeferredBlock<Block> STRIPPED_PYTHADENDRON_WOOD =
            endLog("stripped_pythadendron_wood");
    public static final DeferredBlock<Block> PYTHADENDRON_LEAVES = endLeaves("pythadendron_leaves");
    public static final DeferredBlock<Block> PYTHADENDRON_SAPLING =
            endSapling("pythadendron_sapling", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_STAIRS =
            endStairs("pythadendron_stairs", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_SLAB =
            endSlab("pythadendron_slab", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_FENCE =
            endFence("pythadendron_fence", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_FENCE_GATE =
            endFenceGate("pythadendron_fence_gate", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_DOOR =
            endDoor("pythadendron_door", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_TRAPDOOR =
            endTrapdoor("pythadendron_trapdoor", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_BUTTON =
            endButton("pythadendron_button", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_PRESSURE_PLATE =
            endPressurePlate("pythadendron_pressure_plate", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_SIGN =
            endSign("pythadendron_sign", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_WALL_SIGN =
            endWallSign("pythadendron_wall_sign", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_HANGING_SIGN =
            endHangingSign("pythadendron_hanging_sign", "pythadendron");
    public static final DeferredBlock<Block> PYTHADENDRON_WALL_HANGING_SIGN =
            endWallHangingSign("pythadendron_wall_hanging_sign", "pythadendron");

    // Lucernia wood set
    public static final DeferredBlock<Block> LUCERNIA_LOG = endLog("lucernia_log");
    public static final DeferredBlock<Block> LUCERNIA_WOOD = endLog("lucernia_wood");
    public static final DeferredBlock<Block> LUCERNIA_PLANKS = endWoodCube("lucernia_planks");
    public static final DeferredBlock<Block> STRIPPED_LUCERNIA_LOG = endLog("stripped_lucernia_log");
    public static final DeferredBlock<Block> STRIPPED_LUCERNIA_WOOD = endLog("stripped_lucernia_wood");
    public static final DeferredBlock<Block> LUCERNIA_LEAVES = endLeaves("lucernia_leaves");
    public static final DeferredBlock<Block> LUCERNIA_SAPLING =
            endSapling("lucernia_sapling", "lucernia");
    /**
     * Outer leaves use endFur rather than endLeaves. Lucernia and tenanea are the only sets with
     * this second leaf block.
     */
    public static final DeferredBlock<Block> LUCERNIA_OUTER_LEAVES =
            endFur("lucernia_outer_leaves");
    public static final DeferredBlock<Block> LUCERNIA_STAIRS =
            endStairs("lucernia_stairs", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_SLAB =
            endSlab("lucernia_slab", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_FENCE =
            endFence("lucernia_fence", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_FENCE_GATE =
            endFenceGate("lucernia_fence_gate", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_DOOR =
            endDoor("lucernia_door", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_TRAPDOOR =
            endTrapdoor("lucernia_trapdoor", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_BUTTON =
            endButton("lucernia_button", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_PRESSURE_PLATE =
            endPressurePlate("lucernia_pressure_plate", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_SIGN =
            endSign("lucernia_sign", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_WALL_SIGN =
            endWallSign("lucernia_wall_sign", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_HANGING_SIGN =
            endHangingSign("lucernia_hanging_sign", "lucernia");
    public static final DeferredBlock<Block> LUCERNIA_WALL_HANGING_SIGN =
            endWallHangingSign("lucernia_wall_hanging_sign", "lucernia");

    // Tenanea wood set
    public static final DeferredBlock<Block> TENANEA_LOG = endLog("tenanea_log");
    public static final DeferredBlock<Block> TENANEA_WOOD = endLog("tenanea_wood");
    public static final DeferredBlock<Block> TENANEA_PLANKS = endWoodCube("tenanea_planks");
    public static final DeferredBlock<Block> STRIPPED_TENANEA_LOG = endLog("stripped_tenanea_log");
    public static final DeferredBlock<Block> STRIPPED_TENANEA_WOOD = endLog("stripped_tenanea_wood");
    public static final DeferredBlock<Block> TENANEA_LEAVES = endLeaves("tenanea_leaves");
    public static final DeferredBlock<Block> TENANEA_SAPLING = endSapling("tenanea_sapling", "tenanea");
    public static final DeferredBlock<Block> TENANEA_OUTER_LEAVES = endFur("tenanea_outer_leaves");
    /**
     * The flowers go through endHangingVine, which no other entry here uses.
     */
    public static final DeferredBlock<Block> TENANEA_FLOWERS = endHangingVine("tenanea_flowers");
    public static final DeferredBlock<Block> TENANEA_STAIRS =
            endStairs("tenanea_stairs", "tenanea");
    public static final DeferredBlock<Block> TENANEA_SLAB =
            endSlab("tenanea_slab", "tenanea");
    public static final DeferredBlock<Block> TENANEA_FENCE =
            endFence("tenanea_fence", "tenanea");
    public static final DeferredBlock<Block> TENANEA_FENCE_GATE =
            endFenceGate("tenanea_fence_gate", "tenanea");
    public static final DeferredBlock<Block> TENANEA_DOOR =
            endDoor("tenanea_door", "tenanea");
    public static final DeferredBlock<Block> TENANEA_TRAPDOOR =
            endTrapdoor("tenanea_trapdoor", "tenanea");
    public static final DeferredBlock<Block> TENANEA_BUTTON =
            endButton("tenanea_button", "tenanea");
    public static final DeferredBlock<Block> TENANEA_PRESSURE_PLATE =
            endPressurePlate("tenanea_pressure_plate", "tenanea");
    public static final DeferredBlock<Block> TENANEA_SIGN =
            endSign("tenanea_sign", "tenanea");
    public static final DeferredBlock<Block> TENANEA_WALL_SIGN =
            endWallSign("tenanea_wall_sign", "tenanea");
    public static final DeferredBlock<Block> TENANEA_HANGING_SIGN =
            endHangingSign("tenanea_hanging_sign", "tenanea");
    public static final DeferredBlock<Block> TENANEA_WALL_HANGING_SIGN =
            endWallHangingSign("tenanea_wall_hanging_sign", "tenanea");

    // Umbrella tree wood set
    public static final DeferredBlock<Block> UMBRELLA_TREE_LOG = endLog("umbrella_tree_log");
    public static final DeferredBlock<Block> UMBRELLA_TREE_WOOD = endLog("umbrella_tree_wood");
    public static final DeferredBlock<Block> UMBRELLA_TREE_PLANKS =
            endWoodCube("umbrella_tree_planks");
    public static final DeferredBlock<Block> STRIPPED_UMBRELLA_TREE_LOG =
            endLog("stripped_umbrella_tree_log");
    public static final DeferredBlock<Block> STRIPPED_UMBRELLA_TREE_WOOD =
            endLog("stripped_umbrella_tree_wood");
    /**
     * The umbrella tree set has no endLeaves entry. Its membrane is registered through
     * endTintedCap instead.
     */
    public static final DeferredBlock<Block> UMBRELLA_TREE_SAPLING =
            endSapling("umbrella_tree_sapling", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_MEMBRANE =
            endTintedCap("umbrella_tree_membrane");
    /**
     * The cluster and its empty form are two separate ids, both built by endWoodCube like the
     * planks. Renaming either one drops it from saved worlds independently of the other.
     */
    public static final DeferredBlock<Block> UMBRELLA_TREE_CLUSTER =
            endWoodCube("umbrella_tree_cluster");
    public static final DeferredBlock<Block> UMBRELLA_TREE_CLUSTER_EMPTY =
            endWoodCube("umbrella_tree_cluster_empty");

}
