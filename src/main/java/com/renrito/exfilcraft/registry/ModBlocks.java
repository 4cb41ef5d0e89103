/*
 * Registers every block of the exfilcraft mod through one NeoForge deferred register and keeps one
 * static handle per block. Static fields run top to bottom when the class loads, and each one
 * hands a block factory and a properties supplier to the register; the blocks themselves are built
 * later, when the register fills the block registry. Shared helpers build the repeated families:
 * End terrain and plants, whole wood sets whose light comes from WOOD_LIGHT and whose lava
 * ignition is switched off by a fireproof flag, and the RU flora, soils and stones. Several
 * helpers look blocks up by name during registration, such as planks for stairs, standing signs
 * for wall-sign loot and base cubes for stone stairs, so a block that is read by name must be
 * declared above the block that reads it. The public crate and sign accessors and
 * wirePottedSaplings also read the filled registry, so they only work after registration.
 */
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
import com.renrito.exfilcraft.block.MagmaLogBlock;
import com.renrito.exfilcraft.block.MinisPedestalBlock;
import com.renrito.exfilcraft.block.MotherCacheBlock;
import com.renrito.exfilcraft.block.MountedEndPortalFrameBlock;
import com.renrito.exfilcraft.block.NeonCactusPlantBlock;
import com.renrito.exfilcraft.block.NetherChestBlock;
import com.renrito.exfilcraft.block.PatternedBedBlock;
import com.renrito.exfilcraft.block.PineLogBlock;
import com.renrito.exfilcraft.block.PottedGolemPoppyBlock;
import com.renrito.exfilcraft.block.RewardAnchorBlock;
import com.renrito.exfilcraft.block.RewardChestBlock;
import com.renrito.exfilcraft.block.RunicPortalStoneBlock;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.block.RustyDoorBlock;
import com.renrito.exfilcraft.block.RustyTrapdoorBlock;
import com.renrito.exfilcraft.block.StrongholdRewardChestBlock;
import com.renrito.exfilcraft.block.SulphurCrystalBlock;
import com.renrito.exfilcraft.block.TableSawBlock;
import com.renrito.exfilcraft.block.TombRewardChestBlock;
import com.renrito.exfilcraft.block.TunnelLidBlock;
import com.renrito.exfilcraft.block.VaultDoorBlock;
import com.renrito.exfilcraft.block.VillageRewardChestBlock;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlock;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.extraction.TunnelPortalBlock;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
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
import com.renrito.exfilcraft.block.CoolingBasaltBlock;
import com.renrito.exfilcraft.block.EndLotusFlowerBlock;
import com.renrito.exfilcraft.block.EndLotusLeafBlock;
import com.renrito.exfilcraft.block.EndLotusSeedBlock;
import com.renrito.exfilcraft.block.EndLotusStemBlock;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.world.effect.MobEffects;
import com.renrito.exfilcraft.block.SculkBlossomBlock;
import com.renrito.exfilcraft.block.SculkJawsBlock;
import com.renrito.exfilcraft.block.SculkTendrilBlock;
import com.renrito.exfilcraft.block.SoulBlazeFireBlock;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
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
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import com.renrito.exfilcraft.block.AppleLeavesBlock;
import com.renrito.exfilcraft.block.AshVentBlock;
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
import net.minecraft.core.Holder;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.ColoredFallingBlock;

/**
 * Holds only static members. The first touch of any field runs the whole static initializer, so
 * reading one crate handle also queues every wood set, plant and potted sapling below with the
 * register. Nothing here can be created per instance.
 */
