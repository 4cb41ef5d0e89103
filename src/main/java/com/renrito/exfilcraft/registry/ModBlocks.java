package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.block.ChargedTntBlock;
import com.renrito.exfilcraft.block.DeepDarkPortalBlock;
import com.renrito.exfilcraft.block.DeepDarkRewardChestBlock;
import com.renrito.exfilcraft.block.EndRewardChestBlock;
import com.renrito.exfilcraft.block.EnderRewardChestBlock;
import com.renrito.exfilcraft.block.FishTrapBlock;
import com.renrito.exfilcraft.block.GolemPoppyBlock;
import com.renrito.exfilcraft.block.HydrothermalVentBlock;
import com.renrito.exfilcraft.block.KilnBlock;
import com.renrito.exfilcraft.block.LumecornBlock;
import com.renrito.exfilcraft.block.MinisPedestalBlock;
import com.renrito.exfilcraft.block.MotherCacheBlock;
import com.renrito.exfilcraft.block.MountedEndPortalFrameBlock;
import com.renrito.exfilcraft.block.NeonCactusPlantBlock;
import com.renrito.exfilcraft.block.NetherChestBlock;
import com.renrito.exfilcraft.block.PatternedBedBlock;
import com.renrito.exfilcraft.block.PottedGolemPoppyBlock;
import com.renrito.exfilcraft.block.RewardAnchorBlock;
import com.renrito.exfilcraft.block.RewardChestBlock;
import com.renrito.exfilcraft.block.RunicPortalStoneBlock;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.block.RustyDoorBlock;
import com.renrito.exfilcraft.block.RustyTrapdoorBlock;
import com.renrito.exfilcraft.block.SulphurCrystalBlock;
import com.renrito.exfilcraft.block.TableSawBlock;
import com.renrito.exfilcraft.block.TunnelLidBlock;
import com.renrito.exfilcraft.block.VaultDoorBlock;
import com.renrito.exfilcraft.block.VillageRewardChestBlock;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlock;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.extraction.TunnelPortalBlock;

