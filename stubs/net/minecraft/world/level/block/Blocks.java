// Stand-in for Minecraft's class Blocks: the vanilla blocks the mod names, registered under "minecraft:".
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    private Blocks() {
    }

    private static BlockBehaviour.Properties solid() {
        return BlockBehaviour.Properties.of().strength(1.5F, 6.0F);
    }

    private static BlockBehaviour.Properties plant() {
        return BlockBehaviour.Properties.of().noCollision().instabreak().replaceable().pushReaction(PushReaction.DESTROY);
    }

    private static BlockBehaviour.Properties air() {
        return BlockBehaviour.Properties.of().noCollision().noLootTable().air().replaceable();
    }

    private static BlockBehaviour.Properties fluid() {
        return BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable()
                .pushReaction(PushReaction.DESTROY);
    }

    private static <B extends Block> B register(String name, Function<BlockBehaviour.Properties, B> factory,
                                                BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        B block = factory.apply(properties.setId(key));
        Registry.register(BuiltInRegistries.BLOCK, key, block);
        return block;
    }

    /** One block per dye colour (banners, terracotta). */
    public static final class ColorSet<T extends Block> {
        private final Map<DyeColor, T> byColor = new EnumMap<>(DyeColor.class);

        ColorSet(String suffix, java.util.function.BiFunction<DyeColor, BlockBehaviour.Properties, T> factory,
                 java.util.function.Supplier<BlockBehaviour.Properties> properties) {
            for (DyeColor color : DyeColor.values()) {
                byColor.put(color, register(color.getName() + "_" + suffix, p -> factory.apply(color, p), properties.get()));
            }
        }

        public T pick(DyeColor color) {
            return byColor.get(color);
        }

        public Map<DyeColor, T> asMap() {
            return byColor;
        }

        public T white() { return pick(DyeColor.WHITE); }
        public T orange() { return pick(DyeColor.ORANGE); }
        public T magenta() { return pick(DyeColor.MAGENTA); }
        public T lightBlue() { return pick(DyeColor.LIGHT_BLUE); }
        public T yellow() { return pick(DyeColor.YELLOW); }
        public T lime() { return pick(DyeColor.LIME); }
        public T pink() { return pick(DyeColor.PINK); }
        public T gray() { return pick(DyeColor.GRAY); }
        public T lightGray() { return pick(DyeColor.LIGHT_GRAY); }
        public T cyan() { return pick(DyeColor.CYAN); }
        public T purple() { return pick(DyeColor.PURPLE); }
        public T blue() { return pick(DyeColor.BLUE); }
        public T brown() { return pick(DyeColor.BROWN); }
        public T green() { return pick(DyeColor.GREEN); }
        public T red() { return pick(DyeColor.RED); }
        public T black() { return pick(DyeColor.BLACK); }
    }

    public static final Block AIR = register("air", AirBlock::new, air());
    public static final Block STONE = register("stone", Block::new, solid());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, solid());
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Block::new, solid());
    public static final Block TORCHFLOWER = register("torchflower", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block ALLIUM = register("allium", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, solid());
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", p -> new AmethystClusterBlock(7.0F, 10.0F, p), solid().noOcclusion());
    public static final Block ANDESITE = register("andesite", Block::new, solid());
    public static final Block AZURE_BLUET = register("azure_bluet", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block BAMBOO = register("bamboo", BambooStalkBlock::new, solid().noOcclusion());
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", BambooSaplingBlock::new, plant());
    public static final Block BARREL = register("barrel", BarrelBlock::new, solid());
    public static final Block BARRIER = register("barrier", Block::new, solid().strength(-1.0F, 3600000.0F).noOcclusion());
    public static final Block BASALT = register("basalt", RotatedPillarBlock::new, solid());
    public static final Block BEDROCK = register("bedrock", Block::new, solid().strength(-1.0F, 3600000.0F));
    public static final Block BEETROOTS = register("beetroots", CropBlock::new, plant());
    public static final Block BLACKSTONE = register("blackstone", Block::new, solid());
    public static final Block BLUE_ICE = register("blue_ice", Block::new, solid());
    public static final Block BLUE_ORCHID = register("blue_orchid", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block BONE_BLOCK = register("bone_block", RotatedPillarBlock::new, solid());
    public static final Block BOOKSHELF = register("bookshelf", Block::new, solid());
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", VegetationBlock::new, plant());
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", Block::new, solid());
    public static final Block CACTUS = register("cactus", CactusBlock::new, solid().noOcclusion());
    public static final Block CAMPFIRE = register("campfire", p -> new CampfireBlock(true, 1, p), solid().noOcclusion());
    public static final Block CARROTS = register("carrots", CropBlock::new, plant());
    public static final Block CAVE_AIR = register("cave_air", AirBlock::new, air());
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", Block::new, solid());
    public static final Block CHEST = register("chest", p -> new ChestBlock(() -> null, null, null, p), solid().noOcclusion());
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", Block::new, solid());
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", Block::new, solid());
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", Block::new, solid());
    public static final Block CLAY = register("clay", Block::new, solid());
    public static final Block COAL_ORE = register("coal_ore", Block::new, solid());
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, solid());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, solid());
    public static final Block COBWEB = register("cobweb", WebBlock::new, solid().noCollision());
    public static final Block COCOA = register("cocoa", CocoaBlock::new, plant());
    public static final Block COMMAND_BLOCK = register("command_block", Block::new, solid());
    public static final Block COPPER_ORE = register("copper_ore", Block::new, solid());
    public static final Block CORNFLOWER = register("cornflower", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", Block::new, solid());
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", Block::new, solid());
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", Block::new, solid());
    public static final Block CRAFTING_TABLE = register("crafting_table", CraftingTableBlock::new, solid());
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", NyliumBlock::new, solid());
    public static final Block CRIMSON_PLANKS = register("crimson_planks", Block::new, solid());
    public static final Block CRIMSON_STEM = register("crimson_stem", RotatedPillarBlock::new, solid());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, solid());
    public static final Block CUT_SANDSTONE = register("cut_sandstone", Block::new, solid());
    public static final Block DANDELION = register("dandelion", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", FenceBlock::new, solid());
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", p -> new LeavesBlock(0.01F, p), solid().noOcclusion());
    public static final Block DARK_OAK_LOG = register("dark_oak_log", RotatedPillarBlock::new, solid());
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, solid());
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", SlabBlock::new, solid());
    public static final Block DEAD_BUSH = register("dead_bush", DryVegetationBlock::new, plant());
    public static final Block DECORATED_POT = register("decorated_pot", Block::new, solid().noOcclusion());
    public static final Block DEEPSLATE = register("deepslate", Block::new, solid());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Block::new, solid());
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", Block::new, solid());
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", Block::new, solid());
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", Block::new, solid());
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new, solid());
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", Block::new, solid());
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", Block::new, solid());
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, solid());
    public static final Block DIRT = register("dirt", Block::new, solid());
    public static final Block DIRT_PATH = register("dirt_path", Block::new, solid());
    public static final Block DRAGON_EGG = register("dragon_egg", Block::new, solid());
    public static final Block WHITE_BED = register("white_bed", p -> new BedBlock(DyeColor.WHITE, p), solid().strength(0.2F).noOcclusion());
    public static final Block ORANGE_BED = register("orange_bed", p -> new BedBlock(DyeColor.ORANGE, p), solid().strength(0.2F).noOcclusion());
    public static final Block MAGENTA_BED = register("magenta_bed", p -> new BedBlock(DyeColor.MAGENTA, p), solid().strength(0.2F).noOcclusion());
    public static final Block LIGHT_BLUE_BED = register("light_blue_bed", p -> new BedBlock(DyeColor.LIGHT_BLUE, p), solid().strength(0.2F).noOcclusion());
    public static final Block YELLOW_BED = register("yellow_bed", p -> new BedBlock(DyeColor.YELLOW, p), solid().strength(0.2F).noOcclusion());
    public static final Block LIME_BED = register("lime_bed", p -> new BedBlock(DyeColor.LIME, p), solid().strength(0.2F).noOcclusion());
    public static final Block PINK_BED = register("pink_bed", p -> new BedBlock(DyeColor.PINK, p), solid().strength(0.2F).noOcclusion());
    public static final Block GRAY_BED = register("gray_bed", p -> new BedBlock(DyeColor.GRAY, p), solid().strength(0.2F).noOcclusion());
    public static final Block LIGHT_GRAY_BED = register("light_gray_bed", p -> new BedBlock(DyeColor.LIGHT_GRAY, p), solid().strength(0.2F).noOcclusion());
    public static final Block CYAN_BED = register("cyan_bed", p -> new BedBlock(DyeColor.CYAN, p), solid().strength(0.2F).noOcclusion());
    public static final Block PURPLE_BED = register("purple_bed", p -> new BedBlock(DyeColor.PURPLE, p), solid().strength(0.2F).noOcclusion());
    public static final Block BLUE_BED = register("blue_bed", p -> new BedBlock(DyeColor.BLUE, p), solid().strength(0.2F).noOcclusion());
    public static final Block BROWN_BED = register("brown_bed", p -> new BedBlock(DyeColor.BROWN, p), solid().strength(0.2F).noOcclusion());
    public static final Block GREEN_BED = register("green_bed", p -> new BedBlock(DyeColor.GREEN, p), solid().strength(0.2F).noOcclusion());
    public static final Block RED_BED = register("red_bed", p -> new BedBlock(DyeColor.RED, p), solid().strength(0.2F).noOcclusion());
    public static final Block BLACK_BED = register("black_bed", p -> new BedBlock(DyeColor.BLACK, p), solid().strength(0.2F).noOcclusion());
    public static final Block ENDER_CHEST = register("ender_chest", Block::new, solid().noOcclusion());
    public static final Block END_GATEWAY = register("end_gateway", EndGatewayBlock::new, solid().noCollision());
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", EndPortalFrameBlock::new, solid());
    public static final Block END_STONE = register("end_stone", Block::new, solid());
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", Block::new, solid());
    public static final Block END_STONE_BRICK_WALL = register("end_stone_brick_wall", Block::new, solid());
    public static final Block FARMLAND = register("farmland", FarmlandBlock::new, solid());
    public static final Block FERN = register("fern", TallGrassBlock::new, plant());
    public static final Block FIRE = register("fire", FireBlock::new, plant());
    public static final Block FLETCHING_TABLE = register("fletching_table", Block::new, solid());
    public static final Block FLOWER_POT = register("flower_pot", p -> new FlowerPotBlock(AIR, p), solid().noOcclusion());
    public static final Block FURNACE = register("furnace", SmokerBlock::new, solid());
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", Block::new, solid());
    public static final Block GLASS = register("glass", Block::new, solid());
    public static final Block GLASS_PANE = register("glass_pane", IronBarsBlock::new, solid());
    public static final Block GLOW_LICHEN = register("glow_lichen", GlowLichenBlock::new, plant());
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, solid());
    public static final Block GRASS_BLOCK = register("grass_block", SpreadingSnowyBlock::new, solid());
    public static final Block GRAVEL = register("gravel", p -> new ColoredFallingBlock(null, p), solid());
    public static final Block HANGING_ROOTS = register("hanging_roots", VegetationBlock::new, plant());
    public static final Block ICE = register("ice", IceBlock::new, solid());
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new, solid());
    public static final Block IRON_CHAIN = register("iron_chain", RotatedPillarBlock::new, solid().noOcclusion());
    public static final Block IRON_DOOR = register("iron_door", p -> new DoorBlock(BlockSetType.IRON, p), solid().noOcclusion());
    public static final Block IRON_ORE = register("iron_ore", Block::new, solid());
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", p -> new TrapDoorBlock(BlockSetType.IRON, p), solid().noOcclusion());
    public static final Block LADDER = register("ladder", LadderBlock::new, solid().noOcclusion());
    public static final Block LANTERN = register("lantern", LanternBlock::new, solid().noOcclusion());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, p), fluid());
    public static final Block LILY_PAD = register("lily_pad", LilyPadBlock::new, solid().noOcclusion());
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, solid());
    public static final Block MELON = register("melon", Block::new, solid());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, solid());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Block::new, solid());
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, solid());
    public static final Block MOSS_CARPET = register("moss_carpet", Block::new, plant());
    public static final Block MUD = register("mud", Block::new, solid());
    public static final Block MUSHROOM_STEM = register("mushroom_stem", Block::new, solid());
    public static final Block MYCELIUM = register("mycelium", SpreadingSnowyBlock::new, solid());
    public static final Block NETHERRACK = register("netherrack", Block::new, solid());
    public static final Block NETHER_BRICKS = register("nether_bricks", Block::new, solid());
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", FenceBlock::new, solid());
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, solid());
    public static final Block OAK_LEAVES = register("oak_leaves", p -> new LeavesBlock(0.01F, p), solid().noOcclusion());
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, solid());
    public static final Block OAK_SAPLING = register("oak_sapling", SaplingBlock::new, plant());
    public static final Block OAK_STAIRS = register("oak_stairs", p -> new StairBlock(OAK_PLANKS.defaultBlockState(), p), solid());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", p -> new TrapDoorBlock(BlockSetType.OAK, p), solid().noOcclusion());
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", p -> new WallSignBlock(WoodType.OAK, p), solid().noCollision());
    public static final Block OBSERVER = register("observer", Block::new, solid());
    public static final Block OBSIDIAN = register("obsidian", Block::new, solid());
    public static final Block OXEYE_DAISY = register("oxeye_daisy", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, solid());
    public static final Block PALE_MOSS_BLOCK = register("pale_moss_block", Block::new, solid());
    public static final Block PALE_MOSS_CARPET = register("pale_moss_carpet", Block::new, plant());
    public static final Block PINK_PETALS = register("pink_petals", FlowerBedBlock::new, plant());
    public static final Block PODZOL = register("podzol", SnowyBlock::new, solid());
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", p -> new SpeleothemBlock(DRIPSTONE_BLOCK.defaultBlockState(), p), solid().noOcclusion());
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Block::new, solid());
    public static final Block POLISHED_BASALT = register("polished_basalt", RotatedPillarBlock::new, solid());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new, solid());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Block::new, solid());
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", SlabBlock::new, solid());
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Block::new, solid());
    public static final Block POPPY = register("poppy", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block POTATOES = register("potatoes", CropBlock::new, plant());
    public static final Block POTTED_TORCHFLOWER = register("potted_torchflower", p -> new FlowerPotBlock(TORCHFLOWER, p), solid().noOcclusion());
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, solid().noCollision());
    public static final Block PUMPKIN = register("pumpkin", Block::new, solid());
    public static final Block PURPUR_BLOCK = register("purpur_block", Block::new, solid());
    public static final Block PURPUR_PILLAR = register("purpur_pillar", RotatedPillarBlock::new, solid());
    public static final Block RED_MUSHROOM = register("red_mushroom", VegetationBlock::new, plant());
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", Block::new, solid());
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", Block::new, solid());
    public static final Block RED_SAND = register("red_sand", p -> new ColoredFallingBlock(null, p), solid());
    public static final Block RED_SANDSTONE = register("red_sandstone", Block::new, solid());
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Block::new, solid().strength(55.0F, 1200.0F));
    public static final Block SAND = register("sand", p -> new ColoredFallingBlock(null, p), solid());
    public static final Block SANDSTONE = register("sandstone", Block::new, solid());
    public static final Block SCULK = register("sculk", SculkBlock::new, solid());
    public static final Block SCULK_CATALYST = register("sculk_catalyst", Block::new, solid());
    public static final Block SCULK_SENSOR = register("sculk_sensor", Block::new, solid());
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", SculkShriekerBlock::new, solid());
    public static final Block SCULK_VEIN = register("sculk_vein", MultifaceBlock::new, plant());
    public static final Block SHORT_GRASS = register("short_grass", TallGrassBlock::new, plant());
    public static final Block SKELETON_SKULL = register("skeleton_skull", Block::new, solid().noOcclusion());
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new, solid());
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, solid());
    public static final Block SNOW = register("snow", SnowLayerBlock::new, plant());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, solid());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", p -> new CampfireBlock(false, 2, p), solid().noOcclusion());
    public static final Block SOUL_FIRE = register("soul_fire", FireBlock::new, plant());
    public static final Block SOUL_LANTERN = register("soul_lantern", LanternBlock::new, solid().noOcclusion());
    public static final Block SOUL_SAND = register("soul_sand", Block::new, solid());
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, solid());
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", WallTorchBlock::new, plant());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", p -> new LeavesBlock(0.01F, p), solid().noOcclusion());
    public static final Block SPRUCE_LOG = register("spruce_log", RotatedPillarBlock::new, solid());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, solid());
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, solid());
    public static final Block STONE_BUTTON = register("stone_button", p -> new ButtonBlock(BlockSetType.STONE, 20, p), plant());
    public static final Block SUGAR_CANE = register("sugar_cane", SugarCaneBlock::new, plant());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", SweetBerryBushBlock::new, plant());
    public static final Block TALL_GRASS = register("tall_grass", DoublePlantBlock::new, plant());
    public static final Block TERRACOTTA = register("terracotta", Block::new, solid());
    public static final Block TORCH = register("torch", TorchBlock::new, plant());
    public static final Block TRAPPED_CHEST = register("trapped_chest", p -> new ChestBlock(() -> null, null, null, p), solid().noOcclusion());
    public static final Block TRIAL_SPAWNER = register("trial_spawner", TrialSpawnerBlock::new, solid().noOcclusion());
    public static final Block TUFF = register("tuff", Block::new, solid());
    public static final Block VAULT = register("vault", VaultBlock::new, solid().noOcclusion());
    public static final Block VINE = register("vine", VineBlock::new, plant());
    public static final Block VOID_AIR = register("void_air", AirBlock::new, air());
    public static final Block WALL_TORCH = register("wall_torch", WallTorchBlock::new, plant());
    public static final Block WARPED_NYLIUM = register("warped_nylium", NyliumBlock::new, solid());
    public static final Block WATER = register("water", p -> new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, p), fluid());
    public static final Block WHEAT = register("wheat", CropBlock::new, plant());
    public static final Block WITHER_ROSE = register("wither_rose", p -> new FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects.EMPTY, p), plant());
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", Block::new, solid().noOcclusion());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, solid());
    public static final Block BIRCH_LOG = register("birch_log", RotatedPillarBlock::new, solid());
    public static final Block CHERRY_LOG = register("cherry_log", RotatedPillarBlock::new, solid());
    public static final Block MANGROVE_LOG = register("mangrove_log", RotatedPillarBlock::new, solid());
    public static final Block PALE_OAK_LOG = register("pale_oak_log", RotatedPillarBlock::new, solid());
    public static final Block WARPED_STEM = register("warped_stem", RotatedPillarBlock::new, solid());
    public static final Block CALCITE = register("calcite", Block::new, solid());
    public static final Block DIORITE = register("diorite", Block::new, solid());
    public static final Block GRANITE = register("granite", Block::new, solid());
    public static final Block QUARTZ_BLOCK = register("quartz_block", Block::new, solid());
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", Block::new, solid());
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block::new, solid());
    public static final Block EMERALD_BLOCK = register("emerald_block", Block::new, solid());
    public static final Block IRON_BLOCK = register("iron_block", Block::new, solid());
    public static final Block LODESTONE = register("lodestone", Block::new, solid());
    public static final Block LOOM = register("loom", LoomBlock::new, solid());
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", CartographyTableBlock::new, solid());
    public static final Block COMPOSTER = register("composter", ComposterBlock::new, solid());
    public static final Block SMITHING_TABLE = register("smithing_table", SmithingTableBlock::new, solid());
    public static final Block ANVIL = register("anvil", AnvilBlock::new, solid());
    public static final Block STONECUTTER = register("stonecutter", StonecutterBlock::new, solid());
    public static final Block SMOKER = register("smoker", SmokerBlock::new, solid());
    public static final Block TARGET = register("target", Block::new, solid());
    public static final Block TNT = register("tnt", Block::new, solid().instabreak());
    public static final Block PLAYER_HEAD = register("player_head", Block::new, solid().noOcclusion());
    public static final Block PLAYER_WALL_HEAD = register("player_wall_head", Block::new, solid().noOcclusion());
    public static final Block NETHER_WART = register("nether_wart", VegetationBlock::new, plant());
    public static final Block MELON_STEM = register("melon_stem", StemBlock::new, plant());
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", StemBlock::new, plant());
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", AttachedStemBlock::new, plant());
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", AttachedStemBlock::new, plant());
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", CropBlock::new, plant());
    public static final Block PITCHER_CROP = register("pitcher_crop", PitcherCropBlock::new, plant());
    public static final Block PITCHER_PLANT = register("pitcher_plant", DoublePlantBlock::new, plant());
    public static final Block CAULDRON = register("cauldron", Block::new, solid().noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new, solid().noOcclusion());
    public static final Block STRUCTURE_BLOCK = register("structure_block", Block::new, solid().strength(-1.0F, 3600000.0F));
    public static final Block JIGSAW = register("jigsaw", JigsawBlock::new, solid().strength(-1.0F, 3600000.0F));
    // the tomb ritual's book rests on one (SplashPotionQuestHandler)
    public static final Block LECTERN = register("lectern", LecternBlock::new, solid());
    public static final Block BELL = register("bell", BellBlock::new, solid().noOcclusion());
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new, solid().strength(0.5F).noOcclusion());
    public static final Block SHULKER_BOX = register("shulker_box", p -> new ShulkerBoxBlock(null, p), solid().strength(2.0F).noOcclusion());
    public static final ColorSet<ShulkerBoxBlock> DYED_SHULKER_BOX = new ColorSet<>("shulker_box", ShulkerBoxBlock::new,
            () -> solid().strength(2.0F).noOcclusion());
    public static final ColorSet<Block> DYED_TERRACOTTA = new ColorSet<>("terracotta", (c, p) -> new Block(p), Blocks::solid);
    public static final ColorSet<Block> BANNER = new ColorSet<>("banner", BannerBlock::new,
            () -> solid().noCollision());
    public static final ColorSet<Block> WALL_BANNER = new ColorSet<>("wall_banner", WallBannerBlock::new,
            () -> solid().noCollision());
}
