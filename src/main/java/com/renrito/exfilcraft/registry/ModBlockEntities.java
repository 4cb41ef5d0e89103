/*
 * Declares the mod's block entity types through one deferred register in the "exfilcraft"
 * namespace, so each type is built only when the registry fires rather than when the class loads.
 * Every entry pairs a block entity constructor with the blocks allowed to host it, and it reads
 * those blocks from ModBlocks inside the factory lambda. Because those lookups run late, the block
 * registry must already be filled when the factories run. No handle here may be read before
 * registration has happened.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.block.BackpackBlockEntity;
import com.renrito.exfilcraft.block.ChargedTntBlockEntity;
import com.renrito.exfilcraft.block.DeepDarkRewardChestBlockEntity;
import com.renrito.exfilcraft.block.EndRewardChestBlockEntity;
import com.renrito.exfilcraft.block.EnderRewardChestBlockEntity;
import com.renrito.exfilcraft.block.FishTrapBlockEntity;
import com.renrito.exfilcraft.block.GolemPoppyBlockEntity;
import com.renrito.exfilcraft.block.MinisPedestalBlockEntity;
import com.renrito.exfilcraft.block.MotherCacheBlockEntity;
import com.renrito.exfilcraft.block.NetherChestBlockEntity;
import com.renrito.exfilcraft.block.PatternedBedBlockEntity;
import com.renrito.exfilcraft.block.RewardAnchorBlockEntity;
import com.renrito.exfilcraft.block.RewardChestBlockEntity;
import com.renrito.exfilcraft.block.RunicPortalStoneBlockEntity;
import com.renrito.exfilcraft.block.RustyChestBlockEntity;
import com.renrito.exfilcraft.block.SculkJawsBlockEntity;
import com.renrito.exfilcraft.block.StrongholdRewardChestBlockEntity;
import com.renrito.exfilcraft.block.TombRewardChestBlockEntity;
import com.renrito.exfilcraft.block.VaultDoorBlockEntity;
import com.renrito.exfilcraft.block.VillageRewardChestBlockEntity;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlockEntity;
import com.renrito.exfilcraft.kiln.KilnBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder only: every member is a registration handle created while the class initialises,
 * so touching any field registers all of them with the deferred register at once.
 */
public final class ModBlockEntities {
    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private ModBlockEntities() {}

    /**
     * Nothing here reaches the game until this register is attached to the mod event bus. The
     * namespace prefixes every name below, so "kiln" becomes the id "exfilcraft:kiln".
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "exfilcraft");

    /**
     * The factory runs later, so ModBlocks.EXTRACTION_ACTIVATOR.get() is resolved only once blocks
     * exist, and calling it outside the lambda would run too early. The constructor reference must
     * take a position and a block state, matching what the game passes when it creates the entity.
     */
    public static final Supplier<BlockEntityType<ExtractionActivatorBlockEntity>> EXTRACTION_ACTIVATOR =
            BLOCK_ENTITIES.register("extraction_activator",
                    () -> new BlockEntityType<>(ExtractionActivatorBlockEntity::new,
                            (Block) ModBlocks.EXTRACTION_ACTIVATOR.get()));

    /**
     * Single-block pattern: the type counts as valid only on the block listed, so a block entity
     * of this type sitting on any other block fails the game's validity check.
     */
    public static final Supplier<BlockEntityType<ChargedTntBlockEntity>> CHARGED_TNT =
            BLOCK_ENTITIES.register("charged_tnt",
                    () -> new BlockEntityType<>(ChargedTntBlockEntity::new, (Block) ModBlocks.CHARGED_TNT.get()));

    /**
     * The registered name is the id written into saved world data, so renaming
     * "runic_portal_stone" would leave block entities already saved under the old id without a
     * matching type.
     */
    public static final Supplier<BlockEntityType<RunicPortalStoneBlockEntity>> RUNIC_PORTAL_STONE =
            BLOCK_ENTITIES.register("runic_portal_stone",
                    () -> new BlockEntityType<>(RunicPortalStoneBlockEntity::new, (Block) ModBlocks.RUNIC_PORTAL_STONE.get()));

