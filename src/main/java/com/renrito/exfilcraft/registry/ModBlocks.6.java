package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.block.BackpackBlock;
import com.renrito.exfilcraft.block.EndFurBlock;
import com.renrito.exfilcraft.block.EndLeavesBlock;
import com.renrito.exfilcraft.block.EndPlantBlock;
import com.renrito.exfilcraft.block.HangingVineBlock;
import com.renrito.exfilcraft.block.RuLeavesBlock;
import com.renrito.exfilcraft.block.SlimLogBlock;
import com.renrito.exfilcraft.block.TintedStepBlock;
import java.util.function.Supplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds every block of the mod as a deferred entry in the "exfilcraft" namespace. The helpers
 * below each fix one property set, so blocks of a kind share hardness, sound and burn rules.
 */
public final class ModBlocks {

    /**
     * Every field and helper registers through this register. planksOf reads the registry it
     * fills, so the order of entries here matters for stairs.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("exfilcraft");

    public static final DeferredBlock<Block> MAPLE_SAPLING = ruSapling("maple_sapling", "maple");
    public static final DeferredBlock<Block> PALM_SAPLING = ruSapling("palm_sapling", "palm");
    public static final DeferredBlock<Block> PINE_SAPLING = ruSapling("pine_sapling", "pine");
    public static final DeferredBlock<Block> REDWOOD_SAPLING = ruSapling("redwood_sapling", "redwood");
    public static final DeferredBlock<Block> SOCOTRA_SAPLING = ruSapling("socotra_sapling", "socotra");
    public static final DeferredBlock<Block> WILLOW_SAPLING = ruSapling("willow_sapling", "willow");
    public static final DeferredBlock<Block> WISTERIA_SAPLING =
            ruSapling("wisteria_sapling", "wisteria");

    // Saplings that name their own tree feature directly.
    public static final DeferredBlock<Block> APPLE_OAK_SAPLING = ruStandaloneSapling(
            "apple_oak_sapling", ModFeatures.ruTreeFeature("tree/apple_oak"),
            ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> FLOWERING_SAPLING = ruStandaloneSapling(
            "flowering_sapling", ModFeatures.ruTreeFeature("tree/flowering_oak"),
            ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> ASHEN_SAPLING = ruStandaloneSapling(
            "ashen_sapling", ModFeatures.ruTreeFeature("tree/ashen"),
            ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> DEAD_PINE_SAPLING = ruStandaloneSapling(
            "dead_pine_sapling", ModFeatures.ruTreeFeature("tree/dead_pine"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> GOLDEN_LARCH_SAPLING = ruStandaloneSapling(
            "golden_larch_sapling", ModFeatures.ruTreeFeature("tree/larch_golden"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> RED_MAPLE_SAPLING = ruStandaloneSapling(
            "red_maple_sapling", ModFeatures.ruTreeFeature("tree/red_maple"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> ORANGE_MAPLE_SAPLING = ruStandaloneSapling(
            "orange_maple_sapling", ModFeatures.ruTreeFeature("tree/orange_maple"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> SILVER_BIRCH_SAPLING = ruStandaloneSapling(
            "silver_birch_sapling", ModFeatures.ruTreeFeature("tree/silver_birch"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> BLUE_MAGNOLIA_SAPLING = ruStandaloneSapling(
            "blue_magnolia_sapling", ModFeatures.ruTreeFeature("tree/blue_magnolia"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> PINK_MAGNOLIA_SAPLING = ruStandaloneSapling(
            "pink_magnolia_sapling", ModFeatures.ruTreeFeature("tree/pink_magnolia"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> WHITE_MAGNOLIA_SAPLING = ruStandaloneSapling(
            "white_magnolia_sapling", ModFeatures.ruTreeFeature("tree/white_magnolia"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> LAVENDER_WISTERIA_SAPLING = ruStandaloneSapling(
            "lavender_wisteria_sapling", ModFeatures.ruTreeFeature("tree/wisteria_lavender"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> SALMON_WISTERIA_SAPLING = ruStandaloneSapling(
            "salmon_wisteria_sapling", ModFeatures.ruTreeFeature("tree/wisteria_salmon"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> SKY_WISTERIA_SAPLING = ruStandaloneSapling(
            "sky_wisteria_sapling", ModFeatures.ruTreeFeature("tree/wisteria_sky"), ModTags.Blocks.RU_SAPLING_PLANTABLE);

    // Potted variants, one per sapling above.
    public static final DeferredBlock<FlowerPotBlock> POTTED_MAPLE_SAPLING = BLOCKS.registerBlock("potted_maple_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, MAPLE_SAPLING, props),
            ModBlocks::pottedProps);
    /**
     * The empty pot is the vanilla flower pot, cast so it can be passed as the pot supplier. The
     * sapling is handed over as its deferred holder rather than as a resolved block.
     */
    public static final DeferredBlock<FlowerPotBlock> POTTED_PALM_SAPLING = BLOCKS.registerBlock("potted_palm_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, PALM_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_PINE_SAPLING = BLOCKS.registerBlock("potted_pine_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, PINE_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_REDWOOD_SAPLING = BLOCKS.registerBlock("potted_redwood_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, REDWOOD_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_SOCOTRA_SAPLING = BLOCKS.registerBlock("potted_socotra_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, SOCOTRA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_WILLOW_SAPLING = BLOCKS.registerBlock("potted_willow_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, WILLOW_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_WISTERIA_SAPLING = BLOCKS.registerBlock("potted_wisteria_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, WISTERIA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_APPLE_OAK_SAPLING = BLOCKS.registerBlock("potted_apple_oak_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, APPLE_OAK_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_FLOWERING_SAPLING = BLOCKS.registerBlock("potted_flowering_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, FLOWERING_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_ASHEN_SAPLING = BLOCKS.registerBlock("potted_ashen_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, ASHEN_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_DEAD_PINE_SAPLING = BLOCKS.registerBlock("potted_dead_pine_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, DEAD_PINE_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_GOLDEN_LARCH_SAPLING = BLOCKS.registerBlock("potted_golden_larch_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, GOLDEN_LARCH_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_RED_MAPLE_SAPLING = BLOCKS.registerBlock("potted_red_maple_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, RED_MAPLE_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_ORANGE_MAPLE_SAPLING = BLOCKS.registerBlock("potted_orange_maple_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, ORANGE_MAPLE_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_SILVER_BIRCH_SAPLING = BLOCKS.registerBlock("potted_silver_birch_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, SILVER_BIRCH_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_BLUE_MAGNOLIA_SAPLING = BLOCKS.registerBlock("potted_blue_magnolia_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, BLUE_MAGNOLIA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_PINK_MAGNOLIA_SAPLING = BLOCKS.registerBlock("potted_pink_magnolia_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, PINK_MAGNOLIA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_WHITE_MAGNOLIA_SAPLING = BLOCKS.registerBlock("potted_white_magnolia_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, WHITE_MAGNOLIA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_LAVENDER_WISTERIA_SAPLING = BLOCKS.registerBlock("potted_lavender_wisteria_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, LAVENDER_WISTERIA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_SALMON_WISTERIA_SAPLING = BLOCKS.registerBlock("potted_salmon_wisteria_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, SALMON_WISTERIA_SAPLING, props),
            ModBlocks::pottedProps);
    public static final DeferredBlock<FlowerPotBlock> POTTED_SKY_WISTERIA_SAPLING = BLOCKS.registerBlock("potted_sky_wisteria_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, SKY_WISTERIA_SAPLING, props),
            ModBlocks::pottedProps);

    public static final DeferredBlock<BackpackBlock> BACKPACK = registerBackpack("backpack");
    public static final DeferredBlock<BackpackBlock> MURDERERS_BACKPACK = registerBackpack("murderers_backpack");

    /**
     * Hardness 3.35 with a blast resistance of 3.6 million, so explosions leave it standing while
     * tools can still break it. noLootTable means breaking it looks up no drop table.
     */
    private static DeferredBlock<AirDropCrateBlock> registerCrate(String name) {
        return BLOCKS.registerBlock(name, AirDropCrateBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(3.35F, 3.6E06F).noLootTable()
                        .sound(SoundType.WOOD));
    }

    /**
     * Stone-like ground: hardness 3, resistance 9. requiresCorrectToolForDrops means mining it
     * without the right tool yields nothing.
     */
    private static DeferredBlock<Block> endTerrain(String id, MapColor color) {
        return BLOCKS.registerBlock(id, Block::new,
                () -> BlockBehaviour.Properties.of().mapColor(color)
                        .strength(3.0F, 9.0F).requiresCorrectToolForDrops()
                        .sound(SoundType.STONE));
    }

    /**
     * Walk-through, instantly broken foliage. The XZ offset shifts each plant sideways by an
     * amount derived from its block position, so rows do not line up.
     */
    private static DeferredBlock<Block> endPlant(String id) {
        return BLOCKS.registerBlock(id, EndPlantBlock::new, () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT).noCollision().instabreak().noOcclusion()
                .offsetType(BlockBehaviour.OffsetType.XZ).sound(SoundType.GRASS));
    }

    /** Applies the light level listed in WOOD_LIGHT for this id; ids without an entry stay unlit. */
    private static BlockBehaviour.Properties glow(String id, BlockBehaviour.Properties props) {
        // A missing id and an explicit 0 are treated alike: the properties come back unchanged.
        int light = WOOD_LIGHT.getOrDefault(id, 0);
        // The same level applies to every state of the block. For example, an id mapped to 7
        // always emits light 7.
        return light == 0 ? props : props.lightLevel(state -> light);
    }

    /** Fireproof woods are left as they are; the rest can be ignited by lava. */
    private static BlockBehaviour.Properties burnable(BlockBehaviour.Properties props, boolean fireproof) {
        return fireproof ? props : props.ignitedByLava();
    }

    /**
     * The one-argument overloads here and below default to burnable (fireproof = false).
     */
    private static DeferredBlock<Block> endLog(String id) {
        return endLog(id, false);
    }

    /**
     * RotatedPillarBlock gives the log an axis state. Single-argument strength sets hardness and
     * resistance both to 2. glow wraps burnable, so a light entry and the lava rule combine.
     */
    private static DeferredBlock<Block> endLog(String id, boolean fireproof) {
        return BLOCKS.registerBlock(id, RotatedPillarBlock::new,
                () -> glow(id, burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(2.0F).sound(SoundType.WOOD), fireproof)));
    }

    private static DeferredBlock<Block> endSlimLog(String id) {
        return endSlimLog(id, false);
    }

    /**
     * noOcclusion keeps neighbouring faces rendered next to this block.
     */
    private static DeferredBlock<Block> endSlimLog(String id, boolean fireproof) {
        return BLOCKS.registerBlock(id, SlimLogBlock::new,
                () -> glow(id, burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(2.0F).sound(SoundType.WOOD).noOcclusion(), fireproof)));
    }

    private static DeferredBlock<Block> endWoodCube(String id) {
        return endWoodCube(id, false);
    }

    /**
     * Full wood cube, such as planks or wood, with hardness 2 and resistance 3. It is lit through
     * WOOD_LIGHT like the logs.
     */
    private static DeferredBlock<Block> endWoodCube(String id, boolean fireproof) {
        return BLOCKS.registerBlock(id, Block::new,
                () -> glow(id, burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(2.0F, 3.0F).sound(SoundType.WOOD), fireproof)));
    }

    private static DeferredBlock<Block> endLeaves(String id) {
        return endLeaves(id, false);
    }

    /**
     * chance and particle go straight to RuLeavesBlock. pushReaction is set after burnable, so
     * pistons destroy these leaves whether or not they are fireproof. Entities inside neither
     * suffocate nor have their view darkened. Unlike logs, leaves skip glow, so WOOD_LIGHT entries
     * have no effect here.
     */
    private static DeferredBlock<Block> ruLeaves(String id, boolean fireproof, Supplier<ParticleOptions> particle,
            float chance) {
        return BLOCKS.registerBlock(id, props -> new RuLeavesBlock(chance, particle, props),
                () -> burnable(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                        .sound(SoundType.GRASS).noOcclusion()
                        .isValidSpawn((state, level, pos, type) -> _lambda$ruLeaves$2(state, level, pos, type))
                        .isSuffocating((state, level, pos) -> false)
                        .isViewBlocking((state, level, pos) -> false), fireproof)
                        .pushReaction(PushReaction.DESTROY));
    }

    /** Leaves without a falling particle. */
    private static DeferredBlock<Block> ruLeaves(String id, boolean fireproof) {
        return ruLeaves(id, fireproof, null, 0.0F);
    }

    /**
     * Same property set as ruLeaves, but built as EndLeavesBlock and with no particle or chance.
     */
    private static DeferredBlock<Block> endLeaves(String id, boolean fireproof) {
        return BLOCKS.registerBlock(id, EndLeavesBlock::new,
                () -> burnable(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                        .sound(SoundType.GRASS).noOcclusion()
                        .isValidSpawn((state, level, pos, type) -> _lambda$endLeaves$1(state, level, pos, type))
                        .isSuffocating((state, level, pos) -> false)
                        .isViewBlocking((state, level, pos) -> false), fireproof)
                        .pushReaction(PushReaction.DESTROY));
    }

    /**
     * Soft, see-through cap with slime sounds. It never blocks view or suffocates, and it has no
     * piston rule of its own.
     */
    private static DeferredBlock<Block> endTintedCap(String id) {
        return BLOCKS.registerBlock(id, TintedStepBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.4F)
                        .sound(SoundType.SLIME_BLOCK).noOcclusion().isViewBlocking((state, level, pos) -> false)
                        .isSuffocating((state, level, pos) -> false));
    }

    /**
     * Walk-through, instantly broken vine that pistons destroy. It is not passed through glow, so
     * WOOD_LIGHT does not light it.
     */
    private static DeferredBlock<Block> endHangingVine(String id) {
        return BLOCKS.registerBlock(id, HangingVineBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().noOcclusion()
                        .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    }

    /**
     * Same property set as the hanging vine, built as EndFurBlock.
     */
    private static DeferredBlock<Block> endFur(String id) {
        return BLOCKS.registerBlock(id, EndFurBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().noOcclusion()
                        .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    }

    /**
     * Shared base for wood part blocks. It takes explicit hardness and resistance and applies the
     * lava rule.
     */
    private static BlockBehaviour.Properties woodProps(float hardness, float resistance, boolean fireproof) {
        return burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(hardness, resistance)
                .sound(SoundType.WOOD), fireproof);
    }

    private static DeferredBlock<Block> endStairs(String id, String family) {
        return endStairs(id, family, false);
    }

    /**
     * Stairs, slabs and fences use hardness 2 and resistance 3. noOcclusion applies because these
     * shapes do not fill their cell.
     */
    private static BlockBehaviour.Properties partWoodProps(boolean fireproof) {
        return woodProps(2.0F, 3.0F, fireproof).noOcclusion();
    }

    /**
     * planksOf runs inside the factory, that is, when the stair is built during registration. The
     * "<family>_planks" block of the same family must therefore be registered before this stair,
     * because the stair is built from the planks' default state.
     */
    private static DeferredBlock<Block> endStairs(String id, String family, boolean fireproof) {
        return BLOCKS.registerBlock(id, props -> new StairBlock(planksOf(family).defaultBlockState(), props),
                () -> glow(id, partWoodProps(fireproof)));
    }

    /** Looks up the registered "<family>_planks" block of this mod. */
    private static Block planksOf(String family) {
        // Builds the id in this mod's namespace: family "ashen" looks up
        // "exfilcraft:ashen_planks". It reads the live block registry, not the DeferredBlock
        // fields.
        return BLOCKS.getRegistry().get()
                .getValue(Identifier.fromNamespaceAndPath("exfilcraft", family + "_planks"));
    }

    private static DeferredBlock<Block> endSlab(String id, String family) {
        return endSlab(id, family, false);
    }

    /**
     * Only id and fireproof shape the slab. It uses the shared part properties and any WOOD_LIGHT
     * entry for its own id.
     */
    private static DeferredBlock<Block> endSlab(String id, String family, boolean fireproof) {
        return BLOCKS.registerBlock(id, SlabBlock::new, () -> glow(id, partWoodProps(fireproof)));
    }

    private static DeferredBlock<Block> endFence(String id, String family) {
        return endFence(id, family, false);
    }

    /**
     * Built like the slab: the shared part properties plus any WOOD_LIGHT entry for this id.
     */
    private static DeferredBlock<Block> endFence(String id, String family, boolean fireproof) {
        return BLOCKS.registerBlock(id, FenceBlock::new, () -> glow(id, partWoodProps(fireproof)));
    }
}
