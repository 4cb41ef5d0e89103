package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.block.AppleLeavesBlock;
import com.renrito.exfilcraft.block.AshVentBlock;
import com.renrito.exfilcraft.block.BackpackBlock;
import com.renrito.exfilcraft.block.BrimsproutBlock;
import com.renrito.exfilcraft.block.CaveFlowerBlock;
import com.renrito.exfilcraft.block.CaveMossBlock;
import com.renrito.exfilcraft.block.CavePlantBlock;
import com.renrito.exfilcraft.block.DuskTrapBlock;
import com.renrito.exfilcraft.block.DuskmelonBlock;
import com.renrito.exfilcraft.block.HangingPrismariteBlock;
import com.renrito.exfilcraft.block.NetherPlantBlock;
import com.renrito.exfilcraft.block.PrismariteDoubleBlock;
import com.renrito.exfilcraft.block.RuNyliumBlock;
import com.renrito.exfilcraft.block.SalmonberryBushBlock;
import com.renrito.exfilcraft.block.SpeleothemBlock;
import com.renrito.exfilcraft.block.TallHyacinthStockBlock;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder for every block. Touching BLOCKS initializes all the static fields, which queues
 * their registrations. That must happen before the register is attached to the mod event bus.
 */
public final class ModBlocks {

    /**
     * The "exfilcraft" namespace here has to match the one that ruBlockById and wirePottedSaplings
     * build identifiers with. If they differ, those lookups name blocks this register never
     * created.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("exfilcraft");

    // ----- Saplings -----
    public static final DeferredBlock<FlowerPotBlock> POTTED_PALM_SAPLING = BLOCKS.registerBlock(
            "potted_palm_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, ModBlocks.PALM_SAPLING, props),
            ModBlocks::pottedProps);

    public static final DeferredBlock<FlowerPotBlock> POTTED_PINE_SAPLING = BLOCKS.registerBlock(
            "potted_pine_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, ModBlocks.PINE_SAPLING, props),
            ModBlocks::pottedProps);

    private static DeferredBlock<Block> ruNylium(
            final String id, final MapColor color) {
        // The (Block) cast widens the factory's result so it fits DeferredBlock<Block>. The other
        // helpers cast for the same reason.
        return BLOCKS.registerBlock(id,
                p -> (Block)
                        new RuNyliumBlock(p, null),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .randomTicks()
                        .requiresCorrectToolForDrops()
                        .strength(0.4F)
                        .sound(SoundType.NYLIUM));
    }

    private static DeferredBlock<Block> ruCaveMoss(
            final String id, final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean prismoss) {
        // The flag picks which of the two CaveMossBlock factories builds the block. Both variants
        // share the same properties.
        return BLOCKS.registerBlock(id,
                p -> prismoss
                        ? CaveMossBlock.prismoss(p)
                        : CaveMossBlock.viridescent(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(hardness, blastRes)
                        .requiresCorrectToolForDrops()
                        .sound(sound));
    }

    private static DeferredBlock<Block> ruCavePlant(
            final String id,
            final double height,
            final float sparkle,
            final boolean replaceable,
            final SoundType sound,
            final int light) {
        return BLOCKS.registerBlock(id,
                p -> new CavePlantBlock(height, sparkle, p),
                () -> {
                    // The properties are rebuilt on every supplier call, so the optional flags
                    // below never leak between blocks.
                    BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                            .mapColor(MapColor.PLANT)
                            .noCollision()
                            .instabreak()
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY)
                            .offsetType(BlockBehaviour.OffsetType.XZ)
                            .sound(sound);
                    // Replaceable lets a placed block or fluid overwrite the plant, as with grass.
                    if (replaceable) props = props.replaceable();
                    // Emissive rendering is turned on only for lit plants. A light of 0 leaves the
                    // plant shaded normally. The light level itself is applied by ruLit after
                    // every other flag is set.
                    if (light > 0) props = props.emissiveRendering(s -> true);
                    return ruLit(props, light);
                });
    }

    private static DeferredBlock<Block> ruCaveFlower(
            final String id,
            final Holder<MobEffect> effect,
            final float duration) {
        return BLOCKS.registerBlock(id,
                p -> new CaveFlowerBlock(effect, duration, p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .offsetType(BlockBehaviour.OffsetType.XZ)
                        .sound(SoundType.GRASS));
    }

    private static DeferredBlock<Block> ruPrismariteDouble(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> new PrismariteDoubleBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_LIGHT_BLUE)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .offsetType(BlockBehaviour.OffsetType.XYZ)
                        .emissiveRendering(s -> true)
                        .lightLevel(s -> 10)
                        .sound(SoundType.AMETHYST));
    }

    private static DeferredBlock<Block> ruHangingPrismarite(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> new HangingPrismariteBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_LIGHT_BLUE)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .dynamicShape()
                        .offsetType(BlockBehaviour.OffsetType.XZ)
                        .emissiveRendering(s -> true)
                        .lightLevel(s -> 10)
                        .sound(SoundType.AMETHYST));
    }

    // Renders like a small amethyst cluster.
    private static DeferredBlock<Block> iceCrystal(
            final String id, final float height, final int light) {
        return BLOCKS.registerBlock(id,
                p -> new AmethystClusterBlock(height, 10.0f, p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_LIGHT_BLUE)
                        .forceSolidOn()
                        .noOcclusion()
                        .strength(1.5f)
                        .lightLevel(s -> light)
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.AMETHYST_CLUSTER));
    }

    private static DeferredBlock<Block> ruNetherPlant(
            final String id, final int light) {
        return BLOCKS.registerBlock(id,
                p -> new NetherPlantBlock(p),
                () -> ruLit(BlockBehaviour.Properties.of()
                                .mapColor(MapColor.COLOR_BLUE)
                                .replaceable()
                                .noCollision()
                                .instabreak()
                                .noOcclusion()
                                .pushReaction(PushReaction.DESTROY)
                                .offsetType(BlockBehaviour.OffsetType.XZ)
                                .sound(SoundType.NETHER_SPROUTS),
                        light));
    }

    private static DeferredBlock<Block> ruBrimsprout(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> new BrimsproutBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_RED)
                        .replaceable()
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .offsetType(BlockBehaviour.OffsetType.XZ)
                        .sound(SoundType.SCULK));
    }

    private static DeferredBlock<Block> ruFalling(
            final String id, final int color) {
        return BLOCKS.registerBlock(id,
                p -> new ColoredFallingBlock(new ColorRGBA(color), p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_GRAY)
                        .strength(0.5F)
                        .sound(SoundType.GRAVEL));
    }

    private static DeferredBlock<Block> ruCube(
            final String id, final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        return BLOCKS.registerBlock(id,
                p -> new Block(p),
                () -> {
                    BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                            .mapColor(color)
                            .strength(hardness, blastRes)
                            .sound(sound);
                    // Without this flag the block drops itself no matter which tool breaks it.
                    if (needsTool) {
                        props = props.requiresCorrectToolForDrops();
                    }
                    return props;
                });
    }

    private static DeferredBlock<Block> ruPillar(
            final String id, final MapColor color, final SoundType sound,
            final float strength) {
        return BLOCKS.registerBlock(id,
                p -> new RotatedPillarBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(strength)
                        .sound(sound));
    }

    /**
     * Shared by the stone pillar, stairs and slab, so one stone family gets matching hardness,
     * sound and tool rule. BASEDRUM is what a note block plays when one of these sits under it.
     * ruCube does not set it.
     */
    private static BlockBehaviour.Properties stoneProps(
            final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .mapColor(color)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(hardness, blastRes)
                .sound(sound);
        if (needsTool) {
            props = props.requiresCorrectToolForDrops();
        }
        return props;
    }