    /**
     * Calling KILN.get() before the register has fired throws, so code that creates kiln entities
     * must look the type up at use time, not in a static initialiser.
     */
    public static final Supplier<BlockEntityType<KilnBlockEntity>> KILN =
            BLOCK_ENTITIES.register("kiln",
                    () -> new BlockEntityType<>(KilnBlockEntity::new, (Block) ModBlocks.KILN.get()));

    /**
     * Each reward chest variant below gets its own type instead of sharing one. Each variant
     * therefore saves under its own id, and its entity class can differ from the others.
     */
    public static final Supplier<BlockEntityType<RewardChestBlockEntity>> REWARD_CHEST =
            BLOCK_ENTITIES.register("reward_chest",
                    () -> new BlockEntityType<>(RewardChestBlockEntity::new, (Block) ModBlocks.REWARD_CHEST.get()));

    public static final Supplier<BlockEntityType<RewardAnchorBlockEntity>> REWARD_ANCHOR =
            BLOCK_ENTITIES.register("reward_anchor",
                    () -> new BlockEntityType<>(RewardAnchorBlockEntity::new, (Block) ModBlocks.REWARD_ANCHOR.get()));

    public static final Supplier<BlockEntityType<EndRewardChestBlockEntity>> END_REWARD_CHEST =
            BLOCK_ENTITIES.register("end_reward_chest",
                    () -> new BlockEntityType<>(EndRewardChestBlockEntity::new, (Block) ModBlocks.END_REWARD_CHEST.get()));

    public static final Supplier<BlockEntityType<DeepDarkRewardChestBlockEntity>> DEEP_DARK_REWARD_CHEST =
            BLOCK_ENTITIES.register("deep_dark_reward_chest",
                    () -> new BlockEntityType<>(DeepDarkRewardChestBlockEntity::new, (Block) ModBlocks.DEEP_DARK_REWARD_CHEST.get()));

    /**
     * The mother cache follows the same one-block form. Its id "mother_cache" must stay stable for
     * saved caches to reload.
     */
    public static final Supplier<BlockEntityType<MotherCacheBlockEntity>> MOTHER_CACHE =
            BLOCK_ENTITIES.register("mother_cache",
                    () -> new BlockEntityType<>(MotherCacheBlockEntity::new, (Block) ModBlocks.MOTHER_CACHE.get()));

    public static final Supplier<BlockEntityType<EnderRewardChestBlockEntity>> ENDER_REWARD_CHEST =
            BLOCK_ENTITIES.register("ender_reward_chest",
                    () -> new BlockEntityType<>(EnderRewardChestBlockEntity::new, (Block) ModBlocks.ENDER_REWARD_CHEST.get()));

    public static final Supplier<BlockEntityType<VillageRewardChestBlockEntity>> VILLAGE_REWARD_CHEST =
            BLOCK_ENTITIES.register("village_reward_chest",
                    () -> new BlockEntityType<>(VillageRewardChestBlockEntity::new, (Block) ModBlocks.VILLAGE_REWARD_CHEST.get()));

    public static final Supplier<BlockEntityType<StrongholdRewardChestBlockEntity>> STRONGHOLD_REWARD_CHEST =
            BLOCK_ENTITIES.register("stronghold_reward_chest",
                    () -> new BlockEntityType<>(StrongholdRewardChestBlockEntity::new, (Block) ModBlocks.STRONGHOLD_REWARD_CHEST.get()));

    public static final Supplier<BlockEntityType<TombRewardChestBlockEntity>> TOMB_REWARD_CHEST =
            BLOCK_ENTITIES.register("tomb_reward_chest",
                    () -> new BlockEntityType<>(TombRewardChestBlockEntity::new, (Block) ModBlocks.TOMB_REWARD_CHEST.get()));

    /**
     * The nether chest's type lists only its own block. A new block that should reuse this entity
     * must be added to this list, or the game rejects the pairing.
     */
    public static final Supplier<BlockEntityType<NetherChestBlockEntity>> NETHER_CHEST =
            BLOCK_ENTITIES.register("nether_chest",
                    () -> new BlockEntityType<>(NetherChestBlockEntity::new, (Block) ModBlocks.NETHER_CHEST.get()));