public final class ModBlocks {
    /**
     * All handles below are added to this single register under the exfilcraft namespace.
     * planksOf, byId and ruBlockById read blocks back from the registry this register fills, so
     * they can only find a block once its entry has been registered.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("exfilcraft");

    /**
     * instabreak gives a hardness of zero, so one hit breaks it. ignitedByLava lets nearby lava
     * set it alight. The isRedstoneConductor predicate returns false for every state, so redstone
     * power reaching the block is not passed through it to the blocks on its other sides.
     */
    public static final DeferredBlock<ChargedTntBlock> CHARGED_TNT = BLOCKS.registerBlock("charged_tnt", ChargedTntBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS).ignitedByLava()
            .isRedstoneConductor((s, l, p) -> false));

    /**
     * Hardness -1 makes the block impossible to mine, and 3,600,000 resistance keeps explosions
     * from removing it. noCollision lets entities step into its space, and the light level is 11
     * in every state. PushReaction.BLOCK stops pistons from moving it, and noLootTable means
     * breaking it drops nothing. The other portals, chests and tunnel pieces that share these
     * settings behave the same way.
     */
    public static final DeferredBlock<ExtractionPortalBlock> EXTRACTION_PORTAL = BLOCKS.registerBlock(
        "extraction_portal", ExtractionPortalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).noCollision().noLootTable()
            .strength(-1.0F, 3_600_000.0F).sound(SoundType.GLASS).lightLevel(s -> 11)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * Uses the same unbreakable, loot-free settings as the portal above but keeps its collision
     * box, so entities cannot walk through it. noOcclusion keeps it from hiding the faces of
     * neighbouring blocks, and it gives off a constant light of 6. It sets no push reaction, so
     * pistons treat it by the default rule.
     */
    public static final DeferredBlock<ExtractionActivatorBlock> EXTRACTION_ACTIVATOR = BLOCKS.registerBlock(
        "extraction_activator", ExtractionActivatorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(-1.0F, 3_600_000.0F).noLootTable()
            .noOcclusion().lightLevel(s -> 6));

    /**
     * The light function is called per block state. States with LIT true glow at 7 and all others
     * at 0, so switching the LIT property is the only way to change how much light the stone
     * gives. Pistons cannot move it.
     */
    public static final DeferredBlock<RunicPortalStoneBlock> RUNIC_PORTAL_STONE = BLOCKS.registerBlock(
        "runic_portal_stone", RunicPortalStoneBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(-1.0F, 3_600_000.0F)
            .noLootTable().sound(SoundType.DEEPSLATE).lightLevel(s -> s.getValue(RunicPortalStoneBlock.LIT) ? 7 : 0)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * Same settings as the extraction portal, including no collision, light 11 and immunity to
     * pistons. Only the black map colour differs.
     */
    public static final DeferredBlock<DeepDarkPortalBlock> DEEP_DARK_PORTAL = BLOCKS.registerBlock("deep_dark_portal",
        DeepDarkPortalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).noCollision().noLootTable()
            .strength(-1.0F, 3_600_000.0F).sound(SoundType.GLASS).lightLevel(s -> 11)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * Same settings as the deep dark portal above, so map colour, light, collision and piston
     * behaviour all match.
     */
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
     * Same unbreakable, loot-free stone settings as the tunnel wall. Only the map colour differs.
     */
    public static final DeferredBlock<Block> TUNNEL_BRICK = BLOCKS.registerBlock("tunnel_brick", Block::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
            .noLootTable().sound(SoundType.STONE));
    /**
     * Unbreakable and loot-free like the tunnel wall. It also has metal sounds and noOcclusion, so
     * faces of blocks beside it still render, and PushReaction.BLOCK keeps pistons from moving it.
     */
    public static final DeferredBlock<TunnelLidBlock> TUNNEL_LID = BLOCKS.registerBlock("tunnel_lid",
        TunnelLidBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(-1.0F, 3_600_000.0F)
            .noLootTable().noOcclusion().sound(SoundType.METAL)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * Unbreakable and loot-free, so neither players nor explosions can remove it and it drops
     * nothing. noOcclusion keeps the chest model from hiding the faces of adjacent blocks.
     */
    public static final DeferredBlock<EndRewardChestBlock> END_REWARD_CHEST = BLOCKS.registerBlock("end_reward_chest", EndRewardChestBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F).noLootTable()
            .noOcclusion());

    /**
     * Same properties as the End reward chest: unbreakable, no loot table, no occlusion.
     */
    public static final DeferredBlock<DeepDarkRewardChestBlock> DEEP_DARK_REWARD_CHEST =
        BLOCKS.registerBlock("deep_dark_reward_chest", DeepDarkRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
                .noLootTable().noOcclusion());

    /**
     * Same unbreakable, loot-free, non-occluding settings as the reward chests above.
     */
    public static final DeferredBlock<MotherCacheBlock> MOTHER_CACHE = BLOCKS.registerBlock("mother_cache",
        MotherCacheBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
            .noLootTable().noOcclusion());

    /** Per-player reward chests of the stronghold and the tomb, built like the End reward chest. */
    public static final DeferredBlock<StrongholdRewardChestBlock> STRONGHOLD_REWARD_CHEST =
        BLOCKS.registerBlock("stronghold_reward_chest", StrongholdRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
                .noLootTable().noOcclusion());

    /**
     * Shares the exact property chain of the stronghold chest; only the block class and registry
     * name differ.
     */
    public static final DeferredBlock<TombRewardChestBlock> TOMB_REWARD_CHEST =
        BLOCKS.registerBlock("tomb_reward_chest", TombRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F)
                .noLootTable().noOcclusion());

    /**
     * Unlike the reward chests above, a hardness of 2.5 lets players mine it, while the 3,600,000
     * resistance still stops explosions from destroying it. Without noLootTable, what it drops is
     * decided by its loot table.
     */
    public static final DeferredBlock<EnderRewardChestBlock> ENDER_REWARD_CHEST =
        BLOCKS.registerBlock("ender_reward_chest", EnderRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.5F, 3_600_000.0F)
                .noOcclusion());

    /**
     * Same breakable-but-blast-proof settings as the ender reward chest, with a wood map colour.
     */
    public static final DeferredBlock<VillageRewardChestBlock> VILLAGE_REWARD_CHEST =
        BLOCKS.registerBlock("village_reward_chest", VillageRewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F, 3_600_000.0F)
                .noOcclusion());

    /**
     * Same breakable-but-blast-proof settings as the ender reward chest, with the nether map
     * colour.
     */
    public static final DeferredBlock<NetherChestBlock> NETHER_CHEST = BLOCKS.registerBlock("nether_chest",
        NetherChestBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(2.5F, 3_600_000.0F)
            .noOcclusion());

    /**
     * The three crates come from registerCrate with identical properties. Their order sets the
     * tier index that crateBlock and crateTierOf use: crate 1 is tier 0, crate 2 is tier 1 and
     * crate 3 is tier 2.
     */
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_1 = registerCrate("air_drop_crate_1");
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_2 = registerCrate("air_drop_crate_2");
    public static final DeferredBlock<AirDropCrateBlock> AIR_DROP_CRATE_3 = registerCrate("air_drop_crate_3");

    /**
     * Breaks in one hit and has no collision. PushReaction.DESTROY means a piston breaks it
     * instead of moving it.
     */
    public static final DeferredBlock<GolemPoppyBlock> GOLEM_POPPY = BLOCKS.registerBlock("golem_poppy", GolemPoppyBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)
            .pushReaction(PushReaction.DESTROY));

    /**
     * Random ticks are enabled. The four false predicates mean no mob spawns on the trap, it carries
     * no redstone power, never suffocates entities inside it and never blocks the view.
     */
    public static final DeferredBlock<FishTrapBlock> FISH_TRAP = BLOCKS.registerBlock("fish_trap", FishTrapBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
            .strength(0.6F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY).noOcclusion()
            .randomTicks()
            .isValidSpawn((state, level, pos, type) -> false)
            .isRedstoneConductor((s, l, p) -> false)
            .isSuffocating((s, l, p) -> false)
            .isViewBlocking((s, l, p) -> false));

    /**
     * Hardness 2.5 with the default resistance, bass note-block sound and lava ignition, like the
     * other wooden workstations here.
     */
    public static final DeferredBlock<TableSawBlock> TABLE_SAW = BLOCKS.registerBlock("table_saw", TableSawBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
            .strength(2.5F).sound(SoundType.WOOD).ignitedByLava());

    /**
     * requiresCorrectToolForDrops means it only drops when mined with a suitable tool. Its light
     * is chosen per state: 13 while LIT is true and 0 otherwise, so a lit kiln glows and a cold
     * one does not.
     */
    public static final DeferredBlock<KilnBlock> KILN = BLOCKS.registerBlock("kiln", KilnBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops().strength(3.5F).sound(SoundType.STONE).lightLevel(s -> s.getValue(KilnBlock.LIT) ? 13 : 0));

    /**
     * The map colour is picked per state. The FOOT half reports the map colour of its COLOR value,
     * and the other half always reports wool. For example, a foot state with a red COLOR shows red
     * on maps while its head shows wool. bounceRestitution 0.75 is set for entities landing on it.
     * Pistons destroy it.
     */
    public static final DeferredBlock<PatternedBedBlock> PATTERNED_BED = BLOCKS.registerBlock("patterned_bed", PatternedBedBlock::new,
        () -> BlockBehaviour.Properties.of()
            .mapColor(s -> s.getValue(BedBlock.PART) == BedPart.FOOT ? s.getValue(PatternedBedBlock.COLOR).getMapColor() : MapColor.WOOL)
            .sound(SoundType.WOOD).strength(0.2F).bounceRestitution(0.75F).noOcclusion().ignitedByLava()
            .pushReaction(PushReaction.DESTROY));

    /**
     * Hardness 2.5, wood sounds and no occlusion, so faces of blocks around the pedestal still
     * render.
     */
    public static final DeferredBlock<MinisPedestalBlock> MINIS_PEDESTAL = BLOCKS.registerBlock("minis_pedestal", MinisPedestalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noOcclusion());

    /**
     * The factory calls GOLEM_POPPY.get() when the register builds this block, so the golem poppy
     * must already be registered by then. It is declared above, which keeps that order. The pot
     * breaks instantly and has no map colour set.
     */
    public static final DeferredBlock<PottedGolemPoppyBlock> POTTED_GOLEM_POPPY = BLOCKS.registerBlock("potted_golem_poppy",
        props -> new PottedGolemPoppyBlock(GOLEM_POPPY.get(), props),
        () -> BlockBehaviour.Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY));

    /**
     * Hardness 5 lets players mine the door, but the 3,600,000 resistance keeps explosions from
     * breaking it. PushReaction.BLOCK stops pistons from moving it.
     */
    public static final DeferredBlock<RustyDoorBlock> RUSTY_DOOR = BLOCKS.registerBlock("rusty_door", RustyDoorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(5.0F, 3_600_000.0F)
            .noOcclusion().sound(SoundType.METAL).pushReaction(PushReaction.BLOCK));

    /**
     * Unbreakable, loot-free, blast-proof and immovable by pistons, with netherite block sounds.
     */
    public static final DeferredBlock<VaultDoorBlock> VAULT_DOOR = BLOCKS.registerBlock("vault_door",
        VaultDoorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(-1.0F, 3_600_000.0F)
            .noOcclusion().noLootTable().sound(SoundType.NETHERITE_BLOCK)
            .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * Same strength, resistance and piston rule as the rusty door.
     */
    public static final DeferredBlock<RustyTrapdoorBlock> RUSTY_TRAPDOOR = BLOCKS.registerBlock("rusty_trapdoor", RustyTrapdoorBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(5.0F, 3_600_000.0F)
            .noOcclusion().sound(SoundType.METAL).pushReaction(PushReaction.BLOCK));

    /**
     * Mineable at hardness 2.5 but blast-proof, with copper sounds. Pistons cannot move it.
     */
    public static final DeferredBlock<RustyChestBlock> RUSTY_CHEST = BLOCKS.registerBlock("rusty_chest", RustyChestBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(2.5F, 3_600_000.0F)
            .sound(SoundType.COPPER).pushReaction(PushReaction.BLOCK));

    /**
     * Unbreakable and loot-free, with a constant light level of 1.
     */
    public static final DeferredBlock<MountedEndPortalFrameBlock> MOUNTED_END_PORTAL_FRAME =
        BLOCKS.registerBlock("mounted_end_portal_frame", MountedEndPortalFrameBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                .strength(-1.0F, 3_600_000.0F).sound(SoundType.STONE).lightLevel(s -> 1).noLootTable());

    /**
     * Unlike the per-player reward chests above, this one is mineable at hardness 2.5 and keeps
     * its loot table. It still resists explosions.
     */
    public static final DeferredBlock<RewardChestBlock> REWARD_CHEST =
        BLOCKS.registerBlock("reward_chest", RewardChestBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.5F, 3_600_000.0F)
                .noOcclusion());

    /**
     * No collision box, no occlusion, no loot and no map colour. It cannot be mined and pistons
     * cannot move it, so only code can remove it.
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
     * ruSapling reads this set at once while the static fields are being initialized, not inside a
     * lambda. It must therefore stay declared above the first ruSapling field; declared lower, it
     * would still be null at that point and class loading would fail. Example: "brimwood" and
     * "cobalt" select the nether planting tag, while "dead" selects the regular tag even though
     * its wood is fireproof.
     */
    private static final Set<String> RU_NETHER_FAMILIES = Set.of("brimwood", "cobalt");

    /**
     * Each End terrain block comes from endTerrain with the same hardness, blast resistance, tool
     * rule and stone sound; only the map colour passed here changes. Blocks that share a colour,
     * such as flavolite and endstone dust, still differ only by name.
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

    /**
     * Hardness 0.5, glass sounds and no occlusion, so the crystal's faces do not hide neighbouring
     * faces.
     */
    public static final DeferredBlock<SulphurCrystalBlock> SULPHUR_CRYSTAL = BLOCKS.registerBlock("sulphur_crystal", SulphurCrystalBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.5F)
            .noOcclusion().sound(SoundType.GLASS));

    /**
     * Matches the End terrain hardness (3) and resistance (9) and needs the right tool to drop.
     * noOcclusion keeps adjacent faces rendered.
     */
    public static final DeferredBlock<HydrothermalVentBlock> HYDROTHERMAL_VENT = BLOCKS.registerBlock("hydrothermal_vent", HydrothermalVentBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(3.0F, 9.0F)
            .requiresCorrectToolForDrops().noOcclusion().sound(SoundType.STONE));

    /**
     * Gives off a constant light of 10 in every state. It breaks at hardness 0.5 and uses wool
     * sounds.
     */
    public static final DeferredBlock<NeonCactusPlantBlock> NEON_CACTUS = BLOCKS.registerBlock("neon_cactus", NeonCactusPlantBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).lightLevel(s -> 10)
            .strength(0.5F).noOcclusion().sound(SoundType.WOOL));

    /** Lumecorn — its light level follows its shape. */
    public static final DeferredBlock<LumecornBlock> LUMECORN = BLOCKS.registerBlock("lumecorn", LumecornBlock::new,
        () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
            .lightLevel(s -> s.getValue(LumecornBlock.SHAPE).light()).instabreak().noCollision().noOcclusion()
            .sound(SoundType.GRASS));


    /**
     * Hardness 50 and resistance 1200, the same as vanilla obsidian. It only drops when mined with
     * the right tool.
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
     * noLootTable means breaking it never drops anything. Basalt sounds, hardness 1.25 and
     * resistance 4.2.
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
     * Breaks in one hit but keeps its collision box, since noCollision is not set, so entities can
     * stand on the leaf.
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
     * Same instabreak, non-occluding, collidable settings as the lotus leaf, with a pink map
     * colour.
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
     * Unlike the leaf and flower, the stem takes a hardness of 0.5 instead of breaking at once.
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
     * The only lotus part with randomTicks, so EndLotusSeedBlock gets random ticks. It has no
     * collision and breaks in one hit.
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
    /**
     * Every small End plant here is an EndPlantBlock with the same properties from endPlant. The
     * XZ offset shifts each plant's model sideways by a position-based amount, so rows of the same
     * plant do not line up on the block grid.
     */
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
    /**
     * The dragon tree set shows the pattern the End wood sets follow. Logs and wood, plain and
     * stripped, are axis-rotated pillars from endLog. Planks are plain cubes, and the shaped parts
     * use the shared part properties. None of these ids is in WOOD_LIGHT and none is fireproof, so
     * every part is unlit and can be ignited by lava.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_WOOD = endLog("dragon_tree_wood");
    /**
     * Stairs read the block named dragon_tree_planks while the register builds them, so these
     * planks must be declared, and thus registered, before DRAGON_TREE_STAIRS.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_PLANKS = endWoodCube("dragon_tree_planks");
    public static final DeferredBlock<Block> STRIPPED_DRAGON_TREE_LOG = endLog("stripped_dragon_tree_log");
    public static final DeferredBlock<Block> STRIPPED_DRAGON_TREE_WOOD = endLog("stripped_dragon_tree_wood");
    /**
     * endLeaves builds an EndLeavesBlock that gets random ticks, allows only ocelot and parrot
     * spawns, never suffocates entities inside it and never blocks the view. Pistons destroy it.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_LEAVES = endLeaves("dragon_tree_leaves");
    /**
     * The tree this sapling grows is chosen by ModFeatures.treeFor("dragon_tree") when the factory
     * runs. Unlike the RU saplings, no planting tag is passed.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_SAPLING =
            endSapling("dragon_tree_sapling", "dragon_tree");
    /**
     * The stair block takes the default state of dragon_tree_planks as its base, found by name
     * through planksOf when the register builds it.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_STAIRS =
            endStairs("dragon_tree_stairs", "dragon_tree");
    /**
     * A wooden slab with the shared part properties: hardness 2, resistance 3, no occlusion,
     * ignitable by lava.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_SLAB =
            endSlab("dragon_tree_slab", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_FENCE =
            endFence("dragon_tree_fence", "dragon_tree");
    /**
     * The fence gate's wood type comes from ModWoodTypes.woodType("dragon_tree"), while doors,
     * trapdoors, buttons and plates take ModWoodTypes.setType with the same string.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_FENCE_GATE =
            endFenceGate("dragon_tree_fence_gate", "dragon_tree");
    /**
     * Doors use hardness and resistance 3, and pistons destroy them. Their block set type comes
     * from ModWoodTypes.setType("dragon_tree").
     */
    public static final DeferredBlock<Block> DRAGON_TREE_DOOR =
            endDoor("dragon_tree_door", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_TRAPDOOR =
            endTrapdoor("dragon_tree_trapdoor", "dragon_tree");
    /**
     * Built by endButton, which has no fireproof flag and never adds lava ignition. It has no
     * collision and stays pressed for 30 ticks.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_BUTTON =
            endButton("dragon_tree_button", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_PRESSURE_PLATE =
            endPressurePlate("dragon_tree_pressure_plate", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_SIGN =
            endSign("dragon_tree_sign", "dragon_tree");
    /**
     * The wall sign's properties replace its loot table with that of dragon_tree_sign, found by
     * name during registration. Breaking a wall sign therefore drops what the standing sign drops,
     * and the standing sign must be registered first, which its position directly above ensures.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_WALL_SIGN =
            endWallSign("dragon_tree_wall_sign", "dragon_tree");
    public static final DeferredBlock<Block> DRAGON_TREE_HANGING_SIGN =
            endHangingSign("dragon_tree_hanging_sign", "dragon_tree");
    /**
     * Like the wall sign, this takes its loot table from the ceiling hanging sign of the same
     * wood, found through hangingSignOf when it is registered.
     */
    public static final DeferredBlock<Block> DRAGON_TREE_WALL_HANGING_SIGN =
            endWallHangingSign("dragon_tree_wall_hanging_sign", "dragon_tree");

    // Helix tree wood set
    public static final DeferredBlock<Block> HELIX_TREE_LOG = endLog("helix_tree_log");
    /**
     * The helix tree set follows the dragon tree pattern, except that its leaves come from
     * endTintedCap and are a TintedStepBlock with slime sounds, not an EndLeavesBlock.
     */
    public static final DeferredBlock<Block> HELIX_TREE_WOOD = endLog("helix_tree_wood");
    public static final DeferredBlock<Block> HELIX_TREE_PLANKS = endWoodCube("helix_tree_planks");
    public static final DeferredBlock<Block> STRIPPED_HELIX_TREE_LOG = endLog("stripped_helix_tree_log");
    public static final DeferredBlock<Block> STRIPPED_HELIX_TREE_WOOD = endLog("stripped_helix_tree_wood");
    /**
     * A TintedStepBlock from endTintedCap: purple map colour, hardness 0.4, slime sounds. It never
     * suffocates and never blocks the view, but it does not get random ticks the way endLeaves
     * blocks do.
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
    /**
     * The lacugrove set uses the standard End pattern, with endLeaves for its leaves and
     * endSapling growing the tree from ModFeatures.treeFor("lacugrove").
     */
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
    /**
     * The pythadendron set uses the standard End pattern, with EndLeavesBlock leaves and a sapling
     * from ModFeatures.treeFor("pythadendron").
     */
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
    /**
     * Besides the usual parts, the lucernia set adds a second leaf layer built by endFur.
     */
    public static final DeferredBlock<Block> LUCERNIA_WOOD = endLog("lucernia_wood");
    public static final DeferredBlock<Block> LUCERNIA_PLANKS = endWoodCube("lucernia_planks");
    public static final DeferredBlock<Block> STRIPPED_LUCERNIA_LOG = endLog("stripped_lucernia_log");
    public static final DeferredBlock<Block> STRIPPED_LUCERNIA_WOOD = endLog("stripped_lucernia_wood");
    public static final DeferredBlock<Block> LUCERNIA_LEAVES = endLeaves("lucernia_leaves");
    public static final DeferredBlock<Block> LUCERNIA_SAPLING =
            endSapling("lucernia_sapling", "lucernia");
    /**
     * endFur builds an EndFurBlock with no collision that breaks in one hit. Pistons destroy it
     * instead of pushing it.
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
    /**
     * The tenanea set adds an outer fur layer and a hanging flower block to the standard End wood
     * parts.
     */
    public static final DeferredBlock<Block> TENANEA_WOOD = endLog("tenanea_wood");
    public static final DeferredBlock<Block> TENANEA_PLANKS = endWoodCube("tenanea_planks");
    public static final DeferredBlock<Block> STRIPPED_TENANEA_LOG = endLog("stripped_tenanea_log");
    public static final DeferredBlock<Block> STRIPPED_TENANEA_WOOD = endLog("stripped_tenanea_wood");
    public static final DeferredBlock<Block> TENANEA_LEAVES = endLeaves("tenanea_leaves");
    public static final DeferredBlock<Block> TENANEA_SAPLING = endSapling("tenanea_sapling", "tenanea");
    public static final DeferredBlock<Block> TENANEA_OUTER_LEAVES = endFur("tenanea_outer_leaves");
    /**
     * endHangingVine builds a HangingVineBlock that entities pass through and that breaks in one
     * hit.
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
    /**
     * The umbrella tree set has no leaves. Its canopy is a tinted membrane plus two plain wood
     * cubes, and the set's stairs, slabs, doors and signs are declared further down, after the
     * palm set.
     */
    public static final DeferredBlock<Block> UMBRELLA_TREE_WOOD = endLog("umbrella_tree_wood");
    public static final DeferredBlock<Block> UMBRELLA_TREE_PLANKS =
            endWoodCube("umbrella_tree_planks");
    public static final DeferredBlock<Block> STRIPPED_UMBRELLA_TREE_LOG =
            endLog("stripped_umbrella_tree_log");
    public static final DeferredBlock<Block> STRIPPED_UMBRELLA_TREE_WOOD =
            endLog("stripped_umbrella_tree_wood");
    public static final DeferredBlock<Block> UMBRELLA_TREE_SAPLING =
            endSapling("umbrella_tree_sapling", "umbrella_tree");
    /**
     * The canopy membrane uses the same TintedStepBlock properties as the helix tree leaves.
     */
    public static final DeferredBlock<Block> UMBRELLA_TREE_MEMBRANE =
            endTintedCap("umbrella_tree_membrane");
    /**
     * Both clusters use the plain planks properties from endWoodCube: hardness 2, resistance 3,
     * ignitable by lava.
     */
    public static final DeferredBlock<Block> UMBRELLA_TREE_CLUSTER =
            endWoodCube("umbrella_tree_cluster");
    public static final DeferredBlock<Block> UMBRELLA_TREE_CLUSTER_EMPTY =
            endWoodCube("umbrella_tree_cluster_empty");


    // Registry fields for the wood sets (signs, logs, leaves, saplings, stairs, slabs, fences, doors and more).

    public static final DeferredBlock<Block> COBALT_SIGN = endSign("cobalt_sign", "cobalt", true);

    /**
     * The loot override looks up cobalt_sign by name while this block is registered. cobalt_sign
     * is declared directly above, so it is already in the registry when the lookup runs.
     */
    public static final DeferredBlock<Block> COBALT_WALL_SIGN = endWallSign("cobalt_wall_sign", "cobalt", true);

    public static final DeferredBlock<Block> COBALT_HANGING_SIGN = endHangingSign("cobalt_hanging_sign", "cobalt", true);

    public static final DeferredBlock<Block> COBALT_WALL_HANGING_SIGN = endWallHangingSign("cobalt_wall_hanging_sign", "cobalt", true);

    /**
     * The cypress set is the first of the RU wood sets. It reuses the End log, plank and part
     * helpers, but its leaves come from ruLeaves and its sapling from ruSapling.
     */
    public static final DeferredBlock<Block> CYPRESS_LOG = endLog("cypress_log");

    public static final DeferredBlock<Block> CYPRESS_WOOD = endLog("cypress_wood");

    public static final DeferredBlock<Block> CYPRESS_PLANKS = endWoodCube("cypress_planks");

    public static final DeferredBlock<Block> STRIPPED_CYPRESS_LOG = endLog("stripped_cypress_log");

    public static final DeferredBlock<Block> STRIPPED_CYPRESS_WOOD = endLog("stripped_cypress_wood");

    /**
     * The supplier builds a ColorParticleOption from the STANDARD_LEAVES particle type and a tint,
     * and RuLeavesBlock receives it along with the 0.025 chance. Because the particle type is read
     * inside the lambda, ModParticles does not have to be registered when this field is
     * initialized.
     */
    public static final DeferredBlock<Block> CYPRESS_LEAVES = ruLeaves("cypress_leaves", false, () -> ColorParticleOption.create(ModParticles.STANDARD_LEAVES.get(), 0x4f6635), 0.025F);

    /**
     * ruSapling resolves the tree with ModFeatures.ruSaplingFeature("cypress") at class load.
     * cypress is not in RU_NETHER_FAMILIES, so the sapling gets the regular RU planting tag.
     */
    public static final DeferredBlock<Block> CYPRESS_SAPLING = ruSapling("cypress_sapling", "cypress");

    public static final DeferredBlock<Block> CYPRESS_STAIRS = endStairs("cypress_stairs", "cypress");

    public static final DeferredBlock<Block> CYPRESS_SLAB = endSlab("cypress_slab", "cypress");

    public static final DeferredBlock<Block> CYPRESS_FENCE = endFence("cypress_fence", "cypress");

    public static final DeferredBlock<Block> CYPRESS_FENCE_GATE = endFenceGate("cypress_fence_gate", "cypress");

    public static final DeferredBlock<Block> CYPRESS_DOOR = endDoor("cypress_door", "cypress");

    public static final DeferredBlock<Block> CYPRESS_TRAPDOOR = endTrapdoor("cypress_trapdoor", "cypress");

    public static final DeferredBlock<Block> CYPRESS_BUTTON = endButton("cypress_button", "cypress");

    public static final DeferredBlock<Block> CYPRESS_PRESSURE_PLATE = endPressurePlate("cypress_pressure_plate", "cypress");

    public static final DeferredBlock<Block> CYPRESS_SIGN = endSign("cypress_sign", "cypress");

    public static final DeferredBlock<Block> CYPRESS_WALL_SIGN = endWallSign("cypress_wall_sign", "cypress");

    public static final DeferredBlock<Block> CYPRESS_HANGING_SIGN = endHangingSign("cypress_hanging_sign", "cypress");

    public static final DeferredBlock<Block> CYPRESS_WALL_HANGING_SIGN = endWallHangingSign("cypress_wall_hanging_sign", "cypress");

    /**
     * The dead wood set passes fireproof true to every helper that accepts it, so none of these
     * parts gets ignitedByLava. The sapling still takes the regular planting tag, because only
     * brimwood and cobalt are in RU_NETHER_FAMILIES.
     */
    public static final DeferredBlock<Block> DEAD_LOG = endLog("dead_log", true);

    public static final DeferredBlock<Block> DEAD_WOOD = endLog("dead_wood", true);

    public static final DeferredBlock<Block> DEAD_PLANKS = endWoodCube("dead_planks", true);

    public static final DeferredBlock<Block> STRIPPED_DEAD_LOG = endLog("stripped_dead_log", true);

    public static final DeferredBlock<Block> STRIPPED_DEAD_WOOD = endLog("stripped_dead_wood", true);

    /**
     * Fireproof leaves: burnable leaves the properties as they are, so lava does not ignite them.
     * The falling particle is STANDARD_LEAVES with this set's tint and a chance of 0.025.
     */
    public static final DeferredBlock<Block> DEAD_LEAVES = ruLeaves("dead_leaves", true, () -> ColorParticleOption.create(ModParticles.STANDARD_LEAVES.get(), 0x654630), 0.025F);

    public static final DeferredBlock<Block> DEAD_SAPLING = ruSapling("dead_sapling", "dead");

    public static final DeferredBlock<Block> DEAD_STAIRS = endStairs("dead_stairs", "dead", true);

    public static final DeferredBlock<Block> DEAD_SLAB = endSlab("dead_slab", "dead", true);

    public static final DeferredBlock<Block> DEAD_FENCE = endFence("dead_fence", "dead", true);

    public static final DeferredBlock<Block> DEAD_FENCE_GATE = endFenceGate("dead_fence_gate", "dead", true);

    public static final DeferredBlock<Block> DEAD_DOOR = endDoor("dead_door", "dead", true);

    public static final DeferredBlock<Block> DEAD_TRAPDOOR = endTrapdoor("dead_trapdoor", "dead", true);

    /**
     * endButton has no fireproof overload, but it never calls burnable, so the dead button has no
     * lava ignition either.
     */
    public static final DeferredBlock<Block> DEAD_BUTTON = endButton("dead_button", "dead");

    public static final DeferredBlock<Block> DEAD_PRESSURE_PLATE = endPressurePlate("dead_pressure_plate", "dead", true);

    public static final DeferredBlock<Block> DEAD_SIGN = endSign("dead_sign", "dead", true);

    public static final DeferredBlock<Block> DEAD_WALL_SIGN = endWallSign("dead_wall_sign", "dead", true);

    public static final DeferredBlock<Block> DEAD_HANGING_SIGN = endHangingSign("dead_hanging_sign", "dead", true);

    public static final DeferredBlock<Block> DEAD_WALL_HANGING_SIGN = endWallHangingSign("dead_wall_hanging_sign", "dead", true);

    /**
     * The eucalyptus set uses the standard RU pattern; only its leaves differ.
     */
    public static final DeferredBlock<Block> EUCALYPTUS_LOG = endLog("eucalyptus_log");

    public static final DeferredBlock<Block> EUCALYPTUS_WOOD = endLog("eucalyptus_wood");

    public static final DeferredBlock<Block> EUCALYPTUS_PLANKS = endWoodCube("eucalyptus_planks");

    public static final DeferredBlock<Block> STRIPPED_EUCALYPTUS_LOG = endLog("stripped_eucalyptus_log");

    public static final DeferredBlock<Block> STRIPPED_EUCALYPTUS_WOOD = endLog("stripped_eucalyptus_wood");

    /**
     * Eucalyptus leaves use the LARGE_LEAVES particle with a lower chance of 0.01, against 0.025
     * for standard leaves such as cypress.
     */
    public static final DeferredBlock<Block> EUCALYPTUS_LEAVES = ruLeaves("eucalyptus_leaves", false, () -> ColorParticleOption.create(ModParticles.LARGE_LEAVES.get(), 0x6b9022), 0.01F);

    public static final DeferredBlock<Block> EUCALYPTUS_SAPLING = ruSapling("eucalyptus_sapling", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_STAIRS = endStairs("eucalyptus_stairs", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_SLAB = endSlab("eucalyptus_slab", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_FENCE = endFence("eucalyptus_fence", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_FENCE_GATE = endFenceGate("eucalyptus_fence_gate", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_DOOR = endDoor("eucalyptus_door", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_TRAPDOOR = endTrapdoor("eucalyptus_trapdoor", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_BUTTON = endButton("eucalyptus_button", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_PRESSURE_PLATE = endPressurePlate("eucalyptus_pressure_plate", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_SIGN = endSign("eucalyptus_sign", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_WALL_SIGN = endWallSign("eucalyptus_wall_sign", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_HANGING_SIGN = endHangingSign("eucalyptus_hanging_sign", "eucalyptus");

    public static final DeferredBlock<Block> EUCALYPTUS_WALL_HANGING_SIGN = endWallHangingSign("eucalyptus_wall_hanging_sign", "eucalyptus");

    /**
     * The Joshua set has no ruLeaves entry. Its leaves are registered further down through
     * ruJoshuaLeaves, which builds a JoshuaLeavesBlock.
     */
    public static final DeferredBlock<Block> JOSHUA_LOG = endLog("joshua_log");

    public static final DeferredBlock<Block> JOSHUA_WOOD = endLog("joshua_wood");

    public static final DeferredBlock<Block> JOSHUA_PLANKS = endWoodCube("joshua_planks");

    public static final DeferredBlock<Block> STRIPPED_JOSHUA_LOG = endLog("stripped_joshua_log");

    public static final DeferredBlock<Block> STRIPPED_JOSHUA_WOOD = endLog("stripped_joshua_wood");

    public static final DeferredBlock<Block> JOSHUA_SAPLING = ruSapling("joshua_sapling", "joshua");

    public static final DeferredBlock<Block> JOSHUA_STAIRS = endStairs("joshua_stairs", "joshua");

    public static final DeferredBlock<Block> JOSHUA_SLAB = endSlab("joshua_slab", "joshua");

    public static final DeferredBlock<Block> JOSHUA_FENCE = endFence("joshua_fence", "joshua");

    public static final DeferredBlock<Block> JOSHUA_FENCE_GATE = endFenceGate("joshua_fence_gate", "joshua");

    public static final DeferredBlock<Block> JOSHUA_DOOR = endDoor("joshua_door", "joshua");

    public static final DeferredBlock<Block> JOSHUA_TRAPDOOR = endTrapdoor("joshua_trapdoor", "joshua");

    public static final DeferredBlock<Block> JOSHUA_BUTTON = endButton("joshua_button", "joshua");

    public static final DeferredBlock<Block> JOSHUA_PRESSURE_PLATE = endPressurePlate("joshua_pressure_plate", "joshua");

    public static final DeferredBlock<Block> JOSHUA_SIGN = endSign("joshua_sign", "joshua");

    public static final DeferredBlock<Block> JOSHUA_WALL_SIGN = endWallSign("joshua_wall_sign", "joshua");

    public static final DeferredBlock<Block> JOSHUA_HANGING_SIGN = endHangingSign("joshua_hanging_sign", "joshua");

    public static final DeferredBlock<Block> JOSHUA_WALL_HANGING_SIGN = endWallHangingSign("joshua_wall_hanging_sign", "joshua");

    /**
     * The kapok set uses the standard RU pattern, with LARGE_LEAVES particles at a 0.01 chance
     * like eucalyptus.
     */
    public static final DeferredBlock<Block> KAPOK_LOG = endLog("kapok_log");

    public static final DeferredBlock<Block> KAPOK_WOOD = endLog("kapok_wood");

    public static final DeferredBlock<Block> KAPOK_PLANKS = endWoodCube("kapok_planks");

    public static final DeferredBlock<Block> STRIPPED_KAPOK_LOG = endLog("stripped_kapok_log");

    public static final DeferredBlock<Block> STRIPPED_KAPOK_WOOD = endLog("stripped_kapok_wood");

    public static final DeferredBlock<Block> KAPOK_LEAVES = ruLeaves("kapok_leaves", false, () -> ColorParticleOption.create(ModParticles.LARGE_LEAVES.get(), 0x458727), 0.01F);

    public static final DeferredBlock<Block> KAPOK_SAPLING = ruSapling("kapok_sapling", "kapok");

    public static final DeferredBlock<Block> KAPOK_STAIRS = endStairs("kapok_stairs", "kapok");

    public static final DeferredBlock<Block> KAPOK_SLAB = endSlab("kapok_slab", "kapok");

    public static final DeferredBlock<Block> KAPOK_FENCE = endFence("kapok_fence", "kapok");

    public static final DeferredBlock<Block> KAPOK_FENCE_GATE = endFenceGate("kapok_fence_gate", "kapok");

    public static final DeferredBlock<Block> KAPOK_DOOR = endDoor("kapok_door", "kapok");

    public static final DeferredBlock<Block> KAPOK_TRAPDOOR = endTrapdoor("kapok_trapdoor", "kapok");

    public static final DeferredBlock<Block> KAPOK_BUTTON = endButton("kapok_button", "kapok");

    public static final DeferredBlock<Block> KAPOK_PRESSURE_PLATE = endPressurePlate("kapok_pressure_plate", "kapok");

    public static final DeferredBlock<Block> KAPOK_SIGN = endSign("kapok_sign", "kapok");

    public static final DeferredBlock<Block> KAPOK_WALL_SIGN = endWallSign("kapok_wall_sign", "kapok");

    public static final DeferredBlock<Block> KAPOK_HANGING_SIGN = endHangingSign("kapok_hanging_sign", "kapok");

    public static final DeferredBlock<Block> KAPOK_WALL_HANGING_SIGN = endWallHangingSign("kapok_wall_hanging_sign", "kapok");

    /**
     * The larch set uses the standard RU pattern. Its leaves use the PINE_LEAVES particle at a
     * 0.01 chance.
     */
    public static final DeferredBlock<Block> LARCH_LOG = endLog("larch_log");

    public static final DeferredBlock<Block> LARCH_WOOD = endLog("larch_wood");

    public static final DeferredBlock<Block> LARCH_PLANKS = endWoodCube("larch_planks");

    public static final DeferredBlock<Block> STRIPPED_LARCH_LOG = endLog("stripped_larch_log");

    public static final DeferredBlock<Block> STRIPPED_LARCH_WOOD = endLog("stripped_larch_wood");

    public static final DeferredBlock<Block> LARCH_LEAVES = ruLeaves("larch_leaves", false, () -> ColorParticleOption.create(ModParticles.PINE_LEAVES.get(), 0x424c2e), 0.01F);

    public static final DeferredBlock<Block> LARCH_SAPLING = ruSapling("larch_sapling", "larch");

    /**
     * The golden leaves are declared with the larch set, but their sapling is a separate
     * ruStandaloneSapling further down that grows tree/larch_golden.
     */
    public static final DeferredBlock<Block> GOLDEN_LARCH_LEAVES = ruLeaves("golden_larch_leaves", false, () -> ColorParticleOption.create(ModParticles.PINE_LEAVES.get(), 0x897237), 0.01F);

    public static final DeferredBlock<Block> LARCH_STAIRS = endStairs("larch_stairs", "larch");

    public static final DeferredBlock<Block> LARCH_SLAB = endSlab("larch_slab", "larch");

    public static final DeferredBlock<Block> LARCH_FENCE = endFence("larch_fence", "larch");

    public static final DeferredBlock<Block> LARCH_FENCE_GATE = endFenceGate("larch_fence_gate", "larch");

    public static final DeferredBlock<Block> LARCH_DOOR = endDoor("larch_door", "larch");

    public static final DeferredBlock<Block> LARCH_TRAPDOOR = endTrapdoor("larch_trapdoor", "larch");

    public static final DeferredBlock<Block> LARCH_BUTTON = endButton("larch_button", "larch");

    public static final DeferredBlock<Block> LARCH_PRESSURE_PLATE = endPressurePlate("larch_pressure_plate", "larch");

    public static final DeferredBlock<Block> LARCH_SIGN = endSign("larch_sign", "larch");

    public static final DeferredBlock<Block> LARCH_WALL_SIGN = endWallSign("larch_wall_sign", "larch");

    public static final DeferredBlock<Block> LARCH_HANGING_SIGN = endHangingSign("larch_hanging_sign", "larch");

    public static final DeferredBlock<Block> LARCH_WALL_HANGING_SIGN = endWallHangingSign("larch_wall_hanging_sign", "larch");

    /**
     * The magnolia set uses the standard RU pattern, with tinted MAGNOLIA_LEAVES particles for its
     * plain leaves.
     */
    public static final DeferredBlock<Block> MAGNOLIA_LOG = endLog("magnolia_log");

    public static final DeferredBlock<Block> MAGNOLIA_WOOD = endLog("magnolia_wood");

    public static final DeferredBlock<Block> MAGNOLIA_PLANKS = endWoodCube("magnolia_planks");

    public static final DeferredBlock<Block> STRIPPED_MAGNOLIA_LOG = endLog("stripped_magnolia_log");

    public static final DeferredBlock<Block> STRIPPED_MAGNOLIA_WOOD = endLog("stripped_magnolia_wood");

    public static final DeferredBlock<Block> MAGNOLIA_LEAVES = ruLeaves("magnolia_leaves", false, () -> ColorParticleOption.create(ModParticles.MAGNOLIA_LEAVES.get(), 0x80bd29), 0.025F);

    public static final DeferredBlock<Block> MAGNOLIA_SAPLING = ruSapling("magnolia_sapling", "magnolia");

    /**
     * The coloured magnolia leaves hand RuLeavesBlock the registered particle itself, with no
     * ColorParticleOption tint, so each colour has its own particle type.
     */
    public static final DeferredBlock<Block> BLUE_MAGNOLIA_LEAVES = ruLeaves("blue_magnolia_leaves", false, () -> ModParticles.BLUE_MAGNOLIA_LEAVES.get(), 0.025F);

    public static final DeferredBlock<Block> PINK_MAGNOLIA_LEAVES = ruLeaves("pink_magnolia_leaves", false, () -> ModParticles.PINK_MAGNOLIA_LEAVES.get(), 0.025F);

    public static final DeferredBlock<Block> WHITE_MAGNOLIA_LEAVES = ruLeaves("white_magnolia_leaves", false, () -> ModParticles.WHITE_MAGNOLIA_LEAVES.get(), 0.025F);

    public static final DeferredBlock<Block> MAGNOLIA_STAIRS = endStairs("magnolia_stairs", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_SLAB = endSlab("magnolia_slab", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_FENCE = endFence("magnolia_fence", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_FENCE_GATE = endFenceGate("magnolia_fence_gate", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_DOOR = endDoor("magnolia_door", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_TRAPDOOR = endTrapdoor("magnolia_trapdoor", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_BUTTON = endButton("magnolia_button", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_PRESSURE_PLATE = endPressurePlate("magnolia_pressure_plate", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_SIGN = endSign("magnolia_sign", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_WALL_SIGN = endWallSign("magnolia_wall_sign", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_HANGING_SIGN = endHangingSign("magnolia_hanging_sign", "magnolia");

    public static final DeferredBlock<Block> MAGNOLIA_WALL_HANGING_SIGN = endWallHangingSign("magnolia_wall_hanging_sign", "magnolia");

    /**
     * The maple set uses the standard RU pattern. Its three leaf colours all use the SMALL_LEAVES
     * particle and differ only in tint.
     */
    public static final DeferredBlock<Block> MAPLE_LOG = endLog("maple_log");

    public static final DeferredBlock<Block> MAPLE_WOOD = endLog("maple_wood");

    public static final DeferredBlock<Block> MAPLE_PLANKS = endWoodCube("maple_planks");

    public static final DeferredBlock<Block> STRIPPED_MAPLE_LOG = endLog("stripped_maple_log");

    public static final DeferredBlock<Block> STRIPPED_MAPLE_WOOD = endLog("stripped_maple_wood");

    public static final DeferredBlock<Block> MAPLE_LEAVES = ruLeaves("maple_leaves", false, () -> ColorParticleOption.create(ModParticles.SMALL_LEAVES.get(), 0x3a5d18), 0.025F);

    public static final DeferredBlock<Block> MAPLE_SAPLING = ruSapling("maple_sapling", "maple");

    /**
     * Red and orange maple leaves use the same particle and chance as plain maple leaves. Their
     * saplings are separate standalone saplings further down.
     */
    public static final DeferredBlock<Block> RED_MAPLE_LEAVES = ruLeaves("red_maple_leaves", false, () -> ColorParticleOption.create(ModParticles.SMALL_LEAVES.get(), 0x8f2320), 0.025F);

    public static final DeferredBlock<Block> ORANGE_MAPLE_LEAVES = ruLeaves("orange_maple_leaves", false, () -> ColorParticleOption.create(ModParticles.SMALL_LEAVES.get(), 0x98541f), 0.025F);

    public static final DeferredBlock<Block> MAPLE_STAIRS = endStairs("maple_stairs", "maple");

    public static final DeferredBlock<Block> MAPLE_SLAB = endSlab("maple_slab", "maple");

    public static final DeferredBlock<Block> MAPLE_FENCE = endFence("maple_fence", "maple");

    public static final DeferredBlock<Block> MAPLE_FENCE_GATE = endFenceGate("maple_fence_gate", "maple");

    public static final DeferredBlock<Block> MAPLE_DOOR = endDoor("maple_door", "maple");

    public static final DeferredBlock<Block> MAPLE_TRAPDOOR = endTrapdoor("maple_trapdoor", "maple");

    public static final DeferredBlock<Block> MAPLE_BUTTON = endButton("maple_button", "maple");

    public static final DeferredBlock<Block> MAPLE_PRESSURE_PLATE = endPressurePlate("maple_pressure_plate", "maple");

    public static final DeferredBlock<Block> MAPLE_SIGN = endSign("maple_sign", "maple");

    public static final DeferredBlock<Block> MAPLE_WALL_SIGN = endWallSign("maple_wall_sign", "maple");

    public static final DeferredBlock<Block> MAPLE_HANGING_SIGN = endHangingSign("maple_hanging_sign", "maple");

    public static final DeferredBlock<Block> MAPLE_WALL_HANGING_SIGN = endWallHangingSign("maple_wall_hanging_sign", "maple");

    /**
     * The palm set begins here. Its fence, gate, door, trapdoor, button, plate and signs come
     * after the slab, in a block of their own.
     */
    public static final DeferredBlock<Block> PALM_LOG = endLog("palm_log");

    public static final DeferredBlock<Block> PALM_WOOD = endLog("palm_wood");

    public static final DeferredBlock<Block> PALM_PLANKS = endWoodCube("palm_planks");

    public static final DeferredBlock<Block> STRIPPED_PALM_LOG = endLog("stripped_palm_log");

    public static final DeferredBlock<Block> STRIPPED_PALM_WOOD = endLog("stripped_palm_wood");

    /**
     * Palm leaves use LARGE_LEAVES at a 0.01 chance, the same particle and chance as eucalyptus
     * and kapok.
     */
    public static final DeferredBlock<Block> PALM_LEAVES = ruLeaves("palm_leaves", false, () -> ColorParticleOption.create(ModParticles.LARGE_LEAVES.get(), 0x3e9429), 0.01F);

    public static final DeferredBlock<Block> PALM_SAPLING = ruSapling("palm_sapling", "palm");

    public static final DeferredBlock<Block> PALM_STAIRS = endStairs("palm_stairs", "palm");

    public static final DeferredBlock<Block> PALM_SLAB = endSlab("palm_slab", "palm");

    // Palm wood set: the parts not declared above
    public static final DeferredBlock<Block> PALM_FENCE = endFence("palm_fence", "palm");
    /**
     * These remaining palm parts follow the same helpers as the other non-fireproof sets, so none
     * glows and all can be ignited by lava.
     */
    public static final DeferredBlock<Block> PALM_FENCE_GATE = endFenceGate("palm_fence_gate", "palm");
    public static final DeferredBlock<Block> PALM_DOOR = endDoor("palm_door", "palm");
    public static final DeferredBlock<Block> PALM_TRAPDOOR = endTrapdoor("palm_trapdoor", "palm");
    public static final DeferredBlock<Block> PALM_BUTTON = endButton("palm_button", "palm");
    public static final DeferredBlock<Block> PALM_PRESSURE_PLATE = endPressurePlate("palm_pressure_plate", "palm");
    public static final DeferredBlock<Block> PALM_SIGN = endSign("palm_sign", "palm");
    public static final DeferredBlock<Block> PALM_WALL_SIGN = endWallSign("palm_wall_sign", "palm");
    public static final DeferredBlock<Block> PALM_HANGING_SIGN = endHangingSign("palm_hanging_sign", "palm");
    public static final DeferredBlock<Block> PALM_WALL_HANGING_SIGN =
            endWallHangingSign("palm_wall_hanging_sign", "palm");

    // Umbrella tree wood set: the parts not declared above
    public static final DeferredBlock<Block> UMBRELLA_TREE_STAIRS = endStairs("umbrella_tree_stairs", "umbrella_tree");
    /**
     * The umbrella tree's shaped parts are declared well below its logs and planks. Its stairs
     * still find umbrella_tree_planks by name, because the planks are declared earlier.
     */
    public static final DeferredBlock<Block> UMBRELLA_TREE_SLAB = endSlab("umbrella_tree_slab", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_FENCE = endFence("umbrella_tree_fence", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_FENCE_GATE =
            endFenceGate("umbrella_tree_fence_gate", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_DOOR = endDoor("umbrella_tree_door", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_TRAPDOOR =
            endTrapdoor("umbrella_tree_trapdoor", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_BUTTON = endButton("umbrella_tree_button", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_PRESSURE_PLATE =
            endPressurePlate("umbrella_tree_pressure_plate", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_SIGN = endSign("umbrella_tree_sign", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_WALL_SIGN =
            endWallSign("umbrella_tree_wall_sign", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_HANGING_SIGN =
            endHangingSign("umbrella_tree_hanging_sign", "umbrella_tree");
    public static final DeferredBlock<Block> UMBRELLA_TREE_WALL_HANGING_SIGN =
            endWallHangingSign("umbrella_tree_wall_hanging_sign", "umbrella_tree");

    // Mossy glowshroom wood set
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_LOG = endLog("mossy_glowshroom_log");
    /**
     * The mossy glowshroom set has no leaves. Its cap and hymenophore are tinted caps and its fur
     * is an EndFurBlock, while the sapling is declared much further down.
     */
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_WOOD = endLog("mossy_glowshroom_wood");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_PLANKS = endWoodCube("mossy_glowshroom_planks");
    public static final DeferredBlock<Block> STRIPPED_MOSSY_GLOWSHROOM_LOG = endLog("stripped_mossy_glowshroom_log");
    public static final DeferredBlock<Block> STRIPPED_MOSSY_GLOWSHROOM_WOOD = endLog("stripped_mossy_glowshroom_wood");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_CAP = endTintedCap("mossy_glowshroom_cap");
    /**
     * The hymenophore uses the same TintedStepBlock properties as the cap above it.
     */
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_HYMENOPHORE =
            endTintedCap("mossy_glowshroom_hymenophore");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_FUR = endFur("mossy_glowshroom_fur");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_STAIRS =
            endStairs("mossy_glowshroom_stairs", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_SLAB =
            endSlab("mossy_glowshroom_slab", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_FENCE =
            endFence("mossy_glowshroom_fence", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_FENCE_GATE =
            endFenceGate("mossy_glowshroom_fence_gate", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_DOOR =
            endDoor("mossy_glowshroom_door", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_TRAPDOOR =
            endTrapdoor("mossy_glowshroom_trapdoor", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_BUTTON =
            endButton("mossy_glowshroom_button", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_PRESSURE_PLATE =
            endPressurePlate("mossy_glowshroom_pressure_plate", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_SIGN =
            endSign("mossy_glowshroom_sign", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_WALL_SIGN =
            endWallSign("mossy_glowshroom_wall_sign", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_HANGING_SIGN =
            endHangingSign("mossy_glowshroom_hanging_sign", "mossy_glowshroom");
    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_WALL_HANGING_SIGN =
            endWallHangingSign("mossy_glowshroom_wall_hanging_sign", "mossy_glowshroom");

    // Jellyshroom wood set
    // The jellyshroom stem is thin, so its logs take the slim log shape.
    public static final DeferredBlock<Block> JELLYSHROOM_LOG = endSlimLog("jellyshroom_log");
    /**
     * Only the two logs use the slim shape; the wood blocks keep the full-size pillar from endLog.
     */
    public static final DeferredBlock<Block> JELLYSHROOM_WOOD = endLog("jellyshroom_wood");
    public static final DeferredBlock<Block> JELLYSHROOM_PLANKS = endWoodCube("jellyshroom_planks");
    /**
     * Like the jellyshroom log, this uses SlimLogBlock with noOcclusion, so faces of the blocks
     * around the thinner model still render.
     */
    public static final DeferredBlock<Block> STRIPPED_JELLYSHROOM_LOG = endSlimLog("stripped_jellyshroom_log");
    public static final DeferredBlock<Block> STRIPPED_JELLYSHROOM_WOOD = endLog("stripped_jellyshroom_wood");
    /**
     * The purple cap is a tinted cap with slime sounds, like the helix tree leaves.
     */
    public static final DeferredBlock<Block> JELLYSHROOM_CAP_PURPLE = endTintedCap("jellyshroom_cap_purple");
    public static final DeferredBlock<Block> JELLYSHROOM_STAIRS = endStairs("jellyshroom_stairs", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_SLAB = endSlab("jellyshroom_slab", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_FENCE = endFence("jellyshroom_fence", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_FENCE_GATE =
            endFenceGate("jellyshroom_fence_gate", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_DOOR = endDoor("jellyshroom_door", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_TRAPDOOR = endTrapdoor("jellyshroom_trapdoor", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_BUTTON = endButton("jellyshroom_button", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_PRESSURE_PLATE =
            endPressurePlate("jellyshroom_pressure_plate", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_SIGN = endSign("jellyshroom_sign", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_WALL_SIGN =
            endWallSign("jellyshroom_wall_sign", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_HANGING_SIGN =
            endHangingSign("jellyshroom_hanging_sign", "jellyshroom");
    public static final DeferredBlock<Block> JELLYSHROOM_WALL_HANGING_SIGN =
            endWallHangingSign("jellyshroom_wall_hanging_sign", "jellyshroom");

    // End lotus wood set
    public static final DeferredBlock<Block> END_LOTUS_LOG = endLog("end_lotus_log");
    /**
     * The End lotus set has no leaves and no sapling; it provides only the log, plank and shaped
     * parts.
     */
    public static final DeferredBlock<Block> END_LOTUS_WOOD = endLog("end_lotus_wood");
    public static final DeferredBlock<Block> END_LOTUS_PLANKS = endWoodCube("end_lotus_planks");
    public static final DeferredBlock<Block> STRIPPED_END_LOTUS_LOG = endLog("stripped_end_lotus_log");
    public static final DeferredBlock<Block> STRIPPED_END_LOTUS_WOOD = endLog("stripped_end_lotus_wood");
    public static final DeferredBlock<Block> END_LOTUS_STAIRS = endStairs("end_lotus_stairs", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_SLAB = endSlab("end_lotus_slab", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_FENCE = endFence("end_lotus_fence", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_FENCE_GATE = endFenceGate("end_lotus_fence_gate", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_DOOR = endDoor("end_lotus_door", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_TRAPDOOR = endTrapdoor("end_lotus_trapdoor", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_BUTTON = endButton("end_lotus_button", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_PRESSURE_PLATE =
            endPressurePlate("end_lotus_pressure_plate", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_SIGN = endSign("end_lotus_sign", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_WALL_SIGN = endWallSign("end_lotus_wall_sign", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_HANGING_SIGN =
            endHangingSign("end_lotus_hanging_sign", "end_lotus");
    public static final DeferredBlock<Block> END_LOTUS_WALL_HANGING_SIGN =
            endWallHangingSign("end_lotus_wall_hanging_sign", "end_lotus");

    // Ashen wood set
    public static final DeferredBlock<Block> ASHEN_LOG = endLog("ashen_log");
    /**
     * The ashen set calls ruLeaves without a particle. Its sapling is a standalone sapling further
     * down that grows tree/ashen.
     */
    public static final DeferredBlock<Block> ASHEN_WOOD = endLog("ashen_wood");
    public static final DeferredBlock<Block> ASHEN_PLANKS = endWoodCube("ashen_planks");
    public static final DeferredBlock<Block> STRIPPED_ASHEN_LOG = endLog("stripped_ashen_log");
    public static final DeferredBlock<Block> STRIPPED_ASHEN_WOOD = endLog("stripped_ashen_wood");
    /**
     * The two-argument ruLeaves passes a null particle supplier and a chance of 0 to
     * RuLeavesBlock.
     */
    public static final DeferredBlock<Block> ASHEN_LEAVES = ruLeaves("ashen_leaves", false);
    public static final DeferredBlock<Block> ASHEN_STAIRS = endStairs("ashen_stairs", "ashen");
    public static final DeferredBlock<Block> ASHEN_SLAB = endSlab("ashen_slab", "ashen");
    public static final DeferredBlock<Block> ASHEN_FENCE = endFence("ashen_fence", "ashen");
    public static final DeferredBlock<Block> ASHEN_FENCE_GATE = endFenceGate("ashen_fence_gate", "ashen");
    public static final DeferredBlock<Block> ASHEN_DOOR = endDoor("ashen_door", "ashen");
    public static final DeferredBlock<Block> ASHEN_TRAPDOOR = endTrapdoor("ashen_trapdoor", "ashen");
    public static final DeferredBlock<Block> ASHEN_BUTTON = endButton("ashen_button", "ashen");
    public static final DeferredBlock<Block> ASHEN_PRESSURE_PLATE = endPressurePlate("ashen_pressure_plate", "ashen");
    public static final DeferredBlock<Block> ASHEN_SIGN = endSign("ashen_sign", "ashen");
    public static final DeferredBlock<Block> ASHEN_WALL_SIGN = endWallSign("ashen_wall_sign", "ashen");
    public static final DeferredBlock<Block> ASHEN_HANGING_SIGN = endHangingSign("ashen_hanging_sign", "ashen");
    public static final DeferredBlock<Block> ASHEN_WALL_HANGING_SIGN =
            endWallHangingSign("ashen_wall_hanging_sign", "ashen");

    // Baobab wood set
    public static final DeferredBlock<Block> BAOBAB_LOG = endLog("baobab_log");
    /**
     * The baobab set has particle-free leaves. Its sapling is registered further down with
     * ruSapling and the regular planting tag.
     */
    public static final DeferredBlock<Block> BAOBAB_WOOD = endLog("baobab_wood");
    public static final DeferredBlock<Block> BAOBAB_PLANKS = endWoodCube("baobab_planks");
    public static final DeferredBlock<Block> STRIPPED_BAOBAB_LOG = endLog("stripped_baobab_log");
    public static final DeferredBlock<Block> STRIPPED_BAOBAB_WOOD = endLog("stripped_baobab_wood");
    public static final DeferredBlock<Block> BAOBAB_LEAVES = ruLeaves("baobab_leaves", false);
    public static final DeferredBlock<Block> BAOBAB_STAIRS = endStairs("baobab_stairs", "baobab");
    public static final DeferredBlock<Block> BAOBAB_SLAB = endSlab("baobab_slab", "baobab");
    public static final DeferredBlock<Block> BAOBAB_FENCE = endFence("baobab_fence", "baobab");
    public static final DeferredBlock<Block> BAOBAB_FENCE_GATE = endFenceGate("baobab_fence_gate", "baobab");
    public static final DeferredBlock<Block> BAOBAB_DOOR = endDoor("baobab_door", "baobab");
    public static final DeferredBlock<Block> BAOBAB_TRAPDOOR = endTrapdoor("baobab_trapdoor", "baobab");
    public static final DeferredBlock<Block> BAOBAB_BUTTON = endButton("baobab_button", "baobab");
    public static final DeferredBlock<Block> BAOBAB_PRESSURE_PLATE =
            endPressurePlate("baobab_pressure_plate", "baobab");
    public static final DeferredBlock<Block> BAOBAB_SIGN = endSign("baobab_sign", "baobab");
    public static final DeferredBlock<Block> BAOBAB_WALL_SIGN = endWallSign("baobab_wall_sign", "baobab");
    public static final DeferredBlock<Block> BAOBAB_HANGING_SIGN = endHangingSign("baobab_hanging_sign", "baobab");
    public static final DeferredBlock<Block> BAOBAB_WALL_HANGING_SIGN =
            endWallHangingSign("baobab_wall_hanging_sign", "baobab");

    // Blackwood wood set
    public static final DeferredBlock<Block> BLACKWOOD_LOG = endLog("blackwood_log");
    /**
     * The blackwood set has particle-free leaves. Its sapling is registered further down with the
     * regular planting tag.
     */
    public static final DeferredBlock<Block> BLACKWOOD_WOOD = endLog("blackwood_wood");
    public static final DeferredBlock<Block> BLACKWOOD_PLANKS = endWoodCube("blackwood_planks");
    public static final DeferredBlock<Block> STRIPPED_BLACKWOOD_LOG = endLog("stripped_blackwood_log");
    public static final DeferredBlock<Block> STRIPPED_BLACKWOOD_WOOD = endLog("stripped_blackwood_wood");
    public static final DeferredBlock<Block> BLACKWOOD_LEAVES = ruLeaves("blackwood_leaves", false);
    public static final DeferredBlock<Block> BLACKWOOD_STAIRS = endStairs("blackwood_stairs", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_SLAB = endSlab("blackwood_slab", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_FENCE = endFence("blackwood_fence", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_FENCE_GATE = endFenceGate("blackwood_fence_gate", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_DOOR = endDoor("blackwood_door", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_TRAPDOOR = endTrapdoor("blackwood_trapdoor", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_BUTTON = endButton("blackwood_button", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_PRESSURE_PLATE =
            endPressurePlate("blackwood_pressure_plate", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_SIGN = endSign("blackwood_sign", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_WALL_SIGN = endWallSign("blackwood_wall_sign", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_HANGING_SIGN =
            endHangingSign("blackwood_hanging_sign", "blackwood");
    public static final DeferredBlock<Block> BLACKWOOD_WALL_HANGING_SIGN =
            endWallHangingSign("blackwood_wall_hanging_sign", "blackwood");

    // Brimwood wood set
    public static final DeferredBlock<Block> BRIMWOOD_LOG = endLog("brimwood_log", true);
    /** The magma-veined brimwood log; WOOD_LIGHT gives it light 7. */
    public static final DeferredBlock<Block> BRIMWOOD_LOG_MAGMA =
            BLOCKS.registerBlock("brimwood_log_magma", MagmaLogBlock::new,
                    () -> glow("brimwood_log_magma", BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                            .strength(2.0F).sound(SoundType.WOOD)));
    /**
     * Every brimwood part that goes through glow takes its light from WOOD_LIGHT. Brimwood wood
     * glows at 5, like the log.
     */
    public static final DeferredBlock<Block> BRIMWOOD_WOOD = endLog("brimwood_wood", true);
    /**
     * WOOD_LIGHT gives brimwood planks a light of 3, and fireproof true leaves them without lava
     * ignition.
     */
    public static final DeferredBlock<Block> BRIMWOOD_PLANKS = endWoodCube("brimwood_planks", true);
    /**
     * Stripped brimwood logs and wood glow at 3, dimmer than the unstripped ones at 5.
     */
    public static final DeferredBlock<Block> STRIPPED_BRIMWOOD_LOG = endLog("stripped_brimwood_log", true);
    public static final DeferredBlock<Block> STRIPPED_BRIMWOOD_WOOD = endLog("stripped_brimwood_wood", true);
    /**
     * ruLeaves never calls glow, so brimwood leaves stay unlit. Being fireproof, lava does not
     * ignite them.
     */
    public static final DeferredBlock<Block> BRIMWOOD_LEAVES = ruLeaves("brimwood_leaves", true);
    /**
     * The stairs find brimwood_planks by name and get light 3 from WOOD_LIGHT.
     */
    public static final DeferredBlock<Block> BRIMWOOD_STAIRS = endStairs("brimwood_stairs", "brimwood", true);
    public static final DeferredBlock<Block> BRIMWOOD_SLAB = endSlab("brimwood_slab", "brimwood", true);
    public static final DeferredBlock<Block> BRIMWOOD_FENCE = endFence("brimwood_fence", "brimwood", true);
    public static final DeferredBlock<Block> BRIMWOOD_FENCE_GATE =
            endFenceGate("brimwood_fence_gate", "brimwood", true);
    /**
     * WOOD_LIGHT gives the brimwood door a light of 4, the brightest of the shaped parts.
     */
    public static final DeferredBlock<Block> BRIMWOOD_DOOR = endDoor("brimwood_door", "brimwood", true);
    /**
     * The trapdoor glows at 2, one step below the other brimwood parts at 3.
     */
    public static final DeferredBlock<Block> BRIMWOOD_TRAPDOOR = endTrapdoor("brimwood_trapdoor", "brimwood", true);
    /**
     * endButton still passes its properties through glow, so the brimwood button gets light 1 from
     * WOOD_LIGHT.
     */
    public static final DeferredBlock<Block> BRIMWOOD_BUTTON = endButton("brimwood_button", "brimwood");
    /**
     * The pressure plate glows at 1, like the button.
     */
    public static final DeferredBlock<Block> BRIMWOOD_PRESSURE_PLATE =
            endPressurePlate("brimwood_pressure_plate", "brimwood", true);
    /**
     * All four brimwood sign types are listed at 3 in WOOD_LIGHT.
     */
    public static final DeferredBlock<Block> BRIMWOOD_SIGN = endSign("brimwood_sign", "brimwood", true);
    public static final DeferredBlock<Block> BRIMWOOD_WALL_SIGN = endWallSign("brimwood_wall_sign", "brimwood", true);
    public static final DeferredBlock<Block> BRIMWOOD_HANGING_SIGN =
            endHangingSign("brimwood_hanging_sign", "brimwood", true);
    public static final DeferredBlock<Block> BRIMWOOD_WALL_HANGING_SIGN =
            endWallHangingSign("brimwood_wall_hanging_sign", "brimwood", true);

    // Cobalt wood set
    public static final DeferredBlock<Block> COBALT_LOG = endLog("cobalt_log", true);
    /**
     * Every cobalt part here is fireproof. No cobalt id is in WOOD_LIGHT, so none glows; the signs
     * were declared further up.
     */
    public static final DeferredBlock<Block> COBALT_WOOD = endLog("cobalt_wood", true);
    public static final DeferredBlock<Block> COBALT_PLANKS = endWoodCube("cobalt_planks", true);
    public static final DeferredBlock<Block> STRIPPED_COBALT_LOG = endLog("stripped_cobalt_log", true);
    public static final DeferredBlock<Block> STRIPPED_COBALT_WOOD = endLog("stripped_cobalt_wood", true);
    /**
     * The webbing is built as fireproof RU leaves without a particle, so lava does not ignite it
     * and no falling particle is set.
     */
    public static final DeferredBlock<Block> COBALT_WEBBING = ruLeaves("cobalt_webbing", true);
    public static final DeferredBlock<Block> COBALT_STAIRS = endStairs("cobalt_stairs", "cobalt", true);
    public static final DeferredBlock<Block> COBALT_SLAB = endSlab("cobalt_slab", "cobalt", true);
    public static final DeferredBlock<Block> COBALT_FENCE = endFence("cobalt_fence", "cobalt", true);
    public static final DeferredBlock<Block> COBALT_FENCE_GATE = endFenceGate("cobalt_fence_gate", "cobalt", true);
    public static final DeferredBlock<Block> COBALT_DOOR = endDoor("cobalt_door", "cobalt", true);
    public static final DeferredBlock<Block> COBALT_TRAPDOOR = endTrapdoor("cobalt_trapdoor", "cobalt", true);
    public static final DeferredBlock<Block> COBALT_BUTTON = endButton("cobalt_button", "cobalt");
    public static final DeferredBlock<Block> COBALT_PRESSURE_PLATE =
            endPressurePlate("cobalt_pressure_plate", "cobalt", true);

    // Pine wood set
    /** The pine log is the mod's PineLogBlock, an axis-rotated log like the others. */
    public static final DeferredBlock<Block> PINE_LOG =
            BLOCKS.registerBlock("pine_log", PineLogBlock::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F)
                            .sound(SoundType.WOOD).ignitedByLava());
    /**
     * PINE_LOG above is built directly as a PineLogBlock; the remaining pine parts use the shared
     * helpers and can be ignited by lava.
     */
    public static final DeferredBlock<Block> PINE_WOOD = endLog("pine_wood");
    public static final DeferredBlock<Block> PINE_PLANKS = endWoodCube("pine_planks");
    public static final DeferredBlock<Block> STRIPPED_PINE_LOG = endLog("stripped_pine_log");
    public static final DeferredBlock<Block> STRIPPED_PINE_WOOD = endLog("stripped_pine_wood");
    public static final DeferredBlock<Block> PINE_LEAVES = ruLeaves("pine_leaves", false);
    /**
     * Dead pine leaves use the pine wood set but have their own standalone sapling further down.
     */
    public static final DeferredBlock<Block> DEAD_PINE_LEAVES = ruLeaves("dead_pine_leaves", false);
    public static final DeferredBlock<Block> PINE_STAIRS = endStairs("pine_stairs", "pine");
    public static final DeferredBlock<Block> PINE_SLAB = endSlab("pine_slab", "pine");
    public static final DeferredBlock<Block> PINE_FENCE = endFence("pine_fence", "pine");
    public static final DeferredBlock<Block> PINE_FENCE_GATE = endFenceGate("pine_fence_gate", "pine");
    public static final DeferredBlock<Block> PINE_DOOR = endDoor("pine_door", "pine");
    public static final DeferredBlock<Block> PINE_TRAPDOOR = endTrapdoor("pine_trapdoor", "pine");
    public static final DeferredBlock<Block> PINE_BUTTON = endButton("pine_button", "pine");
    public static final DeferredBlock<Block> PINE_PRESSURE_PLATE = endPressurePlate("pine_pressure_plate", "pine");
    public static final DeferredBlock<Block> PINE_SIGN = endSign("pine_sign", "pine");
    public static final DeferredBlock<Block> PINE_WALL_SIGN = endWallSign("pine_wall_sign", "pine");
    public static final DeferredBlock<Block> PINE_HANGING_SIGN = endHangingSign("pine_hanging_sign", "pine");
    public static final DeferredBlock<Block> PINE_WALL_HANGING_SIGN =
            endWallHangingSign("pine_wall_hanging_sign", "pine");

    // Redwood wood set
    public static final DeferredBlock<Block> REDWOOD_LOG = endLog("redwood_log");
    /**
     * The redwood set uses the standard RU pattern with particle-free leaves.
     */
    public static final DeferredBlock<Block> REDWOOD_WOOD = endLog("redwood_wood");
    public static final DeferredBlock<Block> REDWOOD_PLANKS = endWoodCube("redwood_planks");
    public static final DeferredBlock<Block> STRIPPED_REDWOOD_LOG = endLog("stripped_redwood_log");
    public static final DeferredBlock<Block> STRIPPED_REDWOOD_WOOD = endLog("stripped_redwood_wood");
    public static final DeferredBlock<Block> REDWOOD_LEAVES = ruLeaves("redwood_leaves", false);
    public static final DeferredBlock<Block> REDWOOD_STAIRS = endStairs("redwood_stairs", "redwood");
    public static final DeferredBlock<Block> REDWOOD_SLAB = endSlab("redwood_slab", "redwood");
    public static final DeferredBlock<Block> REDWOOD_FENCE = endFence("redwood_fence", "redwood");
    public static final DeferredBlock<Block> REDWOOD_FENCE_GATE = endFenceGate("redwood_fence_gate", "redwood");
    public static final DeferredBlock<Block> REDWOOD_DOOR = endDoor("redwood_door", "redwood");
    public static final DeferredBlock<Block> REDWOOD_TRAPDOOR = endTrapdoor("redwood_trapdoor", "redwood");
    public static final DeferredBlock<Block> REDWOOD_BUTTON = endButton("redwood_button", "redwood");
    public static final DeferredBlock<Block> REDWOOD_PRESSURE_PLATE =
            endPressurePlate("redwood_pressure_plate", "redwood");
    public static final DeferredBlock<Block> REDWOOD_SIGN = endSign("redwood_sign", "redwood");
    public static final DeferredBlock<Block> REDWOOD_WALL_SIGN = endWallSign("redwood_wall_sign", "redwood");
    public static final DeferredBlock<Block> REDWOOD_HANGING_SIGN = endHangingSign("redwood_hanging_sign", "redwood");
    public static final DeferredBlock<Block> REDWOOD_WALL_HANGING_SIGN =
            endWallHangingSign("redwood_wall_hanging_sign", "redwood");

    // Silver birch wood set
    public static final DeferredBlock<Block> SILVER_BIRCH_LOG = endLog("silver_birch_log");
    /**
     * The silver birch set uses the standard RU pattern. Its sapling is a standalone sapling that
     * grows tree/silver_birch.
     */
    public static final DeferredBlock<Block> SILVER_BIRCH_WOOD = endLog("silver_birch_wood");
    public static final DeferredBlock<Block> SILVER_BIRCH_PLANKS = endWoodCube("silver_birch_planks");
    public static final DeferredBlock<Block> STRIPPED_SILVER_BIRCH_LOG = endLog("stripped_silver_birch_log");
    public static final DeferredBlock<Block> STRIPPED_SILVER_BIRCH_WOOD = endLog("stripped_silver_birch_wood");
    public static final DeferredBlock<Block> SILVER_BIRCH_LEAVES = ruLeaves("silver_birch_leaves", false);
    public static final DeferredBlock<Block> SILVER_BIRCH_STAIRS = endStairs("silver_birch_stairs", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_SLAB = endSlab("silver_birch_slab", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_FENCE = endFence("silver_birch_fence", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_FENCE_GATE =
            endFenceGate("silver_birch_fence_gate", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_DOOR = endDoor("silver_birch_door", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_TRAPDOOR =
            endTrapdoor("silver_birch_trapdoor", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_BUTTON = endButton("silver_birch_button", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_PRESSURE_PLATE =
            endPressurePlate("silver_birch_pressure_plate", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_SIGN = endSign("silver_birch_sign", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_WALL_SIGN =
            endWallSign("silver_birch_wall_sign", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_HANGING_SIGN =
            endHangingSign("silver_birch_hanging_sign", "silver_birch");
    public static final DeferredBlock<Block> SILVER_BIRCH_WALL_HANGING_SIGN =
            endWallHangingSign("silver_birch_wall_hanging_sign", "silver_birch");

    // Small oak wood set
    public static final DeferredBlock<Block> SMALL_OAK_LOG = endLog("small_oak_log");
    /**
     * The small oak set has no leaves and no sapling of its own.
     */
    public static final DeferredBlock<Block> SMALL_OAK_WOOD = endLog("small_oak_wood");
    public static final DeferredBlock<Block> SMALL_OAK_PLANKS = endWoodCube("small_oak_planks");
    public static final DeferredBlock<Block> STRIPPED_SMALL_OAK_LOG = endLog("stripped_small_oak_log");
    public static final DeferredBlock<Block> STRIPPED_SMALL_OAK_WOOD = endLog("stripped_small_oak_wood");
    public static final DeferredBlock<Block> SMALL_OAK_STAIRS = endStairs("small_oak_stairs", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_SLAB = endSlab("small_oak_slab", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_FENCE = endFence("small_oak_fence", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_FENCE_GATE = endFenceGate("small_oak_fence_gate", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_DOOR = endDoor("small_oak_door", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_TRAPDOOR = endTrapdoor("small_oak_trapdoor", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_BUTTON = endButton("small_oak_button", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_PRESSURE_PLATE =
            endPressurePlate("small_oak_pressure_plate", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_SIGN = endSign("small_oak_sign", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_WALL_SIGN = endWallSign("small_oak_wall_sign", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_HANGING_SIGN =
            endHangingSign("small_oak_hanging_sign", "small_oak");
    public static final DeferredBlock<Block> SMALL_OAK_WALL_HANGING_SIGN =
            endWallHangingSign("small_oak_wall_hanging_sign", "small_oak");

    // Socotra wood set
    public static final DeferredBlock<Block> SOCOTRA_LOG = endLog("socotra_log");
    /**
     * The socotra set uses the standard RU pattern with particle-free leaves.
     */
    public static final DeferredBlock<Block> SOCOTRA_WOOD = endLog("socotra_wood");
    public static final DeferredBlock<Block> SOCOTRA_PLANKS = endWoodCube("socotra_planks");
    public static final DeferredBlock<Block> STRIPPED_SOCOTRA_LOG = endLog("stripped_socotra_log");
    public static final DeferredBlock<Block> STRIPPED_SOCOTRA_WOOD = endLog("stripped_socotra_wood");
    public static final DeferredBlock<Block> SOCOTRA_LEAVES = ruLeaves("socotra_leaves", false);
    public static final DeferredBlock<Block> SOCOTRA_STAIRS = endStairs("socotra_stairs", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_SLAB = endSlab("socotra_slab", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_FENCE = endFence("socotra_fence", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_FENCE_GATE = endFenceGate("socotra_fence_gate", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_DOOR = endDoor("socotra_door", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_TRAPDOOR = endTrapdoor("socotra_trapdoor", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_BUTTON = endButton("socotra_button", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_PRESSURE_PLATE =
            endPressurePlate("socotra_pressure_plate", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_SIGN = endSign("socotra_sign", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_WALL_SIGN = endWallSign("socotra_wall_sign", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_HANGING_SIGN = endHangingSign("socotra_hanging_sign", "socotra");
    public static final DeferredBlock<Block> SOCOTRA_WALL_HANGING_SIGN =
            endWallHangingSign("socotra_wall_hanging_sign", "socotra");

    // Willow wood set
    public static final DeferredBlock<Block> WILLOW_LOG = endLog("willow_log");
    /**
     * The willow set uses the standard RU pattern with particle-free leaves.
     */
    public static final DeferredBlock<Block> WILLOW_WOOD = endLog("willow_wood");
    public static final DeferredBlock<Block> WILLOW_PLANKS = endWoodCube("willow_planks");
    public static final DeferredBlock<Block> STRIPPED_WILLOW_LOG = endLog("stripped_willow_log");
    public static final DeferredBlock<Block> STRIPPED_WILLOW_WOOD = endLog("stripped_willow_wood");
    public static final DeferredBlock<Block> WILLOW_LEAVES = ruLeaves("willow_leaves", false);
    public static final DeferredBlock<Block> WILLOW_STAIRS = endStairs("willow_stairs", "willow");
    public static final DeferredBlock<Block> WILLOW_SLAB = endSlab("willow_slab", "willow");
    public static final DeferredBlock<Block> WILLOW_FENCE = endFence("willow_fence", "willow");
    public static final DeferredBlock<Block> WILLOW_FENCE_GATE = endFenceGate("willow_fence_gate", "willow");
    public static final DeferredBlock<Block> WILLOW_DOOR = endDoor("willow_door", "willow");
    public static final DeferredBlock<Block> WILLOW_TRAPDOOR = endTrapdoor("willow_trapdoor", "willow");
    public static final DeferredBlock<Block> WILLOW_BUTTON = endButton("willow_button", "willow");
    public static final DeferredBlock<Block> WILLOW_PRESSURE_PLATE =
            endPressurePlate("willow_pressure_plate", "willow");
    public static final DeferredBlock<Block> WILLOW_SIGN = endSign("willow_sign", "willow");
    public static final DeferredBlock<Block> WILLOW_WALL_SIGN = endWallSign("willow_wall_sign", "willow");
    public static final DeferredBlock<Block> WILLOW_HANGING_SIGN = endHangingSign("willow_hanging_sign", "willow");
    public static final DeferredBlock<Block> WILLOW_WALL_HANGING_SIGN =
            endWallHangingSign("willow_wall_hanging_sign", "willow");

    // Wisteria wood set
    public static final DeferredBlock<Block> WISTERIA_LOG = endLog("wisteria_log");
    /**
     * The wisteria set has four leaf colours with no particle, and each coloured variant has its
     * own standalone sapling further down.
     */
    public static final DeferredBlock<Block> WISTERIA_WOOD = endLog("wisteria_wood");
    public static final DeferredBlock<Block> WISTERIA_PLANKS = endWoodCube("wisteria_planks");
    public static final DeferredBlock<Block> STRIPPED_WISTERIA_LOG = endLog("stripped_wisteria_log");
    public static final DeferredBlock<Block> STRIPPED_WISTERIA_WOOD = endLog("stripped_wisteria_wood");
    public static final DeferredBlock<Block> WISTERIA_LEAVES = ruLeaves("wisteria_leaves", false);
    public static final DeferredBlock<Block> SKY_WISTERIA_LEAVES = ruLeaves("sky_wisteria_leaves", false);
    public static final DeferredBlock<Block> LAVENDER_WISTERIA_LEAVES = ruLeaves("lavender_wisteria_leaves", false);
    public static final DeferredBlock<Block> SALMON_WISTERIA_LEAVES = ruLeaves("salmon_wisteria_leaves", false);
    public static final DeferredBlock<Block> WISTERIA_STAIRS = endStairs("wisteria_stairs", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_SLAB = endSlab("wisteria_slab", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_FENCE = endFence("wisteria_fence", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_FENCE_GATE = endFenceGate("wisteria_fence_gate", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_DOOR = endDoor("wisteria_door", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_TRAPDOOR = endTrapdoor("wisteria_trapdoor", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_BUTTON = endButton("wisteria_button", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_PRESSURE_PLATE =
            endPressurePlate("wisteria_pressure_plate", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_SIGN = endSign("wisteria_sign", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_WALL_SIGN = endWallSign("wisteria_wall_sign", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_HANGING_SIGN =
            endHangingSign("wisteria_hanging_sign", "wisteria");
    public static final DeferredBlock<Block> WISTERIA_WALL_HANGING_SIGN =
            endWallHangingSign("wisteria_wall_hanging_sign", "wisteria");

    /**
     * Flowering leaves have no wood set of their own; their sapling, flowering_sapling, is a
     * standalone sapling that grows tree/flowering_oak.
     */
    public static final DeferredBlock<Block> FLOWERING_LEAVES = ruLeaves("flowering_leaves", false);


    /*
     * Holds the handles for every block declared here. Static fields initialize top to bottom when the
     * class first loads, so each ru* helper runs once, in declaration order, at that moment. A field
     * that reads another field directly, rather than through a supplier, gets null if the other is
     * declared further down. A handle's get() only resolves once the block registry has been filled,
     * so every get() in this class sits inside a lambda.
     */
    // Flowers
    public static final DeferredBlock<Block> YELLOW_LUPINE = ruFlower("yellow_lupine", MobEffects.SATURATION, 4f, 0);
    // The lupines share yellow_lupine's saturation stew; the rest take a vanilla flower's stew effect.
    public static final DeferredBlock<Block> ASTER = ruFlower("aster", MobEffects.SLOW_FALLING, 4f, 0);
    /**
     * FlowerBlock takes the stew effect and its length in seconds. Bleeding heart gives 4 seconds
     * of regeneration, and the trailing 0 means ruLit adds no light.
     */
    public static final DeferredBlock<Block> BLEEDING_HEART =
            ruFlower("bleeding_heart", MobEffects.REGENERATION, 4f, 0);
    public static final DeferredBlock<Block> BLUE_LUPINE = ruFlower("blue_lupine", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> DAISY = ruFlower("daisy", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> FELICIA_DAISY = ruFlower("felicia_daisy", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> FIREWEED = ruFlower("fireweed", MobEffects.FIRE_RESISTANCE, 4f, 0);
    public static final DeferredBlock<Block> HIBISCUS = ruFlower("hibiscus", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> HYSSOP = ruFlower("hyssop", MobEffects.REGENERATION, 4f, 0);
    public static final DeferredBlock<Block> MALLOW = ruFlower("mallow", MobEffects.REGENERATION, 4f, 0);
    public static final DeferredBlock<Block> PINK_LUPINE = ruFlower("pink_lupine", MobEffects.SATURATION, 4f, 0);
    /**
     * The poppy flowers give 5 seconds of night vision, a second longer than the 4-second flowers.
     */
    public static final DeferredBlock<Block> POPPY_BUSH = ruFlower("poppy_bush", MobEffects.NIGHT_VISION, 5f, 0);
    public static final DeferredBlock<Block> PURPLE_LUPINE = ruFlower("purple_lupine", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> RED_LUPINE = ruFlower("red_lupine", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> SALMON_POPPY = ruFlower("salmon_poppy", MobEffects.NIGHT_VISION, 5f, 0);
    public static final DeferredBlock<Block> SALMON_POPPY_BUSH =
            ruFlower("salmon_poppy_bush", MobEffects.NIGHT_VISION, 5f, 0);
    public static final DeferredBlock<Block> TSUBAKI = ruFlower("tsubaki", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> WARATAH = ruFlower("waratah", MobEffects.SATURATION, 4f, 0);
    public static final DeferredBlock<Block> WHITE_SNOWBELLE =
            ruFlower("white_snowbelle", MobEffects.SATURATION, 4f, 0);
    /**
     * The trilliums give 9 seconds of weakness, the longest stew effect among these flowers.
     */
    public static final DeferredBlock<Block> WHITE_TRILLIUM = ruFlower("white_trillium", MobEffects.WEAKNESS, 9f, 0);
    public static final DeferredBlock<Block> WILTING_TRILLIUM =
            ruFlower("wilting_trillium", MobEffects.WEAKNESS, 9f, 0);

    // Plants
    public static final DeferredBlock<Block> BLADED_GRASS = ruPlant("bladed_grass", null, 0);
    /**
     * Each of these passes a null tag and a light of 0 to ruPlant, so the block gets no light.
     * replaceable lets a placed block take the plant's space without breaking it first.
     */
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
    /**
     * Tall plants are vanilla DoublePlantBlocks with two halves. The last argument is the constant
     * light handed to ruLit, and 0 leaves the plant unlit.
     */
    public static final DeferredBlock<Block> BLADED_TALL_GRASS = ruTallPlant("bladed_tall_grass", 0);
    public static final DeferredBlock<Block> ELEPHANT_EAR = ruTallPlant("elephant_ear", 0);
    public static final DeferredBlock<Block> TASSEL = ruTallPlant("tassel", 0);
    public static final DeferredBlock<Block> DAY_LILY = ruTallPlant("day_lily", 0);
    public static final DeferredBlock<Block> CORPSE_FLOWER = ruTallPlant("corpse_flower", 0);
    /**
     * A light of 4 makes ruLit add a constant light of 4 to both halves of the mycotoxic daisy.
     */
    public static final DeferredBlock<Block> MYCOTOXIC_DAISY = ruTallPlant("mycotoxic_daisy", 4);
    /**
     * The glister plants glow: the bulb at 13 and the spire at 5. The tall cobalt earlight uses 9.
     */
    public static final DeferredBlock<Block> GLISTER_BULB = ruTallPlant("glister_bulb", 13);
    public static final DeferredBlock<Block> GLISTER_SPIRE = ruTallPlant("glister_spire", 5);
    public static final DeferredBlock<Block> TALL_COBALT_EARLIGHT = ruTallPlant("tall_cobalt_earlight", 9);
    public static final DeferredBlock<Block> WINDSWEPT_GRASS = ruTallPlant("windswept_grass", 0);
    public static final DeferredBlock<Block> MEADOW_SAGE = ruTallPlant("meadow_sage", 0);

    // Bioshrooms
    public static final DeferredBlock<Block> BLUE_BIOSHROOM = ruBioshroom("blue_bioshroom", 0x8EE5FF, 3);
    /**
     * The int is the spore dust value handed to BioshroomBlock, and 3 is the light added by ruLit.
     * Each tall bioshroom below reuses the value of its short counterpart.
     */
    public static final DeferredBlock<Block> PINK_BIOSHROOM = ruBioshroom("pink_bioshroom", 0xFEA4EA, 3);
    public static final DeferredBlock<Block> GREEN_BIOSHROOM = ruBioshroom("green_bioshroom", 0x97ED75, 3);
    public static final DeferredBlock<Block> YELLOW_BIOSHROOM = ruBioshroom("yellow_bioshroom", 0xEBD67C, 3);
    /**
     * Tall bioshrooms use ruPlantBase without replaceable, so, unlike the short ones, placing a
     * block does not overwrite them.
     */
    public static final DeferredBlock<Block> TALL_BLUE_BIOSHROOM = ruTallBioshroom("tall_blue_bioshroom", 0x8EE5FF, 3);
    public static final DeferredBlock<Block> TALL_PINK_BIOSHROOM = ruTallBioshroom("tall_pink_bioshroom", 0xFEA4EA, 3);
    public static final DeferredBlock<Block> TALL_GREEN_BIOSHROOM = ruTallBioshroom("tall_green_bioshroom", 0x97ED75, 3);
    public static final DeferredBlock<Block> TALL_YELLOW_BIOSHROOM = ruTallBioshroom("tall_yellow_bioshroom", 0xEBD67C, 3);

    // Shrubs
    public static final DeferredBlock<Block> ACACIA_SHRUB = ruShrub("acacia_shrub");
    /**
     * Every shrub comes from ruShrub as a DoublePlantBlock with identical properties; only the
     * registry name changes.
     */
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
     * The body's supplier points back at the head declared on the line above, so the plain name is
     * allowed. The head needs the ModBlocks prefix, because Java rejects a simple-name reference
     * to a static field declared further down, even inside a lambda. Both halves glow at 14.
     */
    public static final DeferredBlock<Block> HANGING_EARLIGHT_PLANT = ruGrowingBody("hanging_earlight_plant", () -> HANGING_EARLIGHT.get(), 14);
    /**
     * Dropleaf pairs head and body the same way. The suppliers delay each get() until the plant
     * asks for its partner, when both are registered.
     */
    public static final DeferredBlock<Block> DROPLEAF = ruGrowingHead("dropleaf", () -> ModBlocks.DROPLEAF_PLANT.get(), 14);
    public static final DeferredBlock<Block> DROPLEAF_PLANT = ruGrowingBody("dropleaf_plant", () -> DROPLEAF.get(), 14);
    /**
     * Spanish moss passes 0 to ruLit, so neither half gives off light.
     */
    public static final DeferredBlock<Block> SPANISH_MOSS = ruGrowingHead("spanish_moss", () -> ModBlocks.SPANISH_MOSS_PLANT.get(), 0);
    public static final DeferredBlock<Block> SPANISH_MOSS_PLANT = ruGrowingBody("spanish_moss_plant", () -> SPANISH_MOSS.get(), 0);
    /**
     * Kapok vines are an unlit head-and-body pair like Spanish moss.
     */
    public static final DeferredBlock<Block> KAPOK_VINES = ruGrowingHead("kapok_vines", () -> ModBlocks.KAPOK_VINES_PLANT.get(), 0);
    public static final DeferredBlock<Block> KAPOK_VINES_PLANT = ruGrowingBody("kapok_vines_plant", () -> KAPOK_VINES.get(), 0);
    /**
     * Glistering ivy passes 15 to both halves, the highest light among the growing plants.
     */
    public static final DeferredBlock<Block> GLISTERING_IVY = ruGrowingHead("glistering_ivy", () -> ModBlocks.GLISTERING_IVY_PLANT.get(), 15);
    public static final DeferredBlock<Block> GLISTERING_IVY_PLANT = ruGrowingBody("glistering_ivy_plant", () -> GLISTERING_IVY.get(), 15);

    // Flower beds, lily pads and leaf litter
    public static final DeferredBlock<Block> CLOVER = ruFlowerBed("clover");
    /**
     * The coneflowers and clover are vanilla FlowerBedBlocks with pink-petal sounds.
     */
    public static final DeferredBlock<Block> ORANGE_CONEFLOWER = ruFlowerBed("orange_coneflower");
    public static final DeferredBlock<Block> PURPLE_CONEFLOWER = ruFlowerBed("purple_coneflower");
    /**
     * The mycotoxic mushrooms use ruNetherFlowerBed, whose light rises with the number of flowers
     * in the block.
     */
    public static final DeferredBlock<Block> MYCOTOXIC_MUSHROOMS = ruNetherFlowerBed("mycotoxic_mushrooms");
    /**
     * Neither lily pad sets noCollision, so entities can stand on them.
     */
    public static final DeferredBlock<Block> FLOWERING_LILY_PAD = ruFloweringLilyPad("flowering_lily_pad");
    public static final DeferredBlock<Block> GIANT_LILY_PAD = ruGiantLilyPad("giant_lily_pad");
    /**
     * The leaf litter blocks are vanilla LeafLitterBlocks that can be replaced and ignited by
     * lava.
     */
    public static final DeferredBlock<Block> MAPLE_LEAF_LITTER = ruLitter("maple_leaf_litter");
    public static final DeferredBlock<Block> RED_MAPLE_LEAF_LITTER = ruLitter("red_maple_leaf_litter");
    public static final DeferredBlock<Block> ORANGE_MAPLE_LEAF_LITTER = ruLitter("orange_maple_leaf_litter");
    public static final DeferredBlock<Block> SILVER_BIRCH_LEAF_LITTER = ruLitter("silver_birch_leaf_litter");

    // Leaves and saplings
    public static final DeferredBlock<Block> APPLE_OAK_LEAVES = ruAppleLeaves("apple_oak_leaves", () -> ColorParticleOption.create(ModParticles.STANDARD_LEAVES.get(), 0xA2CC68), 0.025f);
    /**
     * ModFeatures.ruTreeFeature runs here at class load and returns the tree key handed to the
     * sapling. All standalone saplings below use the regular RU planting tag, so none of them can
     * use the nether tag.
     */
    public static final DeferredBlock<Block> APPLE_OAK_SAPLING = ruStandaloneSapling("apple_oak_sapling", ModFeatures.ruTreeFeature("tree/apple_oak"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> FLOWERING_SAPLING = ruStandaloneSapling("flowering_sapling", ModFeatures.ruTreeFeature("tree/flowering_oak"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> ASHEN_SAPLING = ruStandaloneSapling("ashen_sapling", ModFeatures.ruTreeFeature("tree/ashen"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    public static final DeferredBlock<Block> DEAD_PINE_SAPLING = ruStandaloneSapling("dead_pine_sapling", ModFeatures.ruTreeFeature("tree/dead_pine"), ModTags.Blocks.RU_SAPLING_PLANTABLE);
    /**
     * The golden larch sapling grows tree/larch_golden; the id's word order differs from the block
     * name, so the key must be written exactly as the feature is named.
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
    /**
     * Multiface flowers are vanilla GlowLichenBlocks. The magnolia flowers stay unlit, while
     * hyacinth flowers get a light of 6.
     */
    public static final DeferredBlock<Block> PINK_MAGNOLIA_FLOWERS = ruMultiface("pink_magnolia_flowers", 0);
    public static final DeferredBlock<Block> WHITE_MAGNOLIA_FLOWERS = ruMultiface("white_magnolia_flowers", 0);
    public static final DeferredBlock<Block> HYACINTH_FLOWERS = ruMultiface("hyacinth_flowers", 6);

    // Dirts
    public static final DeferredBlock<Block> PEAT_DIRT = ruDirt("peat_dirt", MapColor.DIRT, SoundType.GRAVEL, 0.5f);
    /**
     * Every dirt here breaks at 0.5 with gravel sounds. RuDirtBlock receives null as its second
     * argument.
     */
    public static final DeferredBlock<Block> PEAT_COARSE_DIRT = ruDirt("peat_coarse_dirt", MapColor.DIRT, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> SILT_DIRT = ruDirt("silt_dirt", MapColor.TERRACOTTA_WHITE, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> SILT_COARSE_DIRT = ruDirt("silt_coarse_dirt", MapColor.TERRACOTTA_WHITE, SoundType.GRAVEL, 0.5f);
    public static final DeferredBlock<Block> ASHEN_DIRT = ruDirt("ashen_dirt", MapColor.COLOR_GRAY, SoundType.GRAVEL, 0.5f);
    /**
     * The podzols are vanilla SnowyBlocks, hardness 0.5 with gravel sounds.
     */
    public static final DeferredBlock<Block> PEAT_PODZOL = ruSnowyDirt("peat_podzol", MapColor.PODZOL);
    public static final DeferredBlock<Block> SILT_PODZOL = ruSnowyDirt("silt_podzol", MapColor.TERRACOTTA_WHITE);

    // Blocks
    public static final DeferredBlock<Block> ARGILLITE = ruCube("argillite", MapColor.TERRACOTTA_ORANGE, SoundType.CALCITE, 1.5f, 6f, true);
    /**
     * The ruCube arguments are map colour, sound, hardness, blast resistance and whether the right
     * tool is needed for drops.
     */
    public static final DeferredBlock<Block> MOSSY_STONE = ruCube("mossy_stone", MapColor.STONE, SoundType.STONE, 1.5f, 6f, true);
    /**
     * Cobalt obsidian uses 50 and 1200, the same strength as mossy obsidian and vanilla obsidian,
     * and needs a tool to drop.
     */
    public static final DeferredBlock<Block> COBALT_OBSIDIAN = ruCube("cobalt_obsidian", MapColor.COLOR_BLACK, SoundType.STONE, 50f, 1200f, true);
    /**
     * needsTool is false for peat mud and the bioshroom blocks, so they drop with any tool or by
     * hand.
     */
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
    /**
     * The blackstone cluster is a RockPileBlock; with needsPick false it drops without the right
     * tool.
     */
    public static final DeferredBlock<Block> BLACKSTONE_CLUSTER = ruRockPile("blackstone_cluster", MapColor.COLOR_BLACK, SoundType.NETHERRACK, 0.6f, 0.6f, false);

    // Glowing blocks
    public static final DeferredBlock<Block> GLOWING_PINK_BIOSHROOM_BLOCK = ruGlowCube("glowing_pink_bioshroom_block", MapColor.COLOR_PINK, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0xFEA4EA, 0.25f);
    /**
     * Each glow cube gets light 15, emissive rendering, and a spore value and chance passed to
     * GlowingBioshroomBlock. Blue and green use a chance of 0.05, and pink and yellow use 0.25.
     */
    public static final DeferredBlock<Block> GLOWING_YELLOW_BIOSHROOM_BLOCK = ruGlowCube("glowing_yellow_bioshroom_block", MapColor.COLOR_YELLOW, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0xEBD67C, 0.25f);
    public static final DeferredBlock<Block> GLOWING_BLUE_BIOSHROOM_BLOCK = ruGlowCube("glowing_blue_bioshroom_block", MapColor.COLOR_BLUE, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0x8EE5FF, 0.05f);
    public static final DeferredBlock<Block> GLOWING_GREEN_BIOSHROOM_BLOCK = ruGlowCube("glowing_green_bioshroom_block", MapColor.COLOR_GREEN, SoundType.WART_BLOCK, 0.6f, 0.6f, 15, 0x97ED75, 0.05f);

    // Pillars
    public static final DeferredBlock<Block> CHALK_PILLAR = ruStonePillar("chalk_pillar", MapColor.STONE, SoundType.TUFF, 0.6f, 0.6f, true);

    // Stairs
    public static final DeferredBlock<Block> CHALK_STAIRS = ruStoneStairs("chalk_stairs", "chalk", MapColor.STONE, SoundType.TUFF, 0.5f, 0.5f, true);
    /**
     * The stair base is looked up by the name chalk_bricks when the register builds it. The chalk
     * bricks cube is declared further up, so it is already registered.
     */
    public static final DeferredBlock<Block> CHALK_BRICK_STAIRS = ruStoneStairs("chalk_brick_stairs", "chalk_bricks", MapColor.STONE, SoundType.TUFF, 0.6f, 0.6f, true);
    public static final DeferredBlock<Block> POLISHED_CHALK_STAIRS = ruStoneStairs("polished_chalk_stairs", "polished_chalk", MapColor.STONE, SoundType.TUFF, 0.5f, 0.5f, true);


    /*
     * Mod blocks registry.
     */

    public static final DeferredBlock<Block> MOSSY_GLOWSHROOM_SAPLING = endSapling("mossy_glowshroom_sapling", "mossy_glowshroom");

    /**
     * These four saplings use ruSapling. Baobab and blackwood get the regular tag, while brimwood
     * and cobalt, which are in RU_NETHER_FAMILIES, get the nether tag.
     */
    public static final DeferredBlock<Block> BAOBAB_SAPLING = ruSapling("baobab_sapling", "baobab");
    public static final DeferredBlock<Block> BLACKWOOD_SAPLING = ruSapling("blackwood_sapling", "blackwood");
    /**
     * brimwood is in RU_NETHER_FAMILIES, so this sapling is plantable on
     * RU_NETHER_SAPLING_PLANTABLE instead of the regular tag.
     */
    public static final DeferredBlock<Block> BRIMWOOD_SAPLING = ruSapling("brimwood_sapling", "brimwood");
    public static final DeferredBlock<Block> COBALT_SAPLING = ruSapling("cobalt_sapling", "cobalt");

    /**
     * Chalk slabs share stoneProps with the pillar and stairs: bass drum instrument, tuff sounds
     * and a tool needed to drop.
     */
    public static final DeferredBlock<Block> CHALK_SLAB = ruStoneSlab("chalk_slab", MapColor.STONE, SoundType.TUFF, 0.5F, 0.5F, true);
    public static final DeferredBlock<Block> CHALK_BRICK_SLAB = ruStoneSlab("chalk_brick_slab", MapColor.STONE, SoundType.TUFF, 0.6F, 0.6F, true);
    public static final DeferredBlock<Block> POLISHED_CHALK_SLAB = ruStoneSlab("polished_chalk_slab", MapColor.STONE, SoundType.TUFF, 0.5F, 0.5F, true);

    // grass blocks, each with the soil it reverts to
    public static final DeferredBlock<Block> PEAT_GRASS_BLOCK = ruGrassBlock("peat_grass_block", () -> ModBlocks.PEAT_DIRT.get(), SoundType.GRASS);
    /**
     * Each soil is wrapped in a supplier, so the dirt handle is only read when RuGrassBlock asks
     * for it, after the dirt has been registered.
     */
    public static final DeferredBlock<Block> SILT_GRASS_BLOCK = ruGrassBlock("silt_grass_block", () -> ModBlocks.SILT_DIRT.get(), SoundType.GRASS);
    public static final DeferredBlock<Block> ARGILLITE_GRASS_BLOCK = ruGrassBlock("argillite_grass_block", () -> ModBlocks.ARGILLITE.get(), SoundType.STONE);
    /**
     * The stone grass block returns the vanilla stone block as its soil.
     */
    public static final DeferredBlock<Block> STONE_GRASS_BLOCK = ruGrassBlock("stone_grass_block", () -> Blocks.STONE, SoundType.STONE);
    public static final DeferredBlock<Block> CHALK_GRASS_BLOCK = ruGrassBlock("chalk_grass_block", () -> ModBlocks.CHALK.get(), SoundType.TUFF);

    // nether nyliums
    public static final DeferredBlock<Block> BRIMSPROUT_NYLIUM = ruNylium("brimsprout_nylium", MapColor.COLOR_RED);
    /**
     * Nyliums get random ticks, need the right tool to drop, break at 0.4 and pass null as the
     * second RuNyliumBlock argument.
     */
    public static final DeferredBlock<Block> COBALT_NYLIUM = ruNylium("cobalt_nylium", MapColor.COLOR_BLUE);
    public static final DeferredBlock<Block> GLISTERING_NYLIUM = ruNylium("glistering_nylium", MapColor.COLOR_PINK);
    public static final DeferredBlock<Block> MYCOTOXIC_MOSS = ruNylium("mycotoxic_moss", MapColor.COLOR_YELLOW);

    // cave nyliums (viridescent + prismoss)
    public static final DeferredBlock<Block> VIRIDESCENT_NYLIUM = ruCaveMoss("viridescent_nylium", MapColor.GRASS, SoundType.NYLIUM, 1.5F, 6.0F, false);
    /**
     * The deepslate variants use hardness 3.0 against 1.5 for the plain ones, with the same blast
     * resistance of 6.0.
     */
    public static final DeferredBlock<Block> DEEPSLATE_VIRIDESCENT_NYLIUM = ruCaveMoss("deepslate_viridescent_nylium", MapColor.GRASS, SoundType.NYLIUM, 3.0F, 6.0F, false);
    /**
     * The final flag picks the factory: true builds CaveMossBlock.prismoss and false builds
     * CaveMossBlock.viridescent.
     */
    public static final DeferredBlock<Block> PRISMOSS = ruCaveMoss("prismoss", MapColor.COLOR_LIGHT_GREEN, SoundType.STONE, 1.5F, 6.0F, true);
    public static final DeferredBlock<Block> DEEPSLATE_PRISMOSS = ruCaveMoss("deepslate_prismoss", MapColor.COLOR_LIGHT_GREEN, SoundType.DEEPSLATE, 3.0F, 6.0F, true);

    // nether plants
    public static final DeferredBlock<Block> COBALT_EARLIGHT = ruNetherPlant("cobalt_earlight", 9);
    /**
     * Nether plants glow at the value given: cobalt earlight 9, cobalt roots 6, the rest unlit.
     */
    public static final DeferredBlock<Block> COBALT_ROOTS = ruNetherPlant("cobalt_roots", 6);
    public static final DeferredBlock<Block> MYCOTOXIC_GRASS = ruNetherPlant("mycotoxic_grass", 0);
    public static final DeferredBlock<Block> GLISTERING_SPROUT = ruNetherPlant("glistering_sprout", 0);
    public static final DeferredBlock<Block> GLISTERING_FERN = ruNetherPlant("glistering_fern", 0);
    public static final DeferredBlock<Block> GLISTERING_BLOOM = ruNetherPlant("glistering_bloom", 0);

    // bioshrooms stems
    public static final DeferredBlock<Block> BLUE_BIOSHROOM_STEM = ruPillar("blue_bioshroom_stem", MapColor.COLOR_BLUE, SoundType.STEM, 0.6F);
    /**
     * Bioshroom stems are axis-rotated pillars with stem sounds, strength 0.6 and no tool
     * requirement.
     */
    public static final DeferredBlock<Block> PINK_BIOSHROOM_STEM = ruPillar("pink_bioshroom_stem", MapColor.COLOR_PINK, SoundType.STEM, 0.6F);
    public static final DeferredBlock<Block> YELLOW_BIOSHROOM_STEM = ruPillar("yellow_bioshroom_stem", MapColor.COLOR_YELLOW, SoundType.STEM, 0.6F);
    public static final DeferredBlock<Block> GREEN_BIOSHROOM_STEM = ruPillar("green_bioshroom_stem", MapColor.COLOR_GREEN, SoundType.STEM, 0.6F);

    // flora blocks
    public static final DeferredBlock<Block> DORCEL = ruDorcel("dorcel");
    /**
     * The flora blocks each come from their own helper with properties tuned for that plant.
     */
    public static final DeferredBlock<Block> CATTAIL = ruCattail("cattail");
    /**
     * The saguaro keeps its collision box and takes hardness 2, unlike most plants here.
     */
    public static final DeferredBlock<Block> SAGUARO_CACTUS = ruSaguaro("saguaro_cactus");
    public static final DeferredBlock<Block> BARREL_CACTUS = ruBarrelCactus("barrel_cactus");
    public static final DeferredBlock<Block> JOSHUA_BEARD = ruBeard("joshua_beard");
    public static final DeferredBlock<Block> PALM_BEARD = ruBeard("palm_beard");
    /**
     * Joshua leaves come from ruJoshuaLeaves, not ruLeaves, so they get no random ticks and no
     * spawn rule.
     */
    public static final DeferredBlock<Block> JOSHUA_LEAVES = ruJoshuaLeaves("joshua_leaves");
    /**
     * Hyacinth bloom is a vanilla SeagrassBlock with a light of 10.
     */
    public static final DeferredBlock<Block> HYACINTH_BLOOM = ruSeagrass("hyacinth_bloom", 10);
    /**
     * Duckweed does not conduct redstone and has no collision box.
     */
    public static final DeferredBlock<Block> DUCKWEED = ruDuckweed("duckweed");

    // brimsprout + ashes
    public static final DeferredBlock<Block> BRIMSPROUT = ruBrimsprout("brimsprout");
    /**
     * Ash is a ColoredFallingBlock, so gravity applies to it and its colour comes from the int
     * passed here.
     */
    public static final DeferredBlock<Block> ASH = ruFalling("ash", 0x6B6B6B);
    /**
     * The vent uses random ticks and basalt sounds.
     */
    public static final DeferredBlock<Block> ASH_VENT = ruVent("ash_vent");

    // hyacinth stock
    public static final DeferredBlock<Block> TALL_HYACINTH_STOCK = ruStock("tall_hyacinth_stock", 12);

    // icicle + salmonberry bush
    public static final DeferredBlock<Block> ICICLE = ruIcicle("icicle");
    /**
     * The fruit supplier delays reading ModItems.SALMONBERRY until the bush needs the item, so
     * item registration does not have to come first.
     */
    public static final DeferredBlock<Block> SALMONBERRY_BUSH = ruBerryBush("salmonberry_bush", () -> ModItems.SALMONBERRY.get());

    // dusktrap + duskmelon
    public static final DeferredBlock<Block> DUSKMELON = ruDuskmelon("duskmelon");
    /**
     * Dusktrap and duskmelon each have their own helper; duskmelon gets random ticks and a slice
     * item supplier.
     */
    public static final DeferredBlock<Block> DUSKTRAP = ruDusktrap("dusktrap");

    // cave plants + prismarite formations
    public static final DeferredBlock<Block> PRISMOSS_SPROUT = ruCavePlant("prismoss_sprout", 6.0, 0.0F, true, SoundType.GRASS, 0);
    /**
     * The ruCavePlant arguments are height 10, sparkle 0.05, not replaceable, amethyst cluster
     * sound and light 10. Because the light is above zero, ruCavePlant also turns on emissive
     * rendering; the sprout above, with light 0, gets neither.
     */
    public static final DeferredBlock<Block> PRISMARITE_CLUSTER = ruCavePlant("prismarite_cluster", 10.0, 0.05F, false, SoundType.AMETHYST_CLUSTER, 10);
    /**
     * CaveFlowerBlock receives the LUCK effect and a duration of 10.
     */
    public static final DeferredBlock<Block> CAVE_HYSSOP = ruCaveFlower("cave_hyssop", MobEffects.LUCK, 10.0F);
    /**
     * The large cluster is a PrismariteDoubleBlock with a light of 10 and an offset on all three
     * axes.
     */
    public static final DeferredBlock<Block> LARGE_PRISMARITE_CLUSTER = ruPrismariteDouble("large_prismarite_cluster");
    /**
     * Hanging prismarite has a dynamic shape and glows at 10.
     */
    public static final DeferredBlock<Block> HANGING_PRISMARITE = ruHangingPrismarite("hanging_prismarite");

    /**
     * The light is chosen per state: 5 when OPEN is true and 2 otherwise, so a closed blossom
     * still gives off some light. The XZ offset shifts each blossom sideways.
     */
    public static final DeferredBlock<Block> SCULK_BLOSSOM =
            BLOCKS.registerBlock("sculk_blossom", SculkBlossomBlock::new, () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).noCollision().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY)
                            .offsetType(BlockBehaviour.OffsetType.XZ).sound(SoundType.SCULK)
                            .lightLevel(s -> s.getValue(SculkBlossomBlock.OPEN) ? 5 : 2));

    /**
     * Replaceable and without collision, the tendril gets random ticks and a constant light of 4.
     * Lava can ignite it and pistons destroy it.
     */
    public static final DeferredBlock<Block> SCULK_TENDRIL =
            BLOCKS.registerBlock("sculk_tendril", SculkTendrilBlock::new, () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).replaceable().noCollision()
                            .instabreak().noOcclusion().randomTicks().pushReaction(PushReaction.DESTROY)
                            .ignitedByLava().sound(SoundType.SCULK_VEIN).lightLevel(s -> 4));

	// hanging sculk tendrils (growing head + body)
    public static final DeferredBlock<Block> HANGING_SCULK_TENDRIL =
            ruGrowingHead("hanging_sculk_tendril", () -> ModBlocks.HANGING_SCULK_TENDRIL_PLANT.get(), 4);
    /**
     * Here the body uses the ModBlocks prefix even though the head is declared directly above;
     * both spellings read the same field when the supplier runs.
     */
    public static final DeferredBlock<Block> HANGING_SCULK_TENDRIL_PLANT =
            ruGrowingBody("hanging_sculk_tendril_plant", () -> ModBlocks.HANGING_SCULK_TENDRIL.get(), 4);

    /**
     * Sculk jaws keep a collision box and break at hardness 0.2.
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
     * These vines use the same HangingVinesBlock properties as WISTERIA_VINES.
     */
    public static final DeferredBlock<Block> SKY_WISTERIA_VINES = ruVines("sky_wisteria_vines");
    public static final DeferredBlock<Block> SALMON_WISTERIA_VINES = ruVines("salmon_wisteria_vines");

    // ice crystals
    public static final DeferredBlock<Block> ICE_CRYSTAL_CLUSTER =
            iceCrystal("ice_crystal_cluster", 5.0F, 5);
    /**
     * The large cluster passes height 7 and light 7 to iceCrystal; the small one uses 5 and 5.
     */
    public static final DeferredBlock<Block> LARGE_ICE_CRYSTAL_CLUSTER =
            iceCrystal("large_ice_crystal_cluster", 7.0F, 7);

    // potted saplings
    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_DRAGON_TREE_SAPLING =
            BLOCKS.registerBlock("potted_dragon_tree_sapling", props -> new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock)Blocks.FLOWER_POT, ModBlocks.DRAGON_TREE_SAPLING, props), ModBlocks::pottedProps);

    /**
     * Same construction as the potted dragon tree sapling, with the helix tree sapling as the
     * plant.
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

    /**
     * The potted baobab sapling refers to BAOBAB_SAPLING, declared further up among the ruSapling
     * fields.
     */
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


    /**
     * These four saplings are declared after the first group of potted saplings but before their
     * own potted versions. Their potted blocks read them inside the factory lambdas, so the order
     * only has to hold for registration.
     */
    public static final DeferredBlock<Block> PINE_SAPLING = ruSapling("pine_sapling", "pine");
    public static final DeferredBlock<Block> REDWOOD_SAPLING = ruSapling("redwood_sapling", "redwood");
    public static final DeferredBlock<Block> SOCOTRA_SAPLING = ruSapling("socotra_sapling", "socotra");
    public static final DeferredBlock<Block> WILLOW_SAPLING = ruSapling("willow_sapling", "willow");
    /**
     * The wisteria sapling gets the regular tag, because wisteria is not in RU_NETHER_FAMILIES.
     */
    public static final DeferredBlock<Block> WISTERIA_SAPLING =
            ruSapling("wisteria_sapling", "wisteria");

    // Potted variants, one per sapling above.
    public static final DeferredBlock<FlowerPotBlock> POTTED_MAPLE_SAPLING = BLOCKS.registerBlock("potted_maple_sapling",
            props -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, MAPLE_SAPLING, props),
            ModBlocks::pottedProps);
    /**
     * Like POTTED_MAPLE_SAPLING, this names the sapling field directly inside the factory lambda;
     * the lambda reads the field when it runs, by which time the field is set.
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
    /**
     * The standalone saplings get potted variants too. Each must match an addPlant call in
     * wirePottedSaplings to be reachable from the vanilla pot.
     */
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

    /**
     * Both backpacks share registerBackpack's properties and differ only by name.
     */
    public static final DeferredBlock<BackpackBlock> BACKPACK = registerBackpack("backpack");
    public static final DeferredBlock<BackpackBlock> MURDERERS_BACKPACK = registerBackpack("murderers_backpack");

    /**
     * Hardness 3.35 lets players mine a crate, while the 3.6E06 resistance (3,600,000) matches the
     * unbreakable blocks and keeps explosions from destroying it. noLootTable means a mined crate
     * drops nothing as a block.
     */
    private static DeferredBlock<AirDropCrateBlock> registerCrate(String name) {
        return BLOCKS.registerBlock(name, AirDropCrateBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(3.35F, 3.6E06F).noLootTable()
                        .sound(SoundType.WOOD));
    }

    /**
     * Shared End terrain properties: hardness 3, resistance 9, stone sounds, and a suitable tool
     * needed for drops. Only the map colour is a parameter.
     */
    private static DeferredBlock<Block> endTerrain(String id, MapColor color) {
        return BLOCKS.registerBlock(id, Block::new,
                () -> BlockBehaviour.Properties.of().mapColor(color)
                        .strength(3.0F, 9.0F).requiresCorrectToolForDrops()
                        .sound(SoundType.STONE));
    }

    /**
     * Every End plant gets the same settings: no collision, instant breaking, no occlusion, grass
     * sounds and a horizontal model offset.
     */
    private static DeferredBlock<Block> endPlant(String id) {
        return BLOCKS.registerBlock(id, EndPlantBlock::new, () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT).noCollision().instabreak().noOcclusion()
                .offsetType(BlockBehaviour.OffsetType.XZ).sound(SoundType.GRASS));
    }

    /** Applies the light level listed in WOOD_LIGHT for this id; ids without an entry stay unlit. */
    private static BlockBehaviour.Properties glow(String id, BlockBehaviour.Properties props) {
        // Looks up the light for this id and uses 0 when the id is missing. Example:
        // "brimwood_door" gives 4, so the door glows at 4; "cypress_door" has no entry and gets 0.
        int light = WOOD_LIGHT.getOrDefault(id, 0);
        // A light of 0 returns the properties untouched, so unlit ids never get a lightLevel
        // function; any other value becomes a constant light for every state.
        return light == 0 ? props : props.lightLevel(state -> light);
    }

    /** Fireproof woods are left as they are; the rest can be ignited by lava. */
    private static BlockBehaviour.Properties burnable(BlockBehaviour.Properties props, boolean fireproof) {
        // fireproof true returns the properties unchanged. false adds ignitedByLava, so lava
        // nearby can set the block on fire.
        return fireproof ? props : props.ignitedByLava();
    }

    private static DeferredBlock<Block> endLog(String id) {
        // The one-argument form is the non-fireproof default that most wood sets use.
        return endLog(id, false);
    }

    private static DeferredBlock<Block> endLog(String id, boolean fireproof) {
        // burnable runs first and glow second; each only adds its own setting, so the order does
        // not change the result. RotatedPillarBlock lets the log face along any of the three axes.
        return BLOCKS.registerBlock(id, RotatedPillarBlock::new,
                () -> glow(id, burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(2.0F).sound(SoundType.WOOD), fireproof)));
    }

    private static DeferredBlock<Block> endSlimLog(String id) {
        // The non-fireproof form of endSlimLog; both jellyshroom slim logs use it.
        return endSlimLog(id, false);
    }

    private static DeferredBlock<Block> endSlimLog(String id, boolean fireproof) {
        // Same as endLog but builds a SlimLogBlock and adds noOcclusion, so neighbouring faces
        // still render around the thinner model.
        return BLOCKS.registerBlock(id, SlimLogBlock::new,
                () -> glow(id, burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(2.0F).sound(SoundType.WOOD).noOcclusion(), fireproof)));
    }

    private static DeferredBlock<Block> endWoodCube(String id) {
        // The one-argument form makes planks-like cubes that lava can ignite.
        return endWoodCube(id, false);
    }

    private static DeferredBlock<Block> endWoodCube(String id, boolean fireproof) {
        // Planks-like cubes take hardness 2 and resistance 3, matching the shaped parts, and still
        // pass through glow, so brimwood_planks glows at 3.
        return BLOCKS.registerBlock(id, Block::new,
                () -> glow(id, burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                        .strength(2.0F, 3.0F).sound(SoundType.WOOD), fireproof)));
    }

    private static DeferredBlock<Block> endLeaves(String id) {
        // Non-fireproof End leaves; every endLeaves call in the class uses this form.
        return endLeaves(id, false);
    }

    private static DeferredBlock<Block> ruLeaves(String id, boolean fireproof, Supplier<ParticleOptions> particle,
            float chance) {
        // The factory passes the chance and particle supplier to RuLeavesBlock. The properties
        // give random ticks, allow only ocelot and parrot spawns, never suffocate and never block
        // the view, and pushReaction is applied after burnable so fireproof leaves still break
        // when pushed. Leaves skip glow, so none is lit.
        return BLOCKS.registerBlock(id, props -> new RuLeavesBlock(chance, particle, props),
                () -> burnable(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                        .sound(SoundType.GRASS).noOcclusion()
                        .isValidSpawn(ModBlocks::ocelotOrParrot)
                        .isSuffocating((state, level, pos) -> false)
                        .isViewBlocking((state, level, pos) -> false), fireproof)
                        .pushReaction(PushReaction.DESTROY));
    }

    /** As on vanilla leaves, only ocelots and parrots may spawn on top. */
    private static boolean ocelotOrParrot(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        // Compares the type by identity with the two registered entity types, so every other mob,
        // including a subclass-based one, is refused.
        return type == EntityTypes.OCELOT || type == EntityTypes.PARROT;
    }

    /** Leaves without a falling particle. */
    private static DeferredBlock<Block> ruLeaves(String id, boolean fireproof) {
        // Passes a null particle supplier and a 0.0F chance straight through to the full ruLeaves.
        return ruLeaves(id, fireproof, null, 0.0F);
    }

    private static DeferredBlock<Block> endLeaves(String id, boolean fireproof) {
        // Same properties as ruLeaves, except that it builds an EndLeavesBlock, which receives no
        // particle or chance.
        return BLOCKS.registerBlock(id, EndLeavesBlock::new,
                () -> burnable(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                        .sound(SoundType.GRASS).noOcclusion()
                        .isValidSpawn(ModBlocks::ocelotOrParrot)
                        .isSuffocating((state, level, pos) -> false)
                        .isViewBlocking((state, level, pos) -> false), fireproof)
                        .pushReaction(PushReaction.DESTROY));
    }

    private static DeferredBlock<Block> endTintedCap(String id) {
        // Builds a TintedStepBlock with a purple map colour, hardness 0.4 and slime sounds. The
        // two false predicates keep it from suffocating entities or blocking the view.
        return BLOCKS.registerBlock(id, TintedStepBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.4F)
                        .sound(SoundType.SLIME_BLOCK).noOcclusion().isViewBlocking((state, level, pos) -> false)
                        .isSuffocating((state, level, pos) -> false));
    }

    private static DeferredBlock<Block> endHangingVine(String id) {
        // A HangingVineBlock with no collision that breaks at once and is destroyed by pistons.
        return BLOCKS.registerBlock(id, HangingVineBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().noOcclusion()
                        .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    }

    private static DeferredBlock<Block> endFur(String id) {
        // Same settings as endHangingVine, but builds an EndFurBlock.
        return BLOCKS.registerBlock(id, EndFurBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().noOcclusion()
                        .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    }

    private static BlockBehaviour.Properties woodProps(float hardness, float resistance, boolean fireproof) {
        // Base wooden properties with the given hardness and resistance, then lava ignition unless
        // fireproof. Doors, trapdoors, plates and the shaped parts start here.
        return burnable(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(hardness, resistance)
                .sound(SoundType.WOOD), fireproof);
    }

    private static DeferredBlock<Block> endStairs(String id, String family) {
        // Non-fireproof stairs; the family names which planks block the stairs copy.
        return endStairs(id, family, false);
    }

    private static BlockBehaviour.Properties partWoodProps(boolean fireproof) {
        // Shared by stairs, slabs, fences and fence gates: hardness 2, resistance 3 and
        // noOcclusion, so blocks beside these partial shapes keep their faces.
        return woodProps(2.0F, 3.0F, fireproof).noOcclusion();
    }

    private static DeferredBlock<Block> endStairs(String id, String family, boolean fireproof) {
        // The factory calls planksOf when the register builds the stairs, so "<family>_planks"
        // must already be registered; the stairs use that block's default state as their model
        // base.
        return BLOCKS.registerBlock(id, props -> new StairBlock(planksOf(family).defaultBlockState(), props),
                () -> glow(id, partWoodProps(fireproof)));
    }

    /** Looks up the registered "<family>_planks" block of this mod. */
    private static Block planksOf(String family) {
        // Example: family "dragon_tree" gives exfilcraft:dragon_tree_planks. The registry supplier
        // is called only inside this method, so calling it during class initialization, before
        // registration, would find nothing.
        return BLOCKS.getRegistry().get()
                .getValue(Identifier.fromNamespaceAndPath("exfilcraft", family + "_planks"));
    }

    private static DeferredBlock<Block> endSlab(String id, String family) {
        // Non-fireproof slab. The family argument is passed on to the three-argument form.
        return endSlab(id, family, false);
    }

    private static DeferredBlock<Block> endSlab(String id, String family, boolean fireproof) {
        // A plain SlabBlock with the shared part properties; its light comes from WOOD_LIGHT when
        // the id is listed.
        return BLOCKS.registerBlock(id, SlabBlock::new, () -> glow(id, partWoodProps(fireproof)));
    }

    private static DeferredBlock<Block> endFence(String id, String family) {
        // Non-fireproof fence overload.
        return endFence(id, family, false);
    }

    private static DeferredBlock<Block> endFence(String id, String family, boolean fireproof) {
        // A FenceBlock with the shared part properties and WOOD_LIGHT light, such as 3 for
        // brimwood_fence.
        return BLOCKS.registerBlock(id, FenceBlock::new, () -> glow(id, partWoodProps(fireproof)));
    }


    // ── End wood-type blocks ─────────────────────────────────────────────────

    private static DeferredBlock<Block> endFenceGate(String name, String woodType) {
        // Non-fireproof fence gate; woodType names the ModWoodTypes wood type.
        return endFenceGate(name, woodType, false);
    }

    private static DeferredBlock<Block> endFenceGate(String name, String woodType, boolean fireproof) {
        // FenceGateBlock needs a wood type, which ModWoodTypes.woodType resolves from the name
        // when the factory runs.
        return BLOCKS.registerBlock(name,
                p -> new FenceGateBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, partWoodProps(fireproof)));
    }

    private static DeferredBlock<Block> endDoor(String name, String setType) {
        // Non-fireproof door; setType names the ModWoodTypes block set type.
        return endDoor(name, setType, false);
    }

    private static DeferredBlock<Block> endDoor(String name, String setType, boolean fireproof) {
        // Doors take hardness and resistance 3, skip occlusion and are destroyed by pistons. The
        // block set type comes from ModWoodTypes.setType.
        return BLOCKS.registerBlock(name,
                p -> new DoorBlock(ModWoodTypes.setType(setType), p),
                () -> glow(name, woodProps(3.0F, 3.0F, fireproof)
                        .noOcclusion().pushReaction(PushReaction.DESTROY)));
    }

    private static DeferredBlock<Block> endTrapdoor(String name, String setType) {
        // Non-fireproof trapdoor overload.
        return endTrapdoor(name, setType, false);
    }

    private static DeferredBlock<Block> endTrapdoor(String name, String setType, boolean fireproof) {
        // Trapdoors take hardness 3 and resistance 3, skip occlusion, and the false spawn
        // predicate keeps mobs from spawning on them.
        return BLOCKS.registerBlock(name,
                p -> new TrapDoorBlock(ModWoodTypes.setType(setType), p),
                () -> glow(name, woodProps(3.0F, 3.0F, fireproof).noOcclusion()
                        .isValidSpawn((s, g, pos, t) -> false)));
    }

    private static DeferredBlock<Block> endButton(String name, String setType) {
        // The 30 is how many ticks the button stays pressed, 1.5 seconds at 20 ticks per second.
        // It never passes through burnable, so no button gets lava ignition, but glow still
        // applies, giving brimwood_button a light of 1.
        return BLOCKS.registerBlock(name,
                p -> new ButtonBlock(ModWoodTypes.setType(setType), 30, p),
                () -> glow(name, BlockBehaviour.Properties.of()
                        .noCollision().strength(0.5F)
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.WOOD)));
    }

    private static DeferredBlock<Block> endPressurePlate(String name, String setType) {
        // Non-fireproof pressure plate overload.
        return endPressurePlate(name, setType, false);
    }

    private static DeferredBlock<Block> endPressurePlate(String name, String setType, boolean fireproof) {
        // Plates use hardness and resistance 0.5, have no collision and are destroyed by pistons.
        // The block set type comes from ModWoodTypes.setType.
        return BLOCKS.registerBlock(name,
                p -> new PressurePlateBlock(ModWoodTypes.setType(setType), p),
                () -> glow(name, woodProps(0.5F, 0.5F, fireproof).noCollision()
                        .pushReaction(PushReaction.DESTROY)));
    }

    private static DeferredBlock<Block> endSapling(String name, String woodType) {
        // The grown tree comes from ModFeatures.treeFor(woodType), called when the register builds
        // the sapling. Every End sapling shares these plant properties.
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

    /** Sapling for a wood family, plantable on the nether or the regular RU sapling ground tag. */
    private static DeferredBlock<Block> ruSapling(String name, String woodType) {
        // Example: woodType "cobalt" gives ruSaplingFeature("cobalt") and the nether planting tag;
        // "willow" gives the regular tag. The feature key and tag are resolved at class load, not
        // at registration.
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
        // RuSaplingBlock receives the tree key and the planting tag directly; the properties are
        // the same plant settings that End saplings use.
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

    private static BlockBehaviour.Properties signProps(boolean fireproof) {
        // Shared sign properties: no collision, hardness 1, wood sounds, and lava ignition unless
        // fireproof.
        return burnable(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).noCollision()
                .strength(1.0F).sound(SoundType.WOOD), fireproof);
    }

    private static DeferredBlock<Block> endSign(String name, String woodType) {
        // Non-fireproof standing sign overload.
        return endSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endSign(String name, String woodType, boolean fireproof) {
        // A StandingSignBlock with the wood type from ModWoodTypes and light from WOOD_LIGHT for
        // listed ids.
        return BLOCKS.registerBlock(name,
                p -> new StandingSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)));
    }

    private static DeferredBlock<Block> endWallSign(String name, String woodType) {
        // Non-fireproof wall sign overload.
        return endWallSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endWallSign(String name, String woodType, boolean fireproof) {
        // The properties supplier calls signOf while the register fills, so "<woodType>_sign" must
        // already be registered. The wall sign then uses the standing sign's loot table.
        return BLOCKS.registerBlock(name,
                p -> new WallSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)).overrideLootTable(signOf(woodType).getLootTable()));
    }

    private static DeferredBlock<Block> endHangingSign(String name, String woodType) {
        // Non-fireproof hanging sign overload.
        return endHangingSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endHangingSign(String name, String woodType, boolean fireproof) {
        // The ceiling-mounted hanging sign keeps its own loot table; only the wall form borrows
        // one.
        return BLOCKS.registerBlock(name,
                p -> new CeilingHangingSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)));
    }

    private static DeferredBlock<Block> endWallHangingSign(String name, String woodType) {
        // Non-fireproof wall hanging sign overload.
        return endWallHangingSign(name, woodType, false);
    }

    private static DeferredBlock<Block> endWallHangingSign(String name, String woodType, boolean fireproof) {
        // Reads the loot table of "<woodType>_hanging_sign", so the ceiling hanging sign of that
        // wood must be registered first.
        return BLOCKS.registerBlock(name,
                p -> new WallHangingSignBlock(ModWoodTypes.woodType(woodType), p),
                () -> glow(name, signProps(fireproof)).overrideLootTable(hangingSignOf(woodType).getLootTable()));
    }

    /** Looks up a block of this mod's registry by its path. */
    private static Block byId(String id) {
        // Example: id "cypress_sign" looks up exfilcraft:cypress_sign. It works only after that
        // block has been registered.
        return BLOCKS.getRegistry().get().getValue(
                Identifier.fromNamespaceAndPath("exfilcraft", id));
    }

    // ── End wood-type block accessors ────────────────────────────────────────

    public static Block signOf(String woodType) {
        // Example: woodType "brimwood" gives the block exfilcraft:brimwood_sign.
        return byId(woodType + "_sign");
    }

    public static Block wallSignOf(String woodType) {
        // Returns the "<woodType>_wall_sign" block, found by name.
        return byId(woodType + "_wall_sign");
    }

    public static Block hangingSignOf(String woodType) {
        // Returns the "<woodType>_hanging_sign" block; endWallHangingSign reads its loot table.
        return byId(woodType + "_hanging_sign");
    }

    public static Block wallHangingSignOf(String woodType) {
        // Returns the "<woodType>_wall_hanging_sign" block, found by name.
        return byId(woodType + "_wall_hanging_sign");
    }

    public static AirDropCrateBlock crateBlock(int tierIndex) {
        // Index 1 gives crate 2 and index 2 gives crate 3; any other value, including 0, negatives
        // and 3 or more, falls back to crate 1. Example: crateBlock(7) returns AIR_DROP_CRATE_1.
        return switch (tierIndex) {
            case 1 -> AIR_DROP_CRATE_2.get();
            case 2 -> AIR_DROP_CRATE_3.get();
            default -> AIR_DROP_CRATE_1.get();
        };
    }

    public static int crateTierOf(Block block) {
        // Compares by identity with the registered crate instances, so it must run after
        // registration. Any other block gives -1. crateBlock(crateTierOf(b)) returns b for each
        // crate, while -1 maps back to crate 1.
        if (block == AIR_DROP_CRATE_1.get()) return 0;
        if (block == AIR_DROP_CRATE_2.get()) return 1;
        if (block == AIR_DROP_CRATE_3.get()) return 2;
        return -1;
    }

    // ── RU plants ────────────────────────────────────────────────────────────
    // Property helpers and registrars for the RU plant blocks.

    private static BlockBehaviour.Properties ruPlantBase() {
        // Base properties for the small RU plants: no collision, instant breaking, no occlusion,
        // destroyed by pistons, ignitable by lava, a horizontal model offset and grass sounds.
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

    private static BlockBehaviour.Properties ruLit(BlockBehaviour.Properties props, int light) {
        // Only a positive light adds a constant lightLevel; 0 or a negative value leaves the
        // properties unchanged. Example: ruLit(p, 13) makes every state glow at 13.
        return light > 0 ? props.lightLevel(s -> light) : props;
    }

    /** Dorcel plant: wither stew effect, slows entities moving through it. */
    private static DeferredBlock<Block> ruDorcel(String name) {
        // DorcelPlantBlock receives WITHER, 20.0F and the SUPPORTS_INFERNAL_PLANT tag. speedFactor
        // 0.5 halves the movement speed of entities standing in it, and its sound overrides the
        // grass sound from ruPlantBase.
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
        // Vanilla FlowerBlock takes the stew effect and its duration in seconds; the light is
        // added only when above zero.
        return BLOCKS.registerBlock(name,
                p -> new FlowerBlock(stew, seconds, p),
                () -> ruLit(ruPlantBase(), light));
    }

    /** Plant that can be placed on blocks in the given tag. */
    private static DeferredBlock<Block> ruPlant(String name, TagKey<Block> plantableOn, int light) {
        // RuPlantBlock receives the planting tag as given, including null. replaceable lets a
        // placed block take its space.
        return BLOCKS.registerBlock(name,
                p -> new RuPlantBlock(p, plantableOn),
                () -> ruLit(ruPlantBase().replaceable(), light));
    }

    /** Two-block RU plant. */
    private static DeferredBlock<Block> ruTallPlant(String name, int light) {
        // A vanilla DoublePlantBlock with the plant base properties, including the horizontal
        // offset that ruShrub leaves out.
        return BLOCKS.registerBlock(name,
                DoublePlantBlock::new,
                () -> ruLit(ruPlantBase(), light));
    }

    /**
     * Two-block shrub. Same DoublePlantBlock mechanics as ruTallPlant but
     * WITHOUT {@code offsetType(XZ)}.
     */
    private static DeferredBlock<Block> ruShrub(String name) {
        // Same settings as ruPlantBase apart from the missing offset, and without any light
        // option.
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
        // Unlike most plants here, the cattail does not set ignitedByLava, so lava does not ignite
        // it. It uses wet grass sounds.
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
        // A HangingVinesBlock with no collision, instant breaking, destroyed by pistons, ignitable
        // by lava, with vine sounds.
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
        // Builds a RuGrowingPlantHeadBlock that grows downward with a shape 16 wide from height 0
        // to 16. The body supplier lets the head find its body block without reading it during
        // construction. Heads add random ticks on top of ruVineBase.
        return BLOCKS.registerBlock(name,
                p -> new RuGrowingPlantHeadBlock(p, net.minecraft.core.Direction.DOWN,
                        Block.column(16.0, 0.0, 16.0), body, 3),
                () -> ruLit(ruVineBase().randomTicks(), light));
    }

    /** Hanging-vine body belonging to a growing head. */
    private static DeferredBlock<Block> ruGrowingBody(String name,
                                                      java.util.function.Supplier<Block> head,
                                                      int light) {
        // The body grows downward with the same shape as its head, and the head supplier links it
        // back. It has no random ticks; only the head gets them.
        return BLOCKS.registerBlock(name,
                p -> new RuGrowingPlantBodyBlock(p, net.minecraft.core.Direction.DOWN,
                        Block.column(16.0, 0.0, 16.0), head),
                () -> ruLit(ruVineBase(), light));
    }

    private static BlockBehaviour.Properties ruVineBase() {
        // Shared vine settings with a cyan map colour and weeping vine sounds. It has no lava
        // ignition and no random ticks, which ruGrowingHead adds itself.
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
        // A SaguaroCactusBlock that keeps collision, breaks at hardness 2 and uses wool sounds.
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
        // Starts from ruPlantBase, which already sets the XZ offset, so the barrel cactus has no
        // collision and breaks in one hit like the small plants.
        return BLOCKS.registerBlock(name,
                BarrelCactusBlock::new,
                () -> ruPlantBase()
                        .offsetType(BlockBehaviour.OffsetType.XZ));
    }

    /** Beard plant. */
    private static DeferredBlock<Block> ruBeard(String name) {
        // A BeardBlock with the usual plant settings and no model offset.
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
        // Leaves with hardness 0.2, no occlusion, lava ignition and destruction by pistons. Unlike
        // ruLeaves they keep suffocation and view blocking at their defaults and get no random
        // ticks.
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
        // A replaceable vanilla LeafLitterBlock with no collision and instant breaking.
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
        // A vanilla FlowerBedBlock with pink petal sounds.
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
        // The light rises with AMOUNT as 3 × (1 + AMOUNT). Example: one flower gives 6 and four
        // flowers give 15. Emissive rendering draws it at full brightness whatever the light
        // around it.
        return BLOCKS.registerBlock(name,
                NetherFlowerBedBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.SHROOMLIGHT)
                        .emissiveRendering((state, level, pos) -> true)
                        .lightLevel(s -> 3 * (1 + s.getValue(net.minecraft.world.level.block.FlowerBedBlock.AMOUNT))));
    }

    /** Flowering lily pad. */
    private static DeferredBlock<Block> ruFloweringLilyPad(String name) {
        // Keeps its collision box so entities can stand on it, and uses lily pad sounds.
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
        // Like the flowering lily pad, but redstone power does not pass through it.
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
        // GlowingBioshroomBlock receives the spore value and chance. The block renders at full
        // brightness and, when light is above zero, gives off that light.
        return BLOCKS.registerBlock(name,
                p -> new GlowingBioshroomBlock(sporeDust, chance, p),
                () -> ruLit(BlockBehaviour.Properties.of()
                                .mapColor(color).strength(strength, explosionRes)
                                .sound(sound).emissiveRendering((state, level, pos) -> true),
                        light));
    }

    /** Bioshroom plant. */
    private static DeferredBlock<Block> ruBioshroom(String name, int sporeDust, int light) {
        // BioshroomBlock receives the spore value; the properties add replaceable and the given
        // light.
        return BLOCKS.registerBlock(name,
                p -> new BioshroomBlock(sporeDust, p),
                () -> ruLit(ruPlantBase().replaceable(), light));
    }

    /** Tall bioshroom. */
    private static DeferredBlock<Block> ruTallBioshroom(String name, int sporeDust, int light) {
        // TallBioshroomBlock receives the spore value; these are not replaceable, unlike the short
        // bioshrooms.
        return BLOCKS.registerBlock(name,
                p -> new TallBioshroomBlock(sporeDust, p),
                () -> ruLit(ruPlantBase(), light));
    }

    /** Rock pile; optionally requires the correct tool for drops. */
    private static DeferredBlock<Block> ruRockPile(String name, MapColor color, SoundType sound,
                                                   float strength, float explosionRes,
                                                   boolean needsPick) {
        // Builds a RockPileBlock. The properties are assembled in a block lambda so the tool
        // requirement can be added conditionally.
        return BLOCKS.registerBlock(name,
                RockPileBlock::new,
                () -> {
                    BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
                            .mapColor(color).strength(strength, explosionRes)
                            .sound(sound).noOcclusion();
                    // needsPick true requires the right tool for drops; false returns the
                    // properties unchanged.
                    return needsPick ? p.requiresCorrectToolForDrops() : p;
                });
    }

    /** Multiface plant cover (glow-lichen mechanics). */
    private static DeferredBlock<Block> ruMultiface(String name, int light) {
        // A vanilla GlowLichenBlock that can be replaced, has no collision and breaks at 0.2. The
        // light is constant when above zero.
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
        // A DuckweedBlock that does not conduct redstone, can be ignited by lava and uses coral
        // block sounds.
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
        // A vanilla SeagrassBlock with a water map colour; ruLit adds the given light.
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
        // RuGrassBlock receives the soil supplier and two nulls. The block gets random ticks and
        // breaks at 0.6.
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
        // RuDirtBlock receives null as its second argument; strength and sound come from the
        // caller.
        return BLOCKS.registerBlock(name,
                p -> new RuDirtBlock(p, null),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(strength)
                        .sound(sound));
    }

    /** Snowy dirt-like block. */
    private static DeferredBlock<Block> ruSnowyDirt(String name, MapColor color) {
        // A vanilla SnowyBlock with hardness 0.5 and gravel sounds.
        return BLOCKS.registerBlock(name,
                SnowyBlock::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(0.5F)
                        .sound(SoundType.GRAVEL));
    }



    // ----- Saplings -----

    private static DeferredBlock<Block> ruNylium(
            final String id, final MapColor color) {
        // RuNyliumBlock receives null as its second argument and is cast to Block to fit the
        // handle type. It gets random ticks and needs the right tool to drop.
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
        // The flag decides which CaveMossBlock factory runs. Every cave moss needs the right tool
        // to drop.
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
        // CavePlantBlock receives the height and sparkle values; the properties are built step by
        // step so each option can be added only when needed.
        return BLOCKS.registerBlock(id,
                p -> new CavePlantBlock(height, sparkle, p),
                () -> {
                    BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                            .mapColor(MapColor.PLANT)
                            .noCollision()
                            .instabreak()
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY)
                            .offsetType(BlockBehaviour.OffsetType.XZ)
                            .sound(sound);
                    // replaceable is added only when asked for: the prismoss sprout uses it and
                    // the prismarite cluster does not.
                    if (replaceable) props = props.replaceable();
                    // Emissive rendering is tied to the light: a plant with light 0 is drawn with
                    // normal world lighting.
                    if (light > 0) props = props.emissiveRendering((state, level, pos) -> true);
                    // ruLit applies the constant light only when it is above zero, matching the
                    // emissive check above.
                    return ruLit(props, light);
                });
    }

    private static DeferredBlock<Block> ruCaveFlower(
            final String id,
            final Holder<MobEffect> effect,
            final float duration) {
        // CaveFlowerBlock receives the effect and duration. The flower has the usual plant
        // settings with a horizontal offset.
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
        // A PrismariteDoubleBlock with an offset on all three axes, emissive rendering and a light
        // of 10 in every state.
        return BLOCKS.registerBlock(id,
                p -> new PrismariteDoubleBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_LIGHT_BLUE)
                        .noCollision()
                        .instabreak()
                        .noOcclusion()
                        .pushReaction(PushReaction.DESTROY)
                        .offsetType(BlockBehaviour.OffsetType.XYZ)
                        .emissiveRendering((state, level, pos) -> true)
                        .lightLevel(s -> 10)
                        .sound(SoundType.AMETHYST));
    }

    private static DeferredBlock<Block> ruHangingPrismarite(
            final String id) {
        // dynamicShape means the shape is worked out on each query instead of being cached per
        // state. It glows at 10 and renders at full brightness.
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
                        .emissiveRendering((state, level, pos) -> true)
                        .lightLevel(s -> 10)
                        .sound(SoundType.AMETHYST));
    }

    // Renders like a small amethyst cluster.
    private static DeferredBlock<Block> iceCrystal(
            final String id, final float height, final int light) {
        // Vanilla AmethystClusterBlock receives the height and a side offset of 10. The light is
        // set even when 0, and forceSolidOn makes the block count as solid.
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
        // A NetherPlantBlock that can be replaced, has no collision and uses nether sprout sounds;
        // ruLit adds the given light.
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
        // A replaceable BrimsproutBlock with no collision, a sideways offset and sculk sounds.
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
        // A ColoredFallingBlock whose dust colour is the given int wrapped in ColorRGBA; hardness
        // 0.5 with gravel sounds.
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
        // A plain Block; the properties are built in a block lambda so the tool requirement can be
        // added conditionally.
        return BLOCKS.registerBlock(id,
                p -> new Block(p),
                () -> {
                    BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                            .mapColor(color)
                            .strength(hardness, blastRes)
                            .sound(sound);
                    // needsTool true means the cube drops nothing unless mined with the right
                    // tool.
                    if (needsTool) {
                        props = props.requiresCorrectToolForDrops();
                    }
                    return props;
                });
    }

    private static DeferredBlock<Block> ruPillar(
            final String id, final MapColor color, final SoundType sound,
            final float strength) {
        // A RotatedPillarBlock with one strength value for hardness and resistance, and no tool
        // requirement.
        return BLOCKS.registerBlock(id,
                p -> new RotatedPillarBlock(p),
                () -> BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(strength)
                        .sound(sound));
    }

    private static BlockBehaviour.Properties stoneProps(
            final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        // Stone properties with the bass drum instrument, used by the stone pillars, stairs and
        // slabs. Plain cubes from ruCube leave the instrument unset.
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .mapColor(color)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(hardness, blastRes)
                .sound(sound);
        // Adds the tool requirement only when asked; otherwise the block drops with any tool.
        if (needsTool) {
            props = props.requiresCorrectToolForDrops();
        }
        return props;
    }

    private static DeferredBlock<Block> ruStonePillar(
            final String id, final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        // A rotatable pillar using stoneProps.
        return BLOCKS.registerBlock(id,
                p -> new RotatedPillarBlock(p),
                () -> stoneProps(color, sound, hardness, blastRes, needsTool));
    }

    private static DeferredBlock<Block> ruStoneStairs(
            final String id, final String baseCubeId, final MapColor color,
            final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        // The base cube is found by name when the register builds the stairs, so baseCubeId must
        // name a block already registered; the stairs take that block's default state.
        return BLOCKS.registerBlock(id,
                p -> new StairBlock(
                        ruBlockById(baseCubeId).defaultBlockState(), p),
                () -> stoneProps(color, sound, hardness, blastRes, needsTool));
    }

    private static DeferredBlock<Block> ruStoneSlab(
            final String id, final MapColor color, final SoundType sound,
            final float hardness, final float blastRes, final boolean needsTool) {
        // A stone SlabBlock using stoneProps; it does not look up a base cube.
        return BLOCKS.registerBlock(id,
                p -> new SlabBlock(p),
                () -> stoneProps(color, sound, hardness, blastRes, needsTool));
    }

    private static DeferredBlock<Block> ruAppleLeaves(
            final String id,
            final Supplier<ParticleOptions> particle,
            final float dropChance) {
        // AppleLeavesBlock receives the drop chance and particle supplier. Unlike ruLeaves, the
        // spawn predicate refuses every mob type, including ocelots and parrots.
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

    private static Block ruBlockById(final String path) {
        // Same lookup as byId: "exfilcraft:<path>" in the block registry, only valid once that
        // block has been registered.
        return BLOCKS.getRegistry().get().getValue(
                Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

    private static DeferredBlock<Block> ruDuskmelon(
            final String id) {
        // DuskmelonBlock receives a supplier for the duskmelon slice item, so the item handle is
        // read only when the block needs it.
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
        // A DuskTrapBlock with no collision, instant breaking and twisting vine sounds.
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
        // An AshVentBlock with random ticks, hardness 1.6 and basalt sounds.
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
        // A TallHyacinthStockBlock with wet grass sounds; ruLit adds the given light.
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
        // SpeleothemBlock receives the packed ice default state. dynamicShape and the XZ offset
        // make the shape be worked out per query instead of cached.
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
        // SalmonberryBushBlock receives the fruit supplier. Unlike most plants here,
        // PushReaction.BLOCK stops pistons from moving it instead of breaking it.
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

    private static BlockBehaviour.Properties pottedProps() {
        // Shared potted plant properties: instant breaking, no occlusion, destroyed by pistons.
        return BlockBehaviour.Properties.of()
                .instabreak()
                .noOcclusion()
                .pushReaction(PushReaction.DESTROY);
    }

    /** Wires modded saplings into the vanilla flower pot. */
    public static void wirePottedSaplings() {
        // Casts the vanilla flower pot to FlowerPotBlock and adds one plant for each potted
        // sapling declared in this class. Each key must equal the sapling's registry id exactly,
        // and the call needs the pot and the potted handles to exist, so it belongs after
        // registration.
        FlowerPotBlock pot = (FlowerPotBlock) Blocks.FLOWER_POT;
        // Pairs the End tree saplings first: dragon tree, helix tree, lacugrove, pythadendron,
        // lucernia, tenanea, umbrella tree and mossy glowshroom.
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
        // Next come the RU wood family saplings, including the nether-tag brimwood and cobalt
        // ones.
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
        // These potted blocks were declared in the second potted block, which names the saplings
        // directly inside the factory.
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
        // The standalone saplings come last; each id matches the name passed to
        // ruStandaloneSapling.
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
        // Backpacks are mineable at hardness 2.5, use wool sounds and skip occlusion so adjacent
        // faces still render.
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