import java.util.Map;
import java.util.Set;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Entries are created only once BLOCKS is attached to the mod event bus, and the property
     * suppliers below run at that point. A DeferredBlock holds no value before then.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("exfilcraft");

    /**
     * With isRedstoneConductor false, power does not pass through this block to its neighbours.
     */
    public static final DeferredBlock<ChargedTntBlock> CHARGED_TNT = BLOCKS.registerBlock("charged_tnt", ChargedTntBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS).ignitedByLava()
            .isRedstoneConductor((s, l, p) -> false));

    /**
     * The pair strength(-1.0F, 3_600_000.0F) recurs below. A negative hardness makes a block
     * unbreakable by mining, and the huge resistance keeps explosions from removing it.
     * noCollision lets entities move into the block space, and PushReaction.BLOCK stops pistons
     * from moving it.
     */
    public static final DeferredBlock<ExtractionPortalBlock> EXTRACTION_PORTAL = BLOCKS.registerBlock(
        "extraction_portal", ExtractionPortalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).noCollision().noLootTable()
            .strength(-1.0F, 3_600_000.0F).sound(SoundType.GLASS).lightLevel(s -> 11)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    public static final DeferredBlock<ExtractionActivatorBlock> EXTRACTION_ACTIVATOR = BLOCKS.registerBlock(
        "extraction_activator", ExtractionActivatorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(-1.0F, 3_600_000.0F).noLootTable()
            .noOcclusion().lightLevel(s -> 6));

    /**
     * The light function reads LIT, so every state of RunicPortalStoneBlock must carry that
     * property. A lit stone gives light 7 and an unlit one 0.
     */
    public static final DeferredBlock<RunicPortalStoneBlock> RUNIC_PORTAL_STONE = BLOCKS.registerBlock(
        "runic_portal_stone", RunicPortalStoneBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(-1.0F, 3_600_000.0F)
            .noLootTable().sound(SoundType.DEEPSLATE).lightLevel(s -> s.getValue(RunicPortalStoneBlock.LIT) ? 7 : 0)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    public static final DeferredBlock<DeepDarkPortalBlock> DEEP_DARK_PORTAL = BLOCKS.registerBlock("deep_dark_portal",
        DeepDarkPortalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).noCollision().noLootTable()
            .strength(-1.0F, 3_600_000.0F).sound(SoundType.GLASS).lightLevel(s -> 11)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    public static final DeferredBlock<TunnelPortalBlock> TUNNEL_PORTAL = BLOCKS.registerBlock("tunnel_portal",
        TunnelPortalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).noCollision().noLootTable()
            .strength(-1.0F, 3_600_000.0F).sound(SoundType.GLASS).lightLevel(s -> 11)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /** Tunnel wall — unbreakable and blast resistant. */
    public static final DeferredBlock<Block> TUNNEL_WALL = BLOCKS.registerBlock("tunnel_wall", Block::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(-1.0F, 3_600_000.0F)
            .noLootTable().sound(SoundType.STONE));
    /**
     * This block matches TUNNEL_WALL except for its stone map color.
     */
    public static final DeferredBlock<Block> TUNNEL_BRICK = BLOCKS.registerBlock("tunnel_brick", Block::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
            .noLootTable().sound(SoundType.STONE));
    public static final DeferredBlock<TunnelLidBlock> TUNNEL_LID = BLOCKS.registerBlock("tunnel_lid",
        TunnelLidBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(-1.0F, 3_600_000.0F)
            .noLootTable().noOcclusion().sound(SoundType.METAL)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * These chests and the cache cannot be mined or blown up, and they drop nothing. noOcclusion
     * keeps them from hiding the faces of adjacent blocks.
     */
    public static final DeferredBlock<EndRewardChestBlock> END_REWARD_CHEST = BLOCKS.registerBlock("end_reward_chest", EndRewardChestBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F).noLootTable()
            .noOcclusion());

    public static final DeferredBlock<DeepDarkRewardChestBlock> DEEP_DARK_REWARD_CHEST =
        BLOCKS.registerBlock("deep_dark_reward_chest", DeepDarkRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
                .noLootTable().noOcclusion());

    public static final DeferredBlock<MotherCacheBlock> MOTHER_CACHE = BLOCKS.registerBlock("mother_cache",
        MotherCacheBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
            .noLootTable().noOcclusion());

    /**
     * These three reward chests have hardness 2.5, so they can be mined and they keep a loot
     * table, yet they resist any explosion.
     */
    public static final DeferredBlock<EnderRewardChestBlock> ENDER_REWARD_CHEST =
        BLOCKS.registerBlock("ender_reward_chest", EnderRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.5F, 3_600_000.0F)
                .noOcclusion());

    public static final DeferredBlock<VillageRewardChestBlock> VILLAGE_REWARD_CHEST =
        BLOCKS.registerBlock("village_reward_chest", VillageRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F, 3_600_000.0F)
                .noOcclusion());

    public static final DeferredBlock<NetherChestBlock> NETHER_CHEST = BLOCKS.registerBlock("nether_chest",
        NetherChestBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(2.5F, 3_600_000.0F)
            .noOcclusion());

    /**
     * Three crate variants are registered under separate ids, so each one is its own block.
     */
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_1 = registerCrate("air_drop_crate_1");
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_2 = registerCrate("air_drop_crate_2");
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_3 = registerCrate("air_drop_crate_3");

    /**
     * Pistons break the poppy instead of pushing it, and it has no collision box.
     */
    public static final DeferredBlock<GolemPoppyBlock> GOLEM_POPPY = BLOCKS.registerBlock("golem_poppy", GolemPoppyBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)
            .pushReaction(PushReaction.DESTROY));

    /**
     * Random ticks are enabled. The three false predicates mean the trap carries no redstone
     * power, never suffocates entities inside it and never blocks the view. Spawn checks go to
     * _lambda$static$23.
     */
    public static final DeferredBlock<FishTrapBlock> FISH_TRAP = BLOCKS.registerBlock("fish_trap", FishTrapBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
            .strength(0.6F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY).noOcclusion()
            .randomTicks()
            .isValidSpawn((state, level, pos, type) -> _lambda$static$23(state, level, pos, type))
            .isRedstoneConductor((s, l, p) -> false)
            .isSuffocating((s, l, p) -> false)
            .isViewBlocking((s, l, p) -> false));

    /**
     * The single-argument strength sets both hardness and blast resistance to 2.5.
     */
    public static final DeferredBlock<TableSawBlock> TABLE_SAW = BLOCKS.registerBlock("table_saw", TableSawBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
            .strength(2.5F).sound(SoundType.WOOD).ignitedByLava());

    /**
     * A lit kiln emits light 13 and an unlit one 0, so LIT must be part of KilnBlock's state
     * definition. Because of requiresCorrectToolForDrops, breaking it with the wrong tool drops
     * nothing.
     */
    public static final DeferredBlock<KilnBlock> KILN = BLOCKS.registerBlock("kiln", KilnBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops().strength(3.5F).sound(SoundType.STONE).lightLevel(s -> s.getValue(KilnBlock.LIT) ? 13 : 0));

    public static final DeferredBlock<PatternedBedBlock> PATTERNED_BED = BLOCKS.registerBlock("patterned_bed", PatternedBedBlock::new,
        () -> BlockBehaviour.Properties.of()
            .mapColor(s -> s.getValue(BedBlock.PART) == BedPart.FOOT ? s.getValue(PatternedBedBlock.COLOR).getMapColor() : MapColor.WOOL)
            .sound(SoundType.WOOD).strength(0.2F).bounceRestitution(0.75F).noOcclusion().ignitedByLava()
            .pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<MinisPedestalBlock> MINIS_PEDESTAL = BLOCKS.registerBlock("minis_pedestal", MinisPedestalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noOcclusion());

    /**
     * The factory calls GOLEM_POPPY.get() while the registry is being filled. It relies on
     * GOLEM_POPPY having been added to BLOCKS earlier; declaring this entry above it would make
     * that lookup run before the poppy exists.
     */
    public static final DeferredBlock<PottedGolemPoppyBlock> POTTED_GOLEM_POPPY = BLOCKS.registerBlock("potted_golem_poppy",
        props -> new PottedGolemPoppyBlock(GOLEM_POPPY.get(), props),
        () -> BlockBehaviour.Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY));

    /**
     * The door breaks at hardness 5 but is immune to explosions, and pistons cannot move it. The
     * trapdoor below has the same settings.
     */
    public static final DeferredBlock<RustyDoorBlock> RUSTY_DOOR = BLOCKS.registerBlock("rusty_door", RustyDoorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(5.0F, 3_600_000.0F)
            .noOcclusion().sound(SoundType.METAL).pushReaction(PushReaction.BLOCK));

    public static final DeferredBlock<VaultDoorBlock> VAULT_DOOR = BLOCKS.registerBlock("vault_door",
        VaultDoorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(-1.0F, 3_600_000.0F)
            .noOcclusion().noLootTable().sound(SoundType.NETHERITE_BLOCK)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    public static final DeferredBlock<RustyTrapdoorBlock> RUSTY_TRAPDOOR = BLOCKS.registerBlock("rusty_trapdoor", RustyTrapdoorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(5.0F, 3_600_000.0F)
            .noOcclusion().sound(SoundType.METAL).pushReaction(PushReaction.BLOCK));

    /**
     * Like the rusty door, this chest can be mined, resists explosions and cannot be pushed, but
     * it keeps full occlusion.
     */
    public static final DeferredBlock<RustyChestBlock> RUSTY_CHEST = BLOCKS.registerBlock("rusty_chest", RustyChestBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(2.5F, 3_600_000.0F)
            .sound(SoundType.COPPER).pushReaction(PushReaction.BLOCK));

    /**
     * Every state gives the constant light level 1. The frame cannot be mined and drops nothing.
     */
    public static final DeferredBlock<MountedEndPortalFrameBlock> MOUNTED_END_PORTAL_FRAME =
        BLOCKS.registerBlock("mounted_end_portal_frame", MountedEndPortalFrameBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                .strength(-1.0F, 3_600_000.0F).sound(SoundType.STONE).lightLevel(s -> 1).noLootTable());

    public static final DeferredBlock<RewardChestBlock> REWARD_CHEST =
        BLOCKS.registerBlock("reward_chest", RewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.5F, 3_600_000.0F)
                .noOcclusion());

    /**
     * With no collision and no occlusion, entities pass through the anchor and it hides nothing
     * behind it. It cannot be mined, blown up or pushed.
     */
    public static final DeferredBlock<RewardAnchorBlock> REWARD_ANCHOR =
        BLOCKS.registerBlock("reward_anchor", RewardAnchorBlock::new,
            () -> BlockBehaviour.Properties.of().noCollision().noOcclusion().noLootTable()
                .strength(-1.0F, 3_600_000.0F).pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    // ---- Light levels of the Brimwood blocks, keyed by block name ----
    private static final Map<String, Integer> WOOD_LIGHT = Map.ofEntries(
        Map.entry("brimwood_log_magma", 7),
        Map.entry("brimwood_log", 5), Map.entry("brimwood_wood", 5),
        Map.entry("stripped_brimwood_log", 3), Map.entry("stripped_brimwood_wood", 3),
        Map.entry("brimwood_planks", 3), Map.entry("brimwood_door", 4), Map.entry("brimwood_stairs", 3),
        Map.entry("brimwood_slab", 3), Map.entry("brimwood_fence", 3), Map.entry("brimwood_fence_gate", 3),
        Map.entry("brimwood_sign", 3), Map.entry("brimwood_wall_sign", 3),
        Map.entry("brimwood_hanging_sign", 3), Map.entry("brimwood_wall_hanging_sign", 3),
        Map.entry("brimwood_trapdoor", 2), Map.entry("brimwood_pressure_plate", 1),
        Map.entry("brimwood_button", 1));
    /**
     * Static fields initialize in textual order, so WOOD_LIGHT and this set are already built when
     * the endTerrain calls below run. Map.ofEntries and Set.of throw on duplicate entries during
     * class initialization, which would fail every registration in this class. WOOD_LIGHT values
     * must stay within the block light range of 0 to 15.
     */
    private static final Set<String> RU_NETHER_FAMILIES = Set.of("brimwood", "cobalt");

    /**
     * Each terrain block is registered under its id with the map color given here, and several ids
     * share a color. For example, FLAVOLITE, ENDSTONE_DUST and SANDY_JADESTONE all use SAND.
     */
    public static final DeferredBlock<Block> AMBER_MOSS = endTerrain("amber_moss", MapColor.COLOR_ORANGE);
    public static final DeferredBlock<Block> PINK_MOSS = endTerrain("pink_moss", MapColor.COLOR_PINK);
    public static final DeferredBlock<Block> RUTISCUS = endTerrain("rutiscus", MapColor.TERRACOTTA_ORANGE);
    public static final DeferredBlock<Block> END_MOSS = endTerrain("end_moss", MapColor.COLOR_CYAN);
    public static final DeferredBlock<Block> CRYSTAL_MOSS = endTerrain("crystal_moss", MapColor.TERRACOTTA_WHITE);
    public static final DeferredBlock<Block> PALLIDIUM = endTerrain("pallidium", MapColor.TERRACOTTA_LIGHT_GRAY);
    public static final DeferredBlock<Block> JUNGLE_MOSS = endTerrain("jungle_moss", MapColor.COLOR_GREEN);
    public static final DeferredBlock<Block> UMBRALITH = endTerrain("umbralith", MapColor.COLOR_PURPLE);
    public static final DeferredBlock<Block> FLAVOLITE = endTerrain("flavolite", MapColor.SAND);
    public static final DeferredBlock<Block> ENDSTONE_DUST = endTerrain("endstone_dust", MapColor.SAND);
    public static final DeferredBlock<Block> SANGNUM = endTerrain("sangnum", MapColor.COLOR_RED);
    public static final DeferredBlock<Block> SHADOW_GRASS = endTerrain("shadow_grass", MapColor.COLOR_BLACK);
    public static final DeferredBlock<Block> CHORUS_NYLIUM = endTerrain("chorus_nylium", MapColor.COLOR_CYAN);
    public static final DeferredBlock<Block> END_MYCELIUM = endTerrain("end_mycelium", MapColor.COLOR_PURPLE);
    public static final DeferredBlock<Block> CAVE_MOSS = endTerrain("cave_moss", MapColor.COLOR_BLUE);
    public static final DeferredBlock<Block> SULPHURIC_ROCK = endTerrain("sulphuric_rock", MapColor.COLOR_YELLOW);
    public static final DeferredBlock<Block> DRAGON_BONE_BLOCK = endTerrain("dragon_bone_block", MapColor.TERRACOTTA_WHITE);
    public static final DeferredBlock<Block> BRIMSTONE = endTerrain("brimstone", MapColor.COLOR_ORANGE);
    public static final DeferredBlock<Block> VIOLECITE = endTerrain("violecite", MapColor.COLOR_PURPLE);
    public static final DeferredBlock<Block> AZURE_JADESTONE = endTerrain("azure_jadestone", MapColor.COLOR_LIGHT_BLUE);
    public static final DeferredBlock<Block> SANDY_JADESTONE = endTerrain("sandy_jadestone", MapColor.SAND);
    public static final DeferredBlock<Block> VIRID_JADESTONE = endTerrain("virid_jadestone", MapColor.COLOR_GREEN);

    public static final DeferredBlock<SulphurCrystalBlock> SULPHUR_CRYSTAL = BLOCKS.registerBlock("sulphur_crystal", SulphurCrystalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.5F)
            .noOcclusion().sound(SoundType.GLASS));

    /**
     * Resistance 9 is far below the other hard blocks in this class, so explosions can destroy the
     * vent. Without the correct tool it drops nothing.
     */
    public static final DeferredBlock<HydrothermalVentBlock> HYDROTHERMAL_VENT = BLOCKS.registerBlock("hydrothermal_vent", HydrothermalVentBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(3.0F, 9.0F)
            .requiresCorrectToolForDrops().noOcclusion().sound(SoundType.STONE));

    /**
     * Every state gives the same light level of 10.
     */
    public static final DeferredBlock<NeonCactusPlantBlock> NEON_CACTUS = BLOCKS.registerBlock("neon_cactus", NeonCactusPlantBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).lightLevel(s -> 10)
            .strength(0.5F).noOcclusion().sound(SoundType.WOOL));

    /** Lumecorn — its light level follows its shape. */
    public static final DeferredBlock<LumecornBlock> LUMECORN = BLOCKS.registerBlock("lumecorn", LumecornBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
            .lightLevel(s -> s.getValue(LumecornBlock.SHAPE).light()).instabreak().noCollision().noOcclusion()
            .sound(SoundType.GRASS));
}
