package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.block.BarrelCactusBlock;
import com.renrito.exfilcraft.block.BeardBlock;
import com.renrito.exfilcraft.block.BioshroomBlock;
import com.renrito.exfilcraft.block.CattailBlock;
import com.renrito.exfilcraft.block.DorcelPlantBlock;
import com.renrito.exfilcraft.block.DuckweedBlock;
import com.renrito.exfilcraft.block.EndSaplingBlock;
import com.renrito.exfilcraft.block.FloweringLilyPadBlock;
import com.renrito.exfilcraft.block.GiantLilyPadBlock;
import com.renrito.exfilcraft.block.GlowingBioshroomBlock;
import com.renrito.exfilcraft.block.HangingVinesBlock;
import com.renrito.exfilcraft.block.JoshuaLeavesBlock;
import com.renrito.exfilcraft.block.NetherFlowerBedBlock;
import com.renrito.exfilcraft.block.RockPileBlock;
import com.renrito.exfilcraft.block.RuDirtBlock;
import com.renrito.exfilcraft.block.RuGrassBlock;
import com.renrito.exfilcraft.block.RuGrowingPlantBodyBlock;
import com.renrito.exfilcraft.block.RuGrowingPlantHeadBlock;
import com.renrito.exfilcraft.block.RuPlantBlock;
import com.renrito.exfilcraft.block.RuSaplingBlock;
import com.renrito.exfilcraft.block.SaguaroCactusBlock;
import com.renrito.exfilcraft.block.TallBioshroomBlock;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.LeafLitterBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.SnowyBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every block of the mod and offers lookups by wood type and crate tier. Property
 * Suppliers are read only when the register creates each block, not when the class loads.
 */
public final class ModBlocks {
    /**
     * Static fields initialise in textual order, so this register must stay above every field that
     * registers a block. The "exfilcraft" namespace must match the one used in byId.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("exfilcraft");

    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_1 = registerCrate("air_drop_crate_1");
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_2 = registerCrate("air_drop_crate_2");
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_3 = registerCrate("air_drop_crate_3");

    // ── End wood-type blocks ─────────────────────────────────────────────────

    private static DeferredBlock<Block> endFenceGate(String name, String woodType) {
        return endFenceGate(name, woodType, false);
    }

    private static DeferredBlock<Block> endFenceGate(String name, String woodType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new FenceGateBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, partWoodProps(fireproof)));
    }

    /**
     * Overload that defaults to a burnable door. The same false default applies to the other
     * two-argument wood helpers below.
     */
    private static DeferredBlock<Block> endDoor(String name, String setType) {
        return endDoor(name, setType, false);
    }