    private static DeferredBlock<Block> ruStonePillar(
            final String id, final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        return BLOCKS.registerBlock(id,
                p -> new RotatedPillarBlock(p),
                () -> stoneProps(color, sound, hardness, blastRes, needsTool));
    }

    private static DeferredBlock<Block> ruStoneStairs(
            final String id, final String baseCubeId, final MapColor color,
            final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        // The base cube is looked up inside the factory, so it is resolved when the stair is
        // constructed. The cube's registerBlock call must therefore come before this stair's, or
        // the lookup runs before the cube exists.
        return BLOCKS.registerBlock(id,
                p -> new StairBlock(
                        ruBlockById(baseCubeId).defaultBlockState(), p),
                () -> stoneProps(color, sound, hardness, blastRes, needsTool));
    }

    private static DeferredBlock<Block> ruStoneSlab(
            final String id, final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        return BLOCKS.registerBlock(id,
                p -> new SlabBlock(p),
                () -> stoneProps(color, sound, hardness, blastRes, needsTool));
    }

    private static DeferredBlock<Block> ruAppleLeaves(
            final String id,
            final Supplier<ParticleOptions> particle,
            final float dropChance) {
        return BLOCKS.registerBlock(id,
                p -> new AppleLeavesBlock(dropChance, particle, p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .strength(0.2f)
                        .randomTicks()
                        .sound(SoundType.GRASS)
                        .noOcclusion()
                        .ignitedByLava()
                        .isValidSpawn((s, l, pos, type) -> false)
                        .isSuffocating((s, l, pos) -> false)
                        .isViewBlocking((s, l, pos) -> false)
                        .pushReaction(PushReaction.DESTROY));
    }

    /**
     * Only searches the exfilcraft namespace. The path must be the bare registry name, with no
     * namespace prefix.
     */
    private static Block ruBlockById(final String path) {
        return BLOCKS.getRegistry().get().getValue(
                Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

    private static DeferredBlock<Block> ruDuskmelon(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> (Block)
                        new DuskmelonBlock(
                                p, () -> ModItems.DUSKMELON_SLICE.get()),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_PURPLE)
                        .randomTicks()
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.AZALEA));
    }