    /** Shared by the backpack and murderer's backpack blocks. */
    public static final Supplier<BlockEntityType<BackpackBlockEntity>> BACKPACK =
            BLOCK_ENTITIES.register("backpack",
                    () -> new BlockEntityType<>(BackpackBlockEntity::new,
                            (Block) ModBlocks.BACKPACK.get(), (Block) ModBlocks.MURDERERS_BACKPACK.get()));

    /**
     * The rusty chest is registered after the shared backpack type. Order within this register
     * does not change ids, because each id comes from its name string.
     */
    public static final Supplier<BlockEntityType<RustyChestBlockEntity>> RUSTY_CHEST =
            BLOCK_ENTITIES.register("rusty_chest",
                    () -> new BlockEntityType<>(RustyChestBlockEntity::new, (Block) ModBlocks.RUSTY_CHEST.get()));

    /** Air drop crates — one block entity type shared by all three crate blocks. */
    public static final Supplier<BlockEntityType<AirDropCrateBlockEntity>> AIR_DROP_CRATE =
            BLOCK_ENTITIES.register("air_drop_crate",
                    () -> new BlockEntityType<>(AirDropCrateBlockEntity::new,
                            (Block) ModBlocks.AIR_DROP_CRATE_1.get(), (Block) ModBlocks.AIR_DROP_CRATE_2.get(),
                            (Block) ModBlocks.AIR_DROP_CRATE_3.get()));

    /** Shared by the golem poppy and its potted form. */
    public static final Supplier<BlockEntityType<GolemPoppyBlockEntity>> GOLEM_POPPY =
            BLOCK_ENTITIES.register("golem_poppy",
                    () -> new BlockEntityType<>(GolemPoppyBlockEntity::new,
                            (Block) ModBlocks.GOLEM_POPPY.get(), (Block) ModBlocks.POTTED_GOLEM_POPPY.get()));

    /**
     * The fish trap type is bound to one block, so the block's entity-creation hook must hand back
     * this type's entity for the validity check to pass.
     */
    public static final Supplier<BlockEntityType<FishTrapBlockEntity>> FISH_TRAP =
            BLOCK_ENTITIES.register("fish_trap",
                    () -> new BlockEntityType<>(FishTrapBlockEntity::new, (Block) ModBlocks.FISH_TRAP.get()));

    /**
     * The pedestal and the entries after it use the same lazy single-block form; only the name and
     * constructor change.
     */
    public static final Supplier<BlockEntityType<MinisPedestalBlockEntity>> MINIS_PEDESTAL =
            BLOCK_ENTITIES.register("minis_pedestal",
                    () -> new BlockEntityType<>(MinisPedestalBlockEntity::new, (Block) ModBlocks.MINIS_PEDESTAL.get()));

    public static final Supplier<BlockEntityType<PatternedBedBlockEntity>> PATTERNED_BED =
            BLOCK_ENTITIES.register("patterned_bed",
                    () -> new BlockEntityType<>(PatternedBedBlockEntity::new, (Block) ModBlocks.PATTERNED_BED.get()));

    /**
     * The vault door type accepts just one block. A multi-part door that places entities on
     * several blocks would need each of those blocks listed, as the crate entry does.
     */
    public static final Supplier<BlockEntityType<VaultDoorBlockEntity>> VAULT_DOOR =
            BLOCK_ENTITIES.register("vault_door",
                    () -> new BlockEntityType<>(VaultDoorBlockEntity::new, (Block) ModBlocks.VAULT_DOOR.get()));

    /**
     * Unlike the other entries, this block value is passed without a cast, so
     * ModBlocks.SCULK_JAWS.get() is already accepted as a Block here. Adding more host blocks
     * follows the same varargs form as the backpack and crate entries.
     */
    public static final Supplier<BlockEntityType<SculkJawsBlockEntity>> SCULK_JAWS =
            BLOCK_ENTITIES.register("sculk_jaws",
                    () -> new BlockEntityType<>(SculkJawsBlockEntity::new, ModBlocks.SCULK_JAWS.get()));
}