    private static DeferredBlock<Block> endDoor(String name, String setType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new DoorBlock(ModWoodTypes.setType(setType), p),
                () -> glow(name, woodProps(3.0F, 3.0F, fireproof)
                        .noOcclusion().pushReaction(PushReaction.DESTROY)));
    }

    private static DeferredBlock<Block> endTrapdoor(String name, String setType) {
        return endTrapdoor(name, setType, false);
    }

    private static DeferredBlock<Block> endTrapdoor(String name, String setType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new TrapDoorBlock(ModWoodTypes.setType(setType), p),
                () -> glow(name, woodProps(3.0F, 3.0F, fireproof).noOcclusion()
                        .isValidSpawn((s, g, pos, t) -> false)));
    }

    private static DeferredBlock<Block> endButton(String name, String setType) {
        return BLOCKS.registerBlock(name,
                p -> new ButtonBlock(ModWoodTypes.setType(setType), 30, p),
                () -> glow(name, BlockBehaviour.Properties.of()
                        .noCollision().strength(0.5F)
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.WOOD)));
    }

    private static DeferredBlock<Block> endPressurePlate(String name, String setType) {
        return endPressurePlate(name, setType, false);
    }

    private static DeferredBlock<Block> endPressurePlate(String name, String setType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new PressurePlateBlock(ModWoodTypes.setType(setType), p),
                () -> glow(name, woodProps(0.5F, 0.5F, fireproof).noCollision()
                        .pushReaction(PushReaction.DESTROY)));
    }

    /**
     * The tree for the sapling is looked up by wood type when the block is constructed.
     */
    private static DeferredBlock<Block> endSapling(String name, String woodType) {
        return BLOCKS.registerBlock(name,
                p -> new EndSaplingBlock(p,
                        ModFeatures.treeFor(woodType)),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .sound(SoundType.GRASS)
                        .pushReaction(PushReaction.DESTROY));
    }

    /** Wood families whose saplings use the nether plantable tag. */
    private static final Set<String> RU_NETHER_FAMILIES = Set.of("brimwood", "cobalt");

    /** Sapling for a wood family, plantable on the nether or the regular RU sapling ground tag. */
    private static DeferredBlock<Block> ruSapling(String name, String woodType) {
        // Family names must match exactly: only "brimwood" and "cobalt" get the nether plantable
        // tag, and every other name, including unknown ones, gets the regular tag. The set is read
        // when this method is called, so a static field that calls ruSapling must be declared
        // after RU_NETHER_FAMILIES, or the set is still null.
        return ruStandaloneSapling(name,
                ModFeatures.ruSaplingFeature(woodType),
                RU_NETHER_FAMILIES.contains(woodType)
                        ? ModTags.Blocks.RU_NETHER_SAPLING_PLANTABLE
                        : ModTags.Blocks.RU_SAPLING_PLANTABLE);
    }

    /** Sapling that grows the given tree and can be planted on blocks in the given tag. */
    private static DeferredBlock<Block> ruStandaloneSapling(String name,
                                                            ResourceKey<ConfiguredFeature<?, ?>> tree,
                                                            TagKey<Block> plantableOn) {
        return BLOCKS.registerBlock(name,
                p -> new RuSaplingBlock(p, tree, plantableOn),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .sound(SoundType.GRASS)
                        .pushReaction(PushReaction.DESTROY));
    }

    /**
     * Shared by all four sign shapes, so a change here affects standing, wall and hanging signs
     * alike. Whether the sign burns depends on the fireproof flag.
     */
    private static BlockBehaviour.Properties signProps(boolean fireproof) {
        return burnable(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).noCollision()
                .strength(1.0F).sound(SoundType.WOOD), fireproof);
    }

    private static DeferredBlock<Block> endSign(String name, String woodType) {
        return endSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endSign(String name, String woodType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new StandingSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)));
    }

    private static DeferredBlock<Block> endWallSign(String name, String woodType) {
        return endWallSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endWallSign(String name, String woodType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new WallSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)).noLootTable());
    }

    private static DeferredBlock<Block> endHangingSign(String name, String woodType) {
        return endHangingSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endHangingSign(String name, String woodType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new CeilingHangingSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)));
    }

    private static DeferredBlock<Block> endWallHangingSign(String name, String woodType) {
        return endWallHangingSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endWallHangingSign(String name, String woodType, boolean fireproof) {
        return BLOCKS.registerBlock(name,
                p -> new WallHangingSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)).noLootTable());
    }

    /** Looks up a block of this mod's registry by its path. */
    private static Block byId(String id) {
        // Resolves through the registry, so it only finds blocks after registration has run. The
        // path must be the exact registered name, with no namespace.
        return BLOCKS.getRegistry().get().getValue(
                Identifier.fromNamespaceAndPath("exfilcraft", id));
    }

    // ── End wood-type block accessors ────────────────────────────────────────

    public static Block signOf(String woodType) {
        // The block name is the wood type plus a suffix, e.g. "cobalt" gives "cobalt_sign". A sign
        // must have been registered under that exact name.
        return byId(woodType + "_sign");
    }

    public static Block wallSignOf(String woodType) {
        return byId(woodType + "_wall_sign");
    }

    public static Block hangingSignOf(String woodType) {
        return byId(woodType + "_hanging_sign");
    }

    public static Block wallHangingSignOf(String woodType) {
        return byId(woodType + "_wall_hanging_sign");
    }

    /**
     * Maps a zero-based tier to its crate: 1 gives crate 2, 2 gives crate 3, and every other
     * value, including negatives and anything above 2, falls back to crate 1. This is the inverse
     * of crateTierOf for 0 to 2.
     */
    public static AirDropCrateBlock crateBlock(int tierIndex) {
        return switch (tierIndex) {
            case 1 -> AIR_DROP_CRATE_2.get();
            case 2 -> AIR_DROP_CRATE_3.get();
            default -> AIR_DROP_CRATE_1.get();
        };
    }

    /**
     * Returns the zero-based tier of a crate block (crate 1 gives 0, crate 3 gives 2), or -1 for
     * any block that is not one of the three crates. Identity comparison works because each
     * registered block is a single instance. Like crateBlock, this needs registration to have
     * finished before it is called.
     */
    public static int crateTierOf(Block block) {
        if (block == AIR_DROP_CRATE_1.get()) return 0;
        if (block == AIR_DROP_CRATE_2.get()) return 1;
        if (block == AIR_DROP_CRATE_3.get()) return 2;
        return -1;
    }

    // ── RU plants ────────────────────────────────────────────────────────────
    // Property helpers and registrars for the RU plant blocks.

    private static BlockBehaviour.Properties ruPlantBase() {
        // Base for most small RU plants. They have no collision, break instantly, are destroyed by
        // pistons, can be ignited by lava, and get a random horizontal offset per position.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .noCollision()
                .instabreak()
                .noOcclusion()
                .pushReaction(PushReaction.DESTROY)
                .ignitedByLava()
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .sound(SoundType.GRASS);
    }

    /**
     * Only a positive level sets a light function, and it returns the same level for every state.
     * Zero or a negative level leaves the properties unchanged, so the block emits no light.
     */
    private static BlockBehaviour.Properties ruLit(BlockBehaviour.Properties props, int light) {
        return light > 0 ? props.lightLevel(s -> light) : props;
    }

    /** Dorcel plant: wither stew effect, slows entities moving through it. */
    private static DeferredBlock<Block> ruDorcel(String name) {
        // Stew from this plant gives Wither for 20 seconds. The speed factor of 0.5 halves
        // movement speed for anything inside the plant. The plant is placed only on blocks in the
        // infernal-plant support tag.
        return BLOCKS.registerBlock(name,
                p -> new DorcelPlantBlock(net.minecraft.world.effect.MobEffects.WITHER, 20.0F, p,
                        ModTags.Blocks.SUPPORTS_INFERNAL_PLANT),
                () -> ruPlantBase().speedFactor(0.5F).sound(SoundType.NETHER_SPROUTS));
    }

    /** Small RU flower with a suspicious-stew effect. */
    private static DeferredBlock<Block> ruFlower(String name,
                                                 net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> stew,
                                                 float seconds,
                                                 int light) {
        return BLOCKS.registerBlock(name,
                p -> new FlowerBlock(stew, seconds, p),
                () -> ruLit(ruPlantBase(), light));
    }

    /** Plant that can be placed on blocks in the given tag. */
    private static DeferredBlock<Block> ruPlant(String name, TagKey<Block> plantableOn, int light) {
        // Replaceable, so placing another block here overwrites the plant, as with grass.
        return BLOCKS.registerBlock(name,
                p -> new RuPlantBlock(p, plantableOn),
                () -> ruLit(ruPlantBase().replaceable(), light));
    }

    /** Two-block RU plant. */
    private static DeferredBlock<Block> ruTallPlant(String name, int light) {
        return BLOCKS.registerBlock(name,
                DoublePlantBlock::new,
                () -> ruLit(ruPlantBase(), light));
    }

    /**
     * Two-block shrub. Same DoublePlantBlock mechanics as ruTallPlant but
     * WITHOUT {@code offsetType(XZ)}.
     */
    private static DeferredBlock<Block> ruShrub(String name) {
        // Unlike ruTallPlant, this has no random offset, so the two halves sit centred on the
        // block grid. It also takes no light level.
        return BLOCKS.registerBlock(name,
                DoublePlantBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .sound(SoundType.GRASS));
    }

    /** Cattail reed. */
    private static DeferredBlock<Block> ruCattail(String name) {
        return BLOCKS.registerBlock(name,
                CattailBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.WET_GRASS));
    }

    /** Hanging vine. */
    private static DeferredBlock<Block> ruVines(String name) {
        return BLOCKS.registerBlock(name,
                HangingVinesBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .sound(SoundType.VINE));
    }

    /** Growing hanging-vine head (randomTicks) that grows downward. */
    private static DeferredBlock<Block> ruGrowingHead(String name,
                                                      java.util.function.Supplier<Block> body,
                                                      int light) {
        // Head and body take each other through Suppliers so that either can be registered first.
        // Each pair is resolved only when the Supplier is called. The column shape spans the full
        // block width and height.
        return BLOCKS.registerBlock(name,
                p -> new RuGrowingPlantHeadBlock(p, net.minecraft.core.Direction.DOWN,
                        Block.column(16.0, 0.0, 16.0), body, 3),
                () -> ruLit(ruVineBase().randomTicks(), light));
    }

    /** Hanging-vine body belonging to a growing head. */
    private static DeferredBlock<Block> ruGrowingBody(String name,
                                                      java.util.function.Supplier<Block> head,
                                                      int light) {
        // The body has no random ticks. Only the head's properties enable them, so growth starts
        // at the head.
        return BLOCKS.registerBlock(name,
                p -> new RuGrowingPlantBodyBlock(p, net.minecraft.core.Direction.DOWN,
                        Block.column(16.0, 0.0, 16.0), head),
                () -> ruLit(ruVineBase(), light));
    }

    private static BlockBehaviour.Properties ruVineBase() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_CYAN)
                .noCollision()
                .instabreak()
                .noOcclusion()
                .pushReaction(PushReaction.DESTROY)
                .sound(SoundType.WEEPING_VINES);
    }

    /** Saguaro cactus. */
    private static DeferredBlock<Block> ruSaguaro(String name) {
        // The saguaro keeps its collision and needs real mining effort (strength 2), unlike the
        // instabreak plants.
        return BLOCKS.registerBlock(name,
                SaguaroCactusBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_LIGHT_GREEN)
                        .strength(2.0F)
                        .noOcclusion()
                        .sound(SoundType.WOOL));
    }

    /** Barrel cactus. */
    private static DeferredBlock<Block> ruBarrelCactus(String name) {
        return BLOCKS.registerBlock(name,
                BarrelCactusBlock::new,
                () -> ruPlantBase()
                        .offsetType(BlockBehaviour.OffsetType.XZ));
    }

    /** Beard plant. */
    private static DeferredBlock<Block> ruBeard(String name) {
        return BLOCKS.registerBlock(name,
                BeardBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .sound(SoundType.GRASS));
    }

    /** Joshua tree leaves. */
    private static DeferredBlock<Block> ruJoshuaLeaves(String name) {
        // The leaves keep their collision and take a short dig (strength 0.2) rather than breaking
        // instantly.
        return BLOCKS.registerBlock(name,
                JoshuaLeavesBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .strength(0.2F)
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .sound(SoundType.GRASS));
    }

    /** Loose leaf cover. */
    private static DeferredBlock<Block> ruLitter(String name) {
        return BLOCKS.registerBlock(name,
                LeafLitterBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .replaceable()
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .sound(SoundType.GRASS));
    }

    /** Flower bed with vanilla FlowerBedBlock mechanics. */
    private static DeferredBlock<Block> ruFlowerBed(String name) {
        return BLOCKS.registerBlock(name,
                FlowerBedBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .sound(SoundType.PINK_PETALS));
    }

    /** Emissive nether flower bed; light grows with the flower amount. */
    private static DeferredBlock<Block> ruNetherFlowerBed(String name) {
        return BLOCKS.registerBlock(name,
                NetherFlowerBedBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.SHROOMLIGHT)
                        .emissiveRendering(s -> true)
                        .lightLevel(s -> 3 * (1 + s.getValue(net.minecraft.world.level.block.FlowerBedBlock.AMOUNT))));
    }

    /** Flowering lily pad. */
    private static DeferredBlock<Block> ruFloweringLilyPad(String name) {
        // The lily pads set no noCollision, so the block keeps whatever collision shape its class
        // defines.
        return BLOCKS.registerBlock(name,
                FloweringLilyPadBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.LILY_PAD));
    }

    /** Giant lily pad. */
    private static DeferredBlock<Block> ruGiantLilyPad(String name) {
        return BLOCKS.registerBlock(name,
                GiantLilyPadBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .isRedstoneConductor((s, g, p) -> false)
                        .sound(SoundType.LILY_PAD));
    }

    /** Emissive glowing bioshroom cube with a spore colour and chance. */
    private static DeferredBlock<Block> ruGlowCube(String name, MapColor color, SoundType sound,
                                                   float strength, float explosionRes, int light,
                                                   int sporeDust, float chance) {
        // The spore value and chance are passed straight to the block. Light is applied only when
        // the level is positive, as in ruLit.
        return BLOCKS.registerBlock(name,
                p -> new GlowingBioshroomBlock(sporeDust, chance, p),
                () -> ruLit(BlockBehaviour.Properties.of()
                                .mapColor(color).strength(strength, explosionRes)
                                .sound(sound).emissiveRendering(s -> true),
                        light));
    }

    /** Bioshroom plant. */
    private static DeferredBlock<Block> ruBioshroom(String name, int sporeDust, int light) {
        return BLOCKS.registerBlock(name,
                p -> new BioshroomBlock(sporeDust, p),
                () -> ruLit(ruPlantBase().replaceable(), light));
    }

    /** Tall bioshroom. */
    private static DeferredBlock<Block> ruTallBioshroom(String name, int sporeDust, int light) {
        return BLOCKS.registerBlock(name,
                p -> new TallBioshroomBlock(sporeDust, p),
                () -> ruLit(ruPlantBase(), light));
    }

    /** Rock pile; optionally requires the correct tool for drops. */
    private static DeferredBlock<Block> ruRockPile(String name, MapColor color, SoundType sound,
                                                   float strength, float explosionRes,
                                                   boolean needsPick) {
        // Strength and explosion resistance are set separately, so a pile can be quick to mine yet
        // resist blasts.
        return BLOCKS.registerBlock(name,
                RockPileBlock::new,
                () -> {
                    BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
                            .mapColor(color).strength(strength, explosionRes)
                            .sound(sound).noOcclusion();
                    // With needsPick set, the pile drops nothing unless it is mined with the
                    // correct tool. Without it, any tool gets the drops.
                    return needsPick ? p.requiresCorrectToolForDrops() : p;
                });
    }

    /** Multiface plant cover (glow-lichen mechanics). */
    private static DeferredBlock<Block> ruMultiface(String name, int light) {
        // The block uses vanilla glow-lichen mechanics. Being replaceable lets other blocks be
        // placed over it.
        return BLOCKS.registerBlock(name,
                GlowLichenBlock::new,
                () -> ruLit(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .replaceable()
                        .noCollision()
                        .strength(0.2F)
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.GLOW_LICHEN), light));
    }

    /** Floating duckweed. */
    private static DeferredBlock<Block> ruDuckweed(String name) {
        return BLOCKS.registerBlock(name,
                DuckweedBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .ignitedByLava()
                        .isRedstoneConductor((s, g, p) -> false)
                        .sound(SoundType.CORAL_BLOCK));
    }

    /** Seagrass. */
    private static DeferredBlock<Block> ruSeagrass(String name, int light) {
        // The block uses vanilla seagrass mechanics. The water map colour makes it show as water
        // on maps.
        return BLOCKS.registerBlock(name,
                SeagrassBlock::new,
                () -> ruLit(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.WATER)
                        .replaceable()
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.WET_GRASS), light));
    }

    // ── RU terrain ───────────────────────────────────────────────────────────

    /** Grass block over the given soil block. */
    private static DeferredBlock<Block> ruGrassBlock(String name,
                                                     java.util.function.Supplier<Block> dirt,
                                                     SoundType sound) {
        // The soil Supplier is passed unresolved, so the dirt block may be registered after this
        // grass block. The block has random ticks enabled.
        return BLOCKS.registerBlock(name,
                p -> new RuGrassBlock(p, dirt, null, null),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.GRASS)
                        .randomTicks()
                        .strength(0.6F)
                        .sound(sound));
    }

    /** Dirt block. */
    private static DeferredBlock<Block> ruDirt(String name,
                                               MapColor color,
                                               SoundType sound,
                                               float strength) {
        // The soil block takes null for its second constructor argument.
        return BLOCKS.registerBlock(name,
                p -> new RuDirtBlock(p, null),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(strength)
                        .sound(sound));
    }

    /** Snowy dirt-like block. */
    private static DeferredBlock<Block> ruSnowyDirt(String name, MapColor color) {
        // Vanilla SnowyBlock mechanics, with a fixed strength of 0.5.
        return BLOCKS.registerBlock(name,
                SnowyBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(0.5F)
                        .sound(SoundType.GRAVEL));
    }

}