    private static DeferredBlock<Block> ruDusktrap(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> (Block)
                        new DuskTrapBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_CYAN)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.TWISTING_VINES));
    }

    private static DeferredBlock<Block> ruVent(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> (Block)
                        new AshVentBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_BLACK)
                        .randomTicks()
                        .strength(1.6F)
                        .sound(SoundType.BASALT));
    }

    private static DeferredBlock<Block> ruStock(
            final String id, final int light) {
        return BLOCKS.registerBlock(id,
                p -> new TallHyacinthStockBlock(p),
                () -> ruLit(BlockBehaviour.Properties.of()
                                .mapColor(MapColor.PLANT)
                                .noCollision()
                                .instabreak()
                                .noOcclusion()
                                .pushReaction(PushReaction.DESTROY)
                                .sound(SoundType.WET_GRASS),
                        light));
    }

    private static DeferredBlock<Block> ruIcicle(
            final String id) {
        return BLOCKS.registerBlock(id,
                p -> new SpeleothemBlock(Blocks.PACKED_ICE.defaultBlockState(), p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_LIGHT_BLUE)
                        .strength(1.0f, 0.6f)
                        .noOcclusion()
                        .dynamicShape()
                        .offsetType(BlockBehaviour.OffsetType.XZ)
                        .sound(SoundType.GLASS));
    }

    private static DeferredBlock<Block> ruBerryBush(
            final String id, final Supplier<Item> fruit) {
        return BLOCKS.registerBlock(id,
                p -> (Block)
                        new SalmonberryBushBlock(p, fruit),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .randomTicks()
                        .noCollision()
                        .noOcclusion()
                        .pushReaction(PushReaction.BLOCK)
                        .ignitedByLava()
                        .sound(SoundType.SWEET_BERRY_BUSH));
    }

    /**
     * A factory is needed because registerBlock takes a supplier. Each potted block gets its own
     * Properties instance.
     */
    private static BlockBehaviour.Properties pottedProps() {
        return BlockBehaviour.Properties.of()
                .instabreak()
                .noOcclusion()
                .pushReaction(PushReaction.DESTROY);
    }

    /** Wires modded saplings into the vanilla flower pot. */
    public static void wirePottedSaplings() {
        FlowerPotBlock pot = (FlowerPotBlock) Blocks.FLOWER_POT;
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "dragon_tree_sapling"), POTTED_DRAGON_TREE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "helix_tree_sapling"), POTTED_HELIX_TREE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "lacugrove_sapling"), POTTED_LACUGROVE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "pythadendron_sapling"), POTTED_PYTHADENDRON_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "lucernia_sapling"), POTTED_LUCERNIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "tenanea_sapling"), POTTED_TENANEA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "umbrella_tree_sapling"), POTTED_UMBRELLA_TREE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "mossy_glowshroom_sapling"), POTTED_MOSSY_GLOWSHROOM_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "baobab_sapling"), POTTED_BAOBAB_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "blackwood_sapling"), POTTED_BLACKWOOD_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "brimwood_sapling"), POTTED_BRIMWOOD_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "cobalt_sapling"), POTTED_COBALT_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "cypress_sapling"), POTTED_CYPRESS_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "dead_sapling"), POTTED_DEAD_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "eucalyptus_sapling"), POTTED_EUCALYPTUS_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "joshua_sapling"), POTTED_JOSHUA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "kapok_sapling"), POTTED_KAPOK_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "larch_sapling"), POTTED_LARCH_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "magnolia_sapling"), POTTED_MAGNOLIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "maple_sapling"), POTTED_MAPLE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "palm_sapling"), POTTED_PALM_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "pine_sapling"), POTTED_PINE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "redwood_sapling"), POTTED_REDWOOD_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "socotra_sapling"), POTTED_SOCOTRA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "willow_sapling"), POTTED_WILLOW_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "wisteria_sapling"), POTTED_WISTERIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "apple_oak_sapling"), POTTED_APPLE_OAK_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "flowering_sapling"), POTTED_FLOWERING_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "ashen_sapling"), POTTED_ASHEN_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "dead_pine_sapling"), POTTED_DEAD_PINE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "golden_larch_sapling"), POTTED_GOLDEN_LARCH_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "red_maple_sapling"), POTTED_RED_MAPLE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "orange_maple_sapling"), POTTED_ORANGE_MAPLE_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "silver_birch_sapling"), POTTED_SILVER_BIRCH_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "blue_magnolia_sapling"), POTTED_BLUE_MAGNOLIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "pink_magnolia_sapling"), POTTED_PINK_MAGNOLIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "white_magnolia_sapling"), POTTED_WHITE_MAGNOLIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "lavender_wisteria_sapling"), POTTED_LAVENDER_WISTERIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "salmon_wisteria_sapling"), POTTED_SALMON_WISTERIA_SAPLING);
        pot.addPlant(Identifier.fromNamespaceAndPath(
                "exfilcraft", "sky_wisteria_sapling"), POTTED_SKY_WISTERIA_SAPLING);
    }

    // ----- Backpacks -----
    private static DeferredBlock<BackpackBlock> registerBackpack(final String name) {
        return BLOCKS.registerBlock(
                name,
                BackpackBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_BROWN)
                        .strength(2.5f)
                        .sound(SoundType.WOOL)
                        .noOcclusion());
    }
}
