/*
 * Registers every item of the mod on one NeoForge DeferredRegister, ITEMS. Each call returns a
 * holder when the class loads, while the factory that builds the item runs later, when the item
 * registry is filled. Most fields are one-line block items, plain items or spawn eggs. Others
 * shape their Item.Properties through shared helpers such as echoName, shieldProps, questProps,
 * registerCollectible and ammoProperties. Catalog-driven groups are registered in loops into maps
 * keyed by id, enum constant or variant, and the public lookups read those maps before calling
 * get(). Static fields initialise in text order, so ITEMS must stay first, and lookups only work
 * after registration.
 */
package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.item.AirDropFireworkItem;
import com.renrito.exfilcraft.item.ArmorSkinTemplateItem;
import com.renrito.exfilcraft.item.AtlasFrameItem;
import com.renrito.exfilcraft.item.BackpackItem;
import com.renrito.exfilcraft.item.EnragedGolemEggItem;
import com.renrito.exfilcraft.item.KeyRingItem;
import com.renrito.exfilcraft.item.MiniBabyDragonItem;
import com.renrito.exfilcraft.item.MiniElderGuardianItem;
import com.renrito.exfilcraft.item.MiniEnderDragonItem;
import com.renrito.exfilcraft.item.MiniMimicItem;
import com.renrito.exfilcraft.item.MiniMobItem;
import com.renrito.exfilcraft.item.MiniWardenItem;
import com.renrito.exfilcraft.item.MiniWitherItem;
import com.renrito.exfilcraft.item.PatternedBedItem;
import com.renrito.exfilcraft.item.RaidAtlasItem;
import com.renrito.exfilcraft.item.RaidMapItem;
import com.renrito.exfilcraft.item.RaidRevealMapItem;
import com.renrito.exfilcraft.item.TotemOfRetentionItem;
import com.renrito.exfilcraft.item.TreasureMapItem;
import com.renrito.exfilcraft.item.WantedContractItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import com.renrito.exfilcraft.entity.fish.FishCatalog;
import com.renrito.exfilcraft.item.BoomerangItem;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.EchoMaterials;
import com.renrito.exfilcraft.item.GreatswordItem;
import com.renrito.exfilcraft.item.HatchetItem;
import com.renrito.exfilcraft.item.WarhammerItem;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.material.Fluids;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.item.BreedingKibbleItem;
import com.renrito.exfilcraft.item.ButcherKnifeItem;
import com.renrito.exfilcraft.item.CapeItem;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.item.ContractItem;
import com.renrito.exfilcraft.item.CrypticSchematicItem;
import com.renrito.exfilcraft.item.EchoAxeItem;
import com.renrito.exfilcraft.item.EchoHoeItem;
import com.renrito.exfilcraft.item.EchoPickaxeItem;
import com.renrito.exfilcraft.item.EchoShovelItem;
import com.renrito.exfilcraft.item.EnderiteMaterials;
import com.renrito.exfilcraft.item.FertilizerItem;
import com.renrito.exfilcraft.item.FishingBaitItem;
import com.renrito.exfilcraft.item.RegrowthKibbleItem;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.item.TieredShieldItem;
import com.renrito.exfilcraft.item.UnidentifiedBookItem;
import com.renrito.exfilcraft.item.WolfArmorMaterials;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import com.renrito.exfilcraft.item.BoltItem;
import com.renrito.exfilcraft.item.EchoArrowItem;
import com.renrito.exfilcraft.item.EchoFoods;
import com.renrito.exfilcraft.item.EchoStaffItem;
import com.renrito.exfilcraft.item.QuiverItem;
import com.renrito.exfilcraft.item.ReinforcedTippedArrowItem;
import com.renrito.exfilcraft.item.SpectralBoltItem;
import com.renrito.exfilcraft.item.TippedBoltItem;
import java.util.List;
import java.util.Optional;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import com.renrito.exfilcraft.item.AmmoCatalog;
import com.renrito.exfilcraft.item.AmmoItem;
import com.renrito.exfilcraft.item.AmmoVariant;
import com.renrito.exfilcraft.item.ReinforcedArrowItem;
import java.util.function.UnaryOperator;
import net.minecraft.world.item.alchemy.PotionContents;

// Registers the mod's block items, keys, quest tokens, maps, mini mobs and spawn eggs
// with the item registry.
public final class ModItems {

    /**
     * Every registration below goes through this register, so it must be initialised before any of
     * them; Java runs static initialisers top to bottom, which is why it is the first field. Calls
     * on it only queue entries under the exfilcraft namespace. Each factory lambda is invoked when
     * the item registry is populated, and a holder's get() fails until then, so every lookup
     * method in this class must run after registration.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    // ── Rarity palette ───────────────────────────────────────────────────────
    // EPIC is used as the "premium" rarity for collectible content.

    public static final net.minecraft.world.item.Rarity PREMIUM =
            net.minecraft.world.item.Rarity.EPIC;
    /**
     * Colour paired with PREMIUM for display names. Only registerCosmeticCapes uses it, to style
     * each cape's CUSTOM_NAME. It is the same LIGHT_PURPLE that echoName, the Totem of Retention
     * and the Rebirth Sigil use, but changing this field recolours only the cosmetic capes,
     * because the others name the colour directly.
     */
    private static final ChatFormatting PREMIUM_COLOUR = ChatFormatting.LIGHT_PURPLE;

    // ── Block items ──────────────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> CHARGED_TNT =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHARGED_TNT);
    /**
     * registerSimpleBlockItem takes a ModBlocks holder and registers a plain BlockItem under that
     * block's own registry name, so the item id always equals the block id. No stack size, rarity
     * or component is set, which leaves the defaults, such as a stack of 64 and common rarity.
     */
    public static final DeferredItem<BlockItem> EXTRACTION_PORTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.EXTRACTION_PORTAL);
    /**
     * The holder itself is passed, not its value. When this class loads the block is not yet
     * bound, and the register resolves the holder only when the item is built. Calling
     * ModBlocks.EXTRACTION_ACTIVATOR.get() in a field initialiser would read a block that does not
     * exist yet.
     */
    public static final DeferredItem<BlockItem> EXTRACTION_ACTIVATOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.EXTRACTION_ACTIVATOR);
    /**
     * As plain BlockItems, the portal blocks and the activator can be held, stacked to 64 and
     * placed like any other block; the item layer adds no restriction of its own.
     */
    public static final DeferredItem<BlockItem> RUNIC_PORTAL_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUNIC_PORTAL_STONE);
    public static final DeferredItem<BlockItem> TUNNEL_PORTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.TUNNEL_PORTAL);
    /**
     * The reward chests and caches in this run carry identical default item properties, so their
     * items differ only in the block they place.
     */
    public static final DeferredItem<BlockItem> END_REWARD_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_REWARD_CHEST);
    public static final DeferredItem<BlockItem> DEEP_DARK_REWARD_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEEP_DARK_REWARD_CHEST);
    public static final DeferredItem<BlockItem> MOTHER_CACHE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOTHER_CACHE);
    public static final DeferredItem<BlockItem> REWARD_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.REWARD_CHEST);
    public static final DeferredItem<BlockItem> ENDER_REWARD_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.ENDER_REWARD_CHEST);
    public static final DeferredItem<BlockItem> VILLAGE_REWARD_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.VILLAGE_REWARD_CHEST);
    public static final DeferredItem<BlockItem> NETHER_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.NETHER_CHEST);
    /**
     * Field order in this class only decides the order entries are queued. Item ids come from the
     * blocks, so moving or renaming a Java field leaves stored item ids untouched.
     */
    public static final DeferredItem<BlockItem> AMBER_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.AMBER_MOSS);
    public static final DeferredItem<BlockItem> PINK_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MOSS);
    public static final DeferredItem<BlockItem> RUTISCUS =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUTISCUS);
    public static final DeferredItem<BlockItem> END_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_MOSS);
    public static final DeferredItem<BlockItem> CRYSTAL_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CRYSTAL_MOSS);
    public static final DeferredItem<BlockItem> PALLIDIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.PALLIDIUM);
    public static final DeferredItem<BlockItem> JUNGLE_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.JUNGLE_MOSS);
    public static final DeferredItem<BlockItem> SANGNUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.SANGNUM);
    public static final DeferredItem<BlockItem> SHADOW_GRASS =
            ITEMS.registerSimpleBlockItem(ModBlocks.SHADOW_GRASS);
    public static final DeferredItem<BlockItem> CHORUS_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHORUS_NYLIUM);
    public static final DeferredItem<BlockItem> END_MYCELIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_MYCELIUM);
    public static final DeferredItem<BlockItem> CAVE_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CAVE_MOSS);
    public static final DeferredItem<BlockItem> SULPHURIC_ROCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.SULPHURIC_ROCK);
    public static final DeferredItem<BlockItem> DRAGON_BONE_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_BONE_BLOCK);
    public static final DeferredItem<BlockItem> BRIMSTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRIMSTONE);
    public static final DeferredItem<BlockItem> VIOLECITE =
            ITEMS.registerSimpleBlockItem(ModBlocks.VIOLECITE);
    // ── Jadestone family ─────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> AZURE_JADESTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.AZURE_JADESTONE);
    /**
     * Family headings are grouping only. MOSSY_OBSIDIAN, LUMECORN and the entries that follow are
     * separate blocks registered the same way, and nothing in this class ties them to the
     * jadestone entries.
     */
    public static final DeferredItem<BlockItem> SANDY_JADESTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.SANDY_JADESTONE);
    public static final DeferredItem<BlockItem> VIRID_JADESTONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.VIRID_JADESTONE);
    public static final DeferredItem<BlockItem> MOSSY_OBSIDIAN =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_OBSIDIAN);
    public static final DeferredItem<BlockItem> LUMECORN =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUMECORN);
    public static final DeferredItem<BlockItem> NEON_CACTUS =
            ITEMS.registerSimpleBlockItem(ModBlocks.NEON_CACTUS);
    public static final DeferredItem<BlockItem> SULPHUR_CRYSTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.SULPHUR_CRYSTAL);
    public static final DeferredItem<BlockItem> HYDROTHERMAL_VENT =
            ITEMS.registerSimpleBlockItem(ModBlocks.HYDROTHERMAL_VENT);
    public static final DeferredItem<BlockItem> UMBRALITH =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRALITH);
    public static final DeferredItem<BlockItem> FLAVOLITE =
            ITEMS.registerSimpleBlockItem(ModBlocks.FLAVOLITE);
    public static final DeferredItem<BlockItem> ENDSTONE_DUST =
            ITEMS.registerSimpleBlockItem(ModBlocks.ENDSTONE_DUST);

    // ── End Lotus blocks ─────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> END_LOTUS_STEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_STEM);
    /**
     * Stem and seed are ordinary BlockItems, so using the seed simply places its block. The end
     * lotus wood items are registered much further down, and nothing here links the two groups.
     */
    public static final DeferredItem<BlockItem> END_LOTUS_SEED =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_SEED);

    // ── Air Drop crate blocks ──────────────────────────────────────────────
    public static final DeferredItem<BlockItem> AIR_DROP_CRATE_1 =
            ITEMS.registerSimpleBlockItem(ModBlocks.AIR_DROP_CRATE_1);
    /**
     * The crates use the suffixes 1 to 3, the same numbering as the air-drop firework ids. The
     * firework constructors receive 0 to 2 instead, so only the ids line up, not the integers.
     */
    public static final DeferredItem<BlockItem> AIR_DROP_CRATE_2 =
            ITEMS.registerSimpleBlockItem(ModBlocks.AIR_DROP_CRATE_2);
    public static final DeferredItem<BlockItem> AIR_DROP_CRATE_3 =
            ITEMS.registerSimpleBlockItem(ModBlocks.AIR_DROP_CRATE_3);

    // ── Rusty set ──────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> RUSTY_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTY_DOOR);
    public static final DeferredItem<BlockItem> RUSTY_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTY_TRAPDOOR);
    /**
     * RUSTY_CHEST and the other rusty blocks are simple block items. RUSTY_KEY is a separate plain
     * item, and crateKeyForTier never returns it.
     */
    public static final DeferredItem<BlockItem> RUSTY_CHEST =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTY_CHEST);

    // ── Minis pedestal ───────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> MINIS_PEDESTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.MINIS_PEDESTAL);

    // ── Backpack (+ Murderer's variant) ──────────────────────────────────────
    // Two registrations of BackpackItem bound to two different blocks.
    public static final DeferredItem<BlockItem> BACKPACK =
            ITEMS.registerItem("backpack",
                    p -> new BackpackItem(ModBlocks.BACKPACK.get(), p.useBlockDescriptionPrefix()));
    /**
     * Same BackpackItem class as BACKPACK, bound to the MURDERERS_BACKPACK block.
     * useBlockDescriptionPrefix gives the item that block's translation key as its name, so the
     * two backpacks differ in name only through their blocks' lang entries. No stack size is set
     * here for either backpack.
     */
    public static final DeferredItem<BlockItem> MURDERERS_BACKPACK =
            ITEMS.registerItem("murderers_backpack",
                    p -> new BackpackItem(ModBlocks.MURDERERS_BACKPACK.get(), p.useBlockDescriptionPrefix()));

    // ── Patterned Bed — custom item class, stacks to 1 ───────────────────
    public static final DeferredItem<BlockItem> PATTERNED_BED =
            ITEMS.registerItem("patterned_bed",
                    p -> new PatternedBedItem(ModBlocks.PATTERNED_BED.get(),
                            p.useBlockDescriptionPrefix().stacksTo(1)));

    // ── Dungeon keys ─────────────────────────────────────────────────────
    public static final DeferredItem<Item> NETHER_KEY = ITEMS.registerSimpleItem(
            "nether_key");
    /**
     * registerSimpleItem builds a bare Item with default properties. Each key therefore stacks to
     * 64, has common rarity, carries no component and has no behaviour of its own, so any check
     * for a key has to compare against these holders' items.
     */
    public static final DeferredItem<Item> END_KEY = ITEMS.registerSimpleItem(
            "end_key");

    public static final DeferredItem<Item> DEEP_DARK_KEY = ITEMS.registerSimpleItem(
            "deep_dark_key");
    /**
     * Key ids are the literal strings passed in. They are not derived from the reward-chest or
     * portal block names, so renaming a block does not rename its key.
     */
    public static final DeferredItem<Item> TUNNEL_KEY = ITEMS.registerSimpleItem(
            "tunnel_key");

    // ── Crate keys — one per tier (see crateKeyForTier) ──────────────────
    public static final DeferredItem<Item> TIER_1_KEY = ITEMS.registerSimpleItem("tier_1_key");
    /**
     * The tier keys are plain items too. crateKeyForTier is the only place that maps a number to
     * them, so a new tier needs both a field here and a case in that switch.
     */
    public static final DeferredItem<Item> TIER_2_KEY = ITEMS.registerSimpleItem("tier_2_key");
    public static final DeferredItem<Item> TIER_3_KEY = ITEMS.registerSimpleItem("tier_3_key");
    /**
     * Not reachable through crateKeyForTier, whose switch covers only 1 to 3; callers that want it
     * must use RUSTY_KEY directly.
     */
    public static final DeferredItem<Item> RUSTY_KEY = ITEMS.registerSimpleItem("rusty_key");

    /** Map a crate tier (1/2/3) to its key item. Returns null for any
     *  other tier. */
    public static net.minecraft.world.item.Item crateKeyForTier(int tier) {
        // A switch expression over the int. Tiers 1, 2 and 3 each call get() on a holder, so this
        // must run after item registration. Zero, negative values and values above 3 reach default
        // and give null. Example: crateKeyForTier(2) yields TIER_2_KEY's item and
        // crateKeyForTier(4) yields null, which callers must check before use.
        return switch (tier) {
            case 1 -> TIER_1_KEY.get();
            case 2 -> TIER_2_KEY.get();
            case 3 -> TIER_3_KEY.get();
            default -> null;
        };
    }

    /** Bundle-style key storage — stacks to 1 and starts with empty
     *  bundle contents. */
    public static final DeferredItem<KeyRingItem> KEY_RING = ITEMS.registerItem("key_ring",
            p -> new KeyRingItem(p.stacksTo(1)
                    .component(DataComponents.BUNDLE_CONTENTS,
                            net.minecraft.world.item.component.BundleContents.EMPTY)));

    // ── Quest tokens ─────────────────────────────────────────────────────
    public static final DeferredItem<Item> PHANTOM_BAIT =
            ITEMS.registerItem("phantom_bait", ModItems::questToken);
    /** <b>Totem of Retention</b> — stacks to 1, named in light purple. */
    public static final DeferredItem<Item> TOTEM_OF_RETENTION =
            ITEMS.registerItem("totem_of_retention",
                    p -> new com.renrito.exfilcraft.item.TotemOfRetentionItem(
                            p.stacksTo(1).component(DataComponents.ITEM_NAME,
                                    net.minecraft.network.chat.Component.literal("Totem of Retention")
                                            .withStyle(ChatFormatting.LIGHT_PURPLE))));

    /**
     * ModItems::questToken is passed as the factory. It wraps the incoming properties with
     * questProps, so each token carries the QUEST_ITEM marker set to true and otherwise default
     * properties, including a stack of 64. The method reference compiles even though questToken is
     * declared near the end of the class, because only static fields depend on text order.
     */
    public static final DeferredItem<Item> ZOMBIE_NAUTILUS_SHELL =
            ITEMS.registerItem("zombie_nautilus_shell", ModItems::questToken);
    /**
     * PATROL_ORDERS and SUPPLY_MANIFEST use the same factory, so they differ from PHANTOM_BAIT
     * only by id. Their display names come from their item translation keys, because no ITEM_NAME
     * is set.
     */
    public static final DeferredItem<Item> PATROL_ORDERS =
            ITEMS.registerItem("patrol_orders", ModItems::questToken);
    /**
     * SUPPLIERS_LEDGER further down is also marked by questProps, but unlike it this token is not
     * limited to one per stack and gets no literal name.
     */
    public static final DeferredItem<Item> SUPPLY_MANIFEST =
            ITEMS.registerItem("supply_manifest", ModItems::questToken);

    // ── Air Drop fireworks — one per crate tier (0, 1, 2) ────────────────
    public static final DeferredItem<com.renrito.exfilcraft.item.AirDropFireworkItem> AIR_DROP_FIREWORK_1 =
            ITEMS.registerItem("air_drop_firework_1",
                    p -> new com.renrito.exfilcraft.item.AirDropFireworkItem(p, 0));
    /**
     * The constructor's int is zero-based: the item named air_drop_firework_2 passes 1, so an id
     * suffix is always the argument plus one. Keep the two in step when adding a tier.
     */
    public static final DeferredItem<com.renrito.exfilcraft.item.AirDropFireworkItem> AIR_DROP_FIREWORK_2 =
            ITEMS.registerItem("air_drop_firework_2",
                    p -> new com.renrito.exfilcraft.item.AirDropFireworkItem(p, 1));
    public static final DeferredItem<com.renrito.exfilcraft.item.AirDropFireworkItem> AIR_DROP_FIREWORK_3 =
            ITEMS.registerItem("air_drop_firework_3",
                    p -> new com.renrito.exfilcraft.item.AirDropFireworkItem(p, 2));

    // ── Raid maps and related items ──────────────────────────────────────
    public static final DeferredItem<RaidMapItem> RAID_MAP = ITEMS.registerItem(
            "raid_map", RaidMapItem::new);
    /**
     * A bare item with default properties and no custom class, unlike RAID_MAP, so the item itself
     * has no use behaviour.
     */
    public static final DeferredItem<Item> RAID_COMPASS = ITEMS.registerSimpleItem(
            "raid_compass");

    /** Wanted Contract — stacks to 1. */
    public static final DeferredItem<WantedContractItem> WANTED_CONTRACT =
            ITEMS.registerItem("wanted_contract",
                    p -> new WantedContractItem(p.stacksTo(1)));

    /**
     * Constructor references such as RaidAtlasItem::new fit the factory because these classes take
     * a single Item.Properties. The properties arrive untouched, so nothing in this class sets
     * their stack size or rarity.
     */
    public static final DeferredItem<RaidAtlasItem> RAID_ATLAS =
            ITEMS.registerItem("raid_atlas", RaidAtlasItem::new);

    public static final DeferredItem<TreasureMapItem> TREASURE_MAP =
            ITEMS.registerItem("treasure_map", TreasureMapItem::new);

    public static final DeferredItem<AtlasFrameItem> ATLAS_FRAME =
            ITEMS.registerItem("atlas_frame", AtlasFrameItem::new);

    // ── Reveal maps — one per RaidRevealMapItem.Kind ─────────────────────
    public static final DeferredItem<RaidRevealMapItem> CAMP_MAP =
            ITEMS.registerItem("camp_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.CAMP));
    /**
     * All reveal maps share RaidRevealMapItem and differ only in the Kind passed along. Item ids
     * and Kind names are independent strings; for example, nether_landmark_map carries
     * Kind.NETHER_LANDMARKS. Renaming one therefore does not rename the other.
     */
    public static final DeferredItem<RaidRevealMapItem> TOWER_MAP =
            ITEMS.registerItem("tower_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.TOWER));
    public static final DeferredItem<RaidRevealMapItem> RUINED_PORTAL_MAP =
            ITEMS.registerItem("ruined_portal_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.RUINED_PORTAL));
    public static final DeferredItem<RaidRevealMapItem> STRONGHOLD_MAP =
            ITEMS.registerItem("stronghold_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.STRONGHOLD));
    public static final DeferredItem<RaidRevealMapItem> CATACOMBS_MAP =
            ITEMS.registerItem("catacombs_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.CATACOMBS));
    public static final DeferredItem<RaidRevealMapItem> FLAG_STAND_MAP =
            ITEMS.registerItem("flag_stand_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.FLAG_STAND));
    public static final DeferredItem<RaidRevealMapItem> NETHER_LANDMARK_MAP =
            ITEMS.registerItem("nether_landmark_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.NETHER_LANDMARKS));
    /**
     * Kind.MASTER is passed like any other kind. What each kind reveals is decided inside
     * RaidRevealMapItem, not by this registration.
     */
    public static final DeferredItem<RaidRevealMapItem> MASTER_REVEAL_MAP =
            ITEMS.registerItem("master_reveal_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.MASTER));

    /**
     * A custom item class, not a SpawnEggItem built with spawnEgg(...), so these properties carry
     * no entity type.
     */
    public static final DeferredItem<EnragedGolemEggItem> ENRAGED_GOLEM_EGG =
            ITEMS.registerItem("enraged_golem_egg", EnragedGolemEggItem::new);

    // ── Minis — each stacks to 1 with PREMIUM rarity ─────────────────────

    public static final DeferredItem<MiniEnderDragonItem> MINI_ENDER_DRAGON =
            ITEMS.registerItem("mini_ender_dragon",
                    p -> new MiniEnderDragonItem(p.stacksTo(1).rarity(PREMIUM)));

    /**
     * Each mini gets its own item subclass, limited to one per stack and given PREMIUM, which is
     * Rarity.EPIC. Changing PREMIUM changes every mini, every catalog mini and every cosmetic cape
     * at once.
     */
    public static final DeferredItem<MiniBabyDragonItem> MINI_BABY_DRAGON =
            ITEMS.registerItem("mini_baby_dragon",
                    p -> new MiniBabyDragonItem(p.stacksTo(1).rarity(PREMIUM)));

    public static final DeferredItem<MiniWitherItem> MINI_WITHER =
            ITEMS.registerItem("mini_wither",
                    p -> new MiniWitherItem(p.stacksTo(1).rarity(PREMIUM)));

    public static final DeferredItem<MiniWardenItem> MINI_WARDEN =
            ITEMS.registerItem("mini_warden",
                    p -> new MiniWardenItem(p.stacksTo(1).rarity(PREMIUM)));

    public static final DeferredItem<MiniElderGuardianItem> MINI_GUARDIAN =
            ITEMS.registerItem("mini_guardian",
                    p -> new MiniElderGuardianItem(p.stacksTo(1).rarity(PREMIUM)));

    /**
     * These six hand-written minis are not part of MINI_MOBS. miniItem searches only the catalog
     * map, so it never returns any of them.
     */
    public static final DeferredItem<MiniMimicItem> MINI_MIMIC =
            ITEMS.registerItem("mini_mimic",
                    p -> new MiniMimicItem(p.stacksTo(1).rarity(PREMIUM)));

    /** Mini-mob items keyed by MiniCatalog id, built from
     *  {@link MiniCatalog#ALL} in catalog order. Read-only. */
    public static final Map<String, DeferredItem<MiniMobItem>> MINI_MOBS = registerMinis();

    /**
     * Runs once, during static initialisation, when MINI_MOBS is assigned, so ITEMS must already
     * be initialised. Each MiniCatalog entry registers one MiniMobItem named by the entry id and
     * receiving the entry itself. The enhanced-for variable is a fresh, effectively final variable
     * on each pass, so every lambda keeps its own entry. The LinkedHashMap keeps catalog order,
     * and callers only ever see the read-only view.
     */
    private static Map<String, DeferredItem<MiniMobItem>> registerMinis() {
        Map<String, DeferredItem<MiniMobItem>> m = new LinkedHashMap<>();
        // An empty MiniCatalog.ALL yields an empty map, after which miniItem throws for every id.
        for (MiniCatalog.Entry e : MiniCatalog.ALL) {
            // The id serves as both registry name and map key. Catalog ids must therefore be valid
            // registry paths (lowercase letters, digits, and _ - . /) and distinct; a repeated id
            // would overwrite the earlier map entry.
            m.put(e.id(), ITEMS.registerItem(e.id(),
                    p -> new MiniMobItem(p.stacksTo(1).rarity(PREMIUM), e)));
        }
        // The view is backed by m, but m never leaves this method, so the contents are fixed once
        // it returns.
        return Collections.unmodifiableMap(m);
    }

    /** Look up a mini-mob item by catalog id. Fails fast on an unknown id
     *  rather than returning null. */
    public static net.minecraft.world.item.Item miniItem(String id) {
        // Reads the unmodifiable view, where a null or unknown id finds nothing. Example: an id
        // missing from MiniCatalog throws IllegalArgumentException with that id in the message. A
        // catalog id returns the MiniMobItem, provided registration has already bound the holder.
        DeferredItem<MiniMobItem> d = MINI_MOBS.get(id);
        if (d == null) throw new IllegalArgumentException("Unknown mini id: " + id);
        return d.get();
    }

    // ── Spawn eggs ───────────────────────────────────────────────────────
    public static final DeferredItem<SpawnEggItem> ORBLING_SPAWN_EGG =
            ITEMS.registerItem("orbling_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ORBLING.get())));
    /**
     * p.spawnEgg(...) records the entity type in the properties. ModEntities.ECHOS.get() sits
     * inside the factory, so it is read at registration time rather than when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> ECHOS_SPAWN_EGG =
            ITEMS.registerItem("echos_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ECHOS.get())));
    public static final DeferredItem<SpawnEggItem> ARBITER_SPAWN_EGG =
            ITEMS.registerItem("arbiter_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ARBITER.get())));

    /**
     * Each egg constructs vanilla SpawnEggItem directly. A new one needs only a ModEntities holder
     * and a unique id. The _spawn_egg suffix is the naming habit of this class, not something the
     * register enforces.
     */
    public static final DeferredItem<SpawnEggItem> ENFORCER_SPAWN_EGG =
            ITEMS.registerItem("enforcer_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ENFORCER.get())));
    public static final DeferredItem<SpawnEggItem> APOTHECARY_SPAWN_EGG =
            ITEMS.registerItem("apothecary_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.APOTHECARY.get())));
    public static final DeferredItem<SpawnEggItem> SORCERER_SPAWN_EGG =
            ITEMS.registerItem("sorcerer_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.SORCERER.get())));
    public static final DeferredItem<SpawnEggItem> FIRECALLER_SPAWN_EGG =
            ITEMS.registerItem("firecaller_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.FIRECALLER.get())));
    public static final DeferredItem<SpawnEggItem> BONECALLER_SPAWN_EGG =
            ITEMS.registerItem("bonecaller_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.BONECALLER.get())));
    public static final DeferredItem<SpawnEggItem> MARKSMAN_SPAWN_EGG =
            ITEMS.registerItem("marksman_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.MARKSMAN.get())));


    /*
     * Registers the spawn eggs, fish items, food, buckets, and weapon and tool items,
     * and offers lookup helpers for the fish registries.
     */

    // -------------------------------------------------------------------------
    // Entity spawn eggs
    // -------------------------------------------------------------------------

    public static final DeferredItem<SpawnEggItem> PLOT_VILLAGER_SPAWN_EGG =
            ITEMS.registerItem("plot_villager_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.PLOT_VILLAGER.get())));

    public static final DeferredItem<SpawnEggItem> PROWLER_SPAWN_EGG =
            ITEMS.registerItem("prowler_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.PROWLER.get())));

    public static final DeferredItem<SpawnEggItem> GUARDSMAN_SPAWN_EGG =
            ITEMS.registerItem("guardsman_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.GUARDSMAN.get())));

    public static final DeferredItem<SpawnEggItem> BULWARK_SPAWN_EGG =
            ITEMS.registerItem("bulwark_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.BULWARK.get())));

    public static final DeferredItem<SpawnEggItem> VESSEL_SPAWN_EGG =
            ITEMS.registerItem("vessel_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.VESSEL.get())));

    public static final DeferredItem<SpawnEggItem> SHADE_SPAWN_EGG =
            ITEMS.registerItem("shade_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.SHADE.get())));

    public static final DeferredItem<SpawnEggItem> CATAPHRACT_SPAWN_EGG =
            ITEMS.registerItem("cataphract_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.CATAPHRACT.get())));

    /**
     * Spawns the MIMIC entity. In this class it has no relation to MINI_MIMIC, which is a separate
     * item class.
     */
    public static final DeferredItem<SpawnEggItem> MIMIC_SPAWN_EGG =
            ITEMS.registerItem("mimic_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.MIMIC.get())));

    public static final DeferredItem<SpawnEggItem> CREENDER_SPAWN_EGG =
            ITEMS.registerItem("creender_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.CREENDER.get())));

    public static final DeferredItem<SpawnEggItem> SNOW_CREEPER_SPAWN_EGG =
            ITEMS.registerItem("snow_creeper_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.SNOW_CREEPER.get())));

    public static final DeferredItem<SpawnEggItem> SOUL_BLAZE_SPAWN_EGG =
            ITEMS.registerItem("soul_blaze_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.SOUL_BLAZE.get())));

    public static final DeferredItem<SpawnEggItem> SHADOW_WALKER_SPAWN_EGG =
            ITEMS.registerItem("shadow_walker_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.SHADOW_WALKER.get())));

    public static final DeferredItem<SpawnEggItem> SHADOW_VILLAGER_SPAWN_EGG =
            ITEMS.registerItem("shadow_villager_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.SHADOW_VILLAGER.get())));

    public static final DeferredItem<SpawnEggItem> ASHEN_SPAWN_EGG =
            ITEMS.registerItem("ashen_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ASHEN.get())));

    // -------------------------------------------------------------------------
    // End Fish and Cubozoa — food, buckets and spawn eggs
    // -------------------------------------------------------------------------

    public static final DeferredItem<Item> END_FISH =
            ITEMS.registerItem("end_fish",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(2).saturationModifier(0.1f).build())));

    /**
     * Using the vanilla rule saturation = nutrition × modifier × 2, the raw end fish gives 2 × 0.1
     * × 2 = 0.4 and this cooked one 5 × 0.6 × 2 = 6.0. This is a fixed entry, not built by
     * cookedFishFood, although that helper would also give 5 and 0.6 for a raw nutrition of 2.
     */
    public static final DeferredItem<Item> COOKED_END_FISH =
            ITEMS.registerItem("cooked_end_fish",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(5).saturationModifier(0.6f).build())));

    /**
     * MobBucketItem pairs the entity type, the fluid placed with it and the emptying sound.
     * stacksTo(1) keeps filled buckets from stacking, and ModEntities.END_FISH is resolved only
     * when the factory runs.
     */
    public static final DeferredItem<MobBucketItem> END_FISH_BUCKET =
            ITEMS.registerItem("end_fish_bucket",
                    p -> new MobBucketItem(ModEntities.END_FISH.get(),
                            Fluids.WATER,
                            SoundEvents.BUCKET_EMPTY_FISH,
                            p.stacksTo(1)));

    /**
     * Same water and fish-bucket sound as END_FISH_BUCKET; only the entity type differs.
     */
    public static final DeferredItem<MobBucketItem> CUBOZOA_BUCKET =
            ITEMS.registerItem("cubozoa_bucket",
                    p -> new MobBucketItem(ModEntities.CUBOZOA.get(),
                            Fluids.WATER,
                            SoundEvents.BUCKET_EMPTY_FISH,
                            p.stacksTo(1)));

    /**
     * The END_FISH and CUBOZOA eggs are written out by hand. Catalog fish get theirs from
     * registerFishSpawnEggs instead.
     */
    public static final DeferredItem<SpawnEggItem> END_FISH_SPAWN_EGG =
            ITEMS.registerItem("end_fish_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.END_FISH.get())));

    public static final DeferredItem<SpawnEggItem> CUBOZOA_SPAWN_EGG =
            ITEMS.registerItem("cubozoa_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.CUBOZOA.get())));

    // -------------------------------------------------------------------------
    // Block items
    // -------------------------------------------------------------------------

    public static final DeferredItem<BlockItem> FISH_TRAP =
            ITEMS.registerSimpleBlockItem(ModBlocks.FISH_TRAP);

    /**
     * Like every simple block item, the table saw and kiln items add no menu or recipe behaviour;
     * they only place their blocks.
     */
    public static final DeferredItem<BlockItem> TABLE_SAW =
            ITEMS.registerSimpleBlockItem(ModBlocks.TABLE_SAW);

    public static final DeferredItem<BlockItem> KILN =
            ITEMS.registerSimpleBlockItem(ModBlocks.KILN);

    // -------------------------------------------------------------------------
    // Fish dishes — return a Bowl after eating
    // -------------------------------------------------------------------------

    public static final DeferredItem<Item> FISH_FINGERS =
            ITEMS.registerItem("fish_fingers",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(11).saturationModifier(1.0f).build(),
                            Consumables.defaultFood().consumeSeconds(0.8f).build())
                            .usingConvertsTo(Items.BOWL)));

    /**
     * FISH_FINGERS, just above, passes Consumables.defaultFood() with consumeSeconds(0.8f), half
     * the default 1.6 seconds, and gives 11 × 1.0 × 2 = 22 saturation before the player's cap
     * applies. Sashimi passes no Consumable, so it eats at the default speed, and yields 5 × 0.5 ×
     * 2 = 5.0. Each dish still returns Items.BOWL through usingConvertsTo.
     */
    public static final DeferredItem<Item> SASHIMI =
            ITEMS.registerItem("sashimi",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(5).saturationModifier(0.5f).build())
                            .usingConvertsTo(Items.BOWL)));

    /**
     * 7 × 0.6 × 2 gives 8.4 saturation. These dishes keep the default stack of 64, and
     * usingConvertsTo hands back one bowl per item eaten, even from a full stack.
     */
    public static final DeferredItem<Item> FISH_STEW =
            ITEMS.registerItem("fish_stew",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(7).saturationModifier(0.6f).build())
                            .usingConvertsTo(Items.BOWL)));

    // -------------------------------------------------------------------------
    // Generated fish catalog — raw, cooked (if cookable), bucket, spawn egg per FishCatalog row
    // -------------------------------------------------------------------------

    private static Map<String, DeferredItem<Item>> registerFishItems() {
        // Called once, from the FISH initialiser. Each FishCatalog row yields one raw fish named
        // by its bare id, with the row's nutrition and a fixed 0.1 modifier; a row with nutrition
        // 3, for example, gives 3 × 0.1 × 2 = 0.6 saturation. Insertion follows catalog order, and
        // only a read-only view escapes.
        Map<String, DeferredItem<Item>> map = new LinkedHashMap<>();
        // If FishCatalog.ALL is empty, all four fish maps are empty and every fish lookup throws.
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // Raw fish use the bare row id, while cooked, bucket and egg items add cooked_,
            // _bucket and _spawn_egg. A row id equal to another row's derived name, such as
            // cooked_ followed by an existing id, would collide with it.
            map.put(row.id(), ITEMS.registerItem(row.id(),
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(row.nutrition())
                            .saturationModifier(0.1f)
                            .build()))));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Derives cooked food from the raw value instead of storing it per row. Nutrition steps 1 → 4
     * and 2 → 5, and everything else becomes 6. The modifier is 0.5 for raw values up to 1 and 0.6
     * above.
     */
    private static FoodProperties cookedFishFood(int rawNutrition) {
        // Only 1 and 2 match exactly, so 0, negative values and any value from 3 up all take 6.
        // Example: raw 3 cooks to 6, raw 1 to 4.
        int nutrition = rawNutrition == 1 ? 4 : rawNutrition == 2 ? 5 : 6;
        // Uses <= so 0 and below share raw 1's 0.5. Traced: raw 1 → 4 × 0.5 × 2 = 4.0 saturation;
        // raw 2 → 5 × 0.6 × 2 = 6.0; raw 3 → 6 × 0.6 × 2 = 7.2; raw 0 → 6 × 0.5 × 2 = 6.0.
        float saturation = rawNutrition <= 1 ? 0.5f : 0.6f;
        return new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturation)
                .build();
    }

    /**
     * Walks the same catalog but keeps only cookable rows, so COOKED_FISH can hold fewer keys than
     * FISH. Keys stay the raw ids while registry names gain the cooked_ prefix: a row id x is
     * registered as cooked_x and looked up as x.
     */
    private static Map<String, DeferredItem<Item>> registerCookedFishItems() {
        Map<String, DeferredItem<Item>> map = new LinkedHashMap<>();
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // A skipped row gets no entry at all, which is why cookedFishItem throws for it
            // instead of falling back to the raw fish.
            if (!row.cookable()) continue;
            map.put(row.id(), ITEMS.registerItem(
                    "cooked_" + row.id(),
                    p -> new Item(p.food(cookedFishFood(row.nutrition())))));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * One bucket for every row, cookable or not. The entity type comes from
     * ModEntities.fishType(row.id()), which is called only when the factory runs, so each catalog
     * id must be known there by then.
     */
    private static Map<String, DeferredItem<MobBucketItem>> registerFishBuckets() {
        Map<String, DeferredItem<MobBucketItem>> map = new LinkedHashMap<>();
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            map.put(row.id(), ITEMS.registerItem(
                    row.id() + "_bucket",
                    p -> new MobBucketItem(ModEntities.fishType(row.id()),
                            Fluids.WATER,
                            SoundEvents.BUCKET_EMPTY_FISH,
                            p.stacksTo(1))));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Same per-row pattern for spawn eggs. Unlike the other three fish maps, FISH_SPAWN_EGGS has
     * no lookup method in this class, so callers read the map itself.
     */
    private static Map<String, DeferredItem<SpawnEggItem>> registerFishSpawnEggs() {
        Map<String, DeferredItem<SpawnEggItem>> map = new LinkedHashMap<>();
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            map.put(row.id(), ITEMS.registerItem(
                    row.id() + "_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.fishType(row.id())))));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * The helper methods may sit anywhere, but these four initialisers run in this order after
     * ITEMS. Entries are therefore queued group by group: all raw fish, then cooked fish, then
     * buckets, then eggs.
     */
    public static final Map<String, DeferredItem<Item>> FISH = registerFishItems();

    /**
     * Shares keys with FISH only for cookable rows; iterate FISH when every fish is needed.
     */
    public static final Map<String, DeferredItem<Item>> COOKED_FISH = registerCookedFishItems();

    public static final Map<String, DeferredItem<MobBucketItem>> FISH_BUCKETS = registerFishBuckets();

    public static final Map<String, DeferredItem<SpawnEggItem>> FISH_SPAWN_EGGS = registerFishSpawnEggs();

    /**
     * Resolves a raw fish by catalog id and throws IllegalArgumentException for an unknown or null
     * id instead of returning null. The get() call needs registration to have run.
     */
    public static Item fishItem(String id) {
        DeferredItem<Item> item = FISH.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown fish id: " + id);
        }
        return item.get();
    }

    /**
     * Throws both for ids missing from the catalog and for catalog ids whose row is not cookable,
     * since neither has an entry; the message is the same in both cases.
     */
    public static Item cookedFishItem(String id) {
        DeferredItem<Item> item = COOKED_FISH.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown cooked fish id: " + id);
        }
        return item.get();
    }

    /**
     * Any catalog id works here, because every row has a bucket; only an unknown id throws.
     */
    public static Item fishBucket(String id) {
        DeferredItem<MobBucketItem> item = FISH_BUCKETS.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown fish id: " + id);
        }
        return item.get();
    }

    public static final DeferredItem<SpawnEggItem> END_SLIME_SPAWN_EGG =
            ITEMS.registerItem("end_slime_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.END_SLIME.get())));

    public static final DeferredItem<SpawnEggItem> TROPHYHUNTER_SPAWN_EGG =
            ITEMS.registerItem("trophyhunter_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.TROPHYHUNTER.get())));

    // -------------------------------------------------------------------------
    // Hatchets
    // -------------------------------------------------------------------------

    public static final DeferredItem<HatchetItem> WOODEN_HATCHET = ITEMS.registerItem(
            "wooden_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.WOOD, 2.0)));

    /**
     * HatchetItem.materialProperties takes the incoming properties, a ToolMaterial and one
     * per-tier number: 2.0 for wood, stone and copper, 3.0 for gold, 1.5 for iron, 1.0 for
     * diamond, and 0.5 for netherite, echo and enderite. All other tier differences come from the
     * material.
     */
    public static final DeferredItem<HatchetItem> STONE_HATCHET = ITEMS.registerItem(
            "stone_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.STONE, 2.0)));

    public static final DeferredItem<HatchetItem> COPPER_HATCHET = ITEMS.registerItem(
            "copper_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.COPPER, 2.0)));

    public static final DeferredItem<HatchetItem> GOLDEN_HATCHET = ITEMS.registerItem(
            "golden_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.GOLD, 3.0)));

    public static final DeferredItem<HatchetItem> IRON_HATCHET = ITEMS.registerItem(
            "iron_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.IRON, 1.5)));

    public static final DeferredItem<HatchetItem> DIAMOND_HATCHET = ITEMS.registerItem(
            "diamond_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.DIAMOND, 1.0)));

    /**
     * .fireResistant() is applied to what materialProperties returns, so it is added after that
     * helper's settings. Among the hatchets, only netherite gets it.
     */
    public static final DeferredItem<HatchetItem> NETHERITE_HATCHET = ITEMS.registerItem(
            "netherite_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.NETHERITE, 0.5).fireResistant()));

    // -------------------------------------------------------------------------
    // Daggers.
    // -------------------------------------------------------------------------

    public static final DeferredItem<Item> HANDLE =
            ITEMS.registerSimpleItem("handle");

    /**
     * DaggerItem.materialProperties takes a double and an int after the material: wood 1.0/24,
     * stone and copper 1.0/32, gold 1.0/24, iron 0.5/48, diamond 0.0/72, and netherite, echo and
     * enderite all -0.5/96. HANDLE, just above, is a bare item with no link to these daggers in
     * this class.
     */
    public static final DeferredItem<DaggerItem> WOODEN_DAGGER = ITEMS.registerItem(
            "wooden_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.WOOD, 1.0, 24)));

    public static final DeferredItem<DaggerItem> STONE_DAGGER = ITEMS.registerItem(
            "stone_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.STONE, 1.0, 32)));

    public static final DeferredItem<DaggerItem> COPPER_DAGGER = ITEMS.registerItem(
            "copper_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.COPPER, 1.0, 32)));

    public static final DeferredItem<DaggerItem> GOLDEN_DAGGER = ITEMS.registerItem(
            "golden_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.GOLD, 1.0, 24)));

    public static final DeferredItem<DaggerItem> IRON_DAGGER = ITEMS.registerItem(
            "iron_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.IRON, 0.5, 48)));

    public static final DeferredItem<DaggerItem> DIAMOND_DAGGER = ITEMS.registerItem(
            "diamond_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.DIAMOND, 0.0, 72)));

    /**
     * The netherite, echo and enderite daggers pass identical numbers, so they differ only in
     * material, display name and netherite's fire resistance.
     */
    public static final DeferredItem<DaggerItem> NETHERITE_DAGGER = ITEMS.registerItem(
            "netherite_dagger", p -> new DaggerItem(DaggerItem.materialProperties(p, ToolMaterial.NETHERITE, -0.5, 96).fireResistant()));

    // Echo tier: ECHO_TOOL material with an echo display name.
    public static final DeferredItem<DaggerItem> ECHO_DAGGER = ITEMS.registerItem(
            "echo_dagger", p -> new DaggerItem(echoName(
                    DaggerItem.materialProperties(p, EchoMaterials.ECHO_TOOL, -0.5, 96),
                    "Echo Dagger")));

    // -------------------------------------------------------------------------
    // Greatswords
    // -------------------------------------------------------------------------

    public static final DeferredItem<GreatswordItem> WOODEN_GREATSWORD = ITEMS.registerItem(
            "wooden_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.WOOD, 5.0)));

    /**
     * Every greatsword passes 5.0 whatever the material, so greatsword tiers differ only through
     * the ToolMaterial.
     */
    public static final DeferredItem<GreatswordItem> STONE_GREATSWORD = ITEMS.registerItem(
            "stone_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.STONE, 5.0)));

    public static final DeferredItem<GreatswordItem> COPPER_GREATSWORD = ITEMS.registerItem(
            "copper_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.COPPER, 5.0)));

    public static final DeferredItem<GreatswordItem> GOLDEN_GREATSWORD = ITEMS.registerItem(
            "golden_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.GOLD, 5.0)));

    public static final DeferredItem<GreatswordItem> IRON_GREATSWORD = ITEMS.registerItem(
            "iron_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.IRON, 5.0)));

    public static final DeferredItem<GreatswordItem> DIAMOND_GREATSWORD = ITEMS.registerItem(
            "diamond_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.DIAMOND, 5.0)));

    public static final DeferredItem<GreatswordItem> NETHERITE_GREATSWORD = ITEMS.registerItem(
            "netherite_greatsword", p -> new GreatswordItem(GreatswordItem.materialProperties(p, ToolMaterial.NETHERITE, 5.0).fireResistant()));

    /** Echo tier: ECHO_TOOL material with an echo display name. */
    public static final DeferredItem<GreatswordItem> ECHO_GREATSWORD = ITEMS.registerItem(
            "echo_greatsword", p -> new GreatswordItem(echoName(
                    GreatswordItem.materialProperties(p, EchoMaterials.ECHO_TOOL, 5.0),
                    "Echo Greatsword")));

    // -------------------------------------------------------------------------
    // Warhammers
    // -------------------------------------------------------------------------

    public static final DeferredItem<WarhammerItem> WOODEN_WARHAMMER = ITEMS.registerItem(
            "wooden_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.WOOD, 6.0)));
    /**
     * All warhammers pass 6.0 and all boomerangs pass 1.0, so in both groups the material alone
     * separates the tiers.
     */
    public static final DeferredItem<WarhammerItem> STONE_WARHAMMER = ITEMS.registerItem(
            "stone_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.STONE, 6.0)));
    public static final DeferredItem<WarhammerItem> COPPER_WARHAMMER = ITEMS.registerItem(
            "copper_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.COPPER, 6.0)));
    public static final DeferredItem<WarhammerItem> GOLDEN_WARHAMMER = ITEMS.registerItem(
            "golden_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.GOLD, 6.0)));
    public static final DeferredItem<WarhammerItem> IRON_WARHAMMER = ITEMS.registerItem(
            "iron_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.IRON, 6.0)));
    public static final DeferredItem<WarhammerItem> DIAMOND_WARHAMMER = ITEMS.registerItem(
            "diamond_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.DIAMOND, 6.0)));
    public static final DeferredItem<WarhammerItem> NETHERITE_WARHAMMER = ITEMS.registerItem(
            "netherite_warhammer", p -> new WarhammerItem(WarhammerItem.materialProperties(p, ToolMaterial.NETHERITE, 6.0).fireResistant()));
    /** Echo tier: ECHO_TOOL material with an echo display name. */
    public static final DeferredItem<WarhammerItem> ECHO_WARHAMMER = ITEMS.registerItem(
            "echo_warhammer", p -> new WarhammerItem(echoName(
                    WarhammerItem.materialProperties(p, EchoMaterials.ECHO_TOOL, 6.0),
                    "Echo Warhammer")));

    // -------------------------------------------------------------------------
    // Boomerangs
    // -------------------------------------------------------------------------

    public static final DeferredItem<BoomerangItem> WOODEN_BOOMERANG = ITEMS.registerItem(
            "wooden_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.WOOD, 1.0)));
    /**
     * Adding a boomerang tier only needs another material. As in the other weapon families,
     * fireResistant is added for netherite alone.
     */
    public static final DeferredItem<BoomerangItem> STONE_BOOMERANG = ITEMS.registerItem(
            "stone_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.STONE, 1.0)));
    public static final DeferredItem<BoomerangItem> COPPER_BOOMERANG = ITEMS.registerItem(
            "copper_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.COPPER, 1.0)));
    public static final DeferredItem<BoomerangItem> GOLDEN_BOOMERANG = ITEMS.registerItem(
            "golden_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.GOLD, 1.0)));
    public static final DeferredItem<BoomerangItem> IRON_BOOMERANG = ITEMS.registerItem(
            "iron_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.IRON, 1.0)));
    public static final DeferredItem<BoomerangItem> DIAMOND_BOOMERANG = ITEMS.registerItem(
            "diamond_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.DIAMOND, 1.0)));
    public static final DeferredItem<BoomerangItem> NETHERITE_BOOMERANG = ITEMS.registerItem(
            "netherite_boomerang", p -> new BoomerangItem(BoomerangItem.materialProperties(p, ToolMaterial.NETHERITE, 1.0).fireResistant()));

    /*
     * Registered items.
     */


    // ---- Echo boomerang ----------------------------------------------------
    public static final DeferredItem<BoomerangItem> ECHO_BOOMERANG =
            ITEMS.registerItem("echo_boomerang",
                    p -> new BoomerangItem(echoName(BoomerangItem.materialProperties(
                            p, EchoMaterials.ECHO_TOOL, 1.0), "Echo Boomerang")));

    // ---- Shields -----------------------------------------------------------
    public static final DeferredItem<Item> WOODEN_SHIELD = ITEMS.registerItem("wooden_shield",
            p -> new TieredShieldItem(shieldProps(p, 112, ItemTags.WOODEN_TOOL_MATERIALS)));
    /**
     * Shield durabilities are 112 for wood, 180 stone, 246 copper, 156 gold, 336 iron, 740
     * diamond, and 828 for netherite, echo and enderite. The vanilla tiers repair with the
     * matching vanilla tool-material tags; echo and enderite use mod tags.
     */
    public static final DeferredItem<Item> STONE_SHIELD = ITEMS.registerItem("stone_shield",
            p -> new TieredShieldItem(shieldProps(p, 180, ItemTags.STONE_TOOL_MATERIALS)));
    public static final DeferredItem<Item> COPPER_SHIELD = ITEMS.registerItem("copper_shield",
            p -> new TieredShieldItem(shieldProps(p, 246, ItemTags.COPPER_TOOL_MATERIALS)));
    public static final DeferredItem<Item> GOLDEN_SHIELD = ITEMS.registerItem("golden_shield",
            p -> new TieredShieldItem(shieldProps(p, 156, ItemTags.GOLD_TOOL_MATERIALS)));
    public static final DeferredItem<Item> IRON_SHIELD = ITEMS.registerItem("iron_shield",
            p -> new TieredShieldItem(shieldProps(p, 336, ItemTags.IRON_TOOL_MATERIALS)));
    public static final DeferredItem<Item> DIAMOND_SHIELD = ITEMS.registerItem("diamond_shield",
            p -> new TieredShieldItem(shieldProps(p, 740, ItemTags.DIAMOND_TOOL_MATERIALS)));
    /**
     * fireResistant is chained onto the properties shieldProps returns, so blocking, repair and
     * durability are already set when it is added.
     */
    public static final DeferredItem<Item> NETHERITE_SHIELD = ITEMS.registerItem("netherite_shield",
            p -> new TieredShieldItem(shieldProps(p, 828, ItemTags.NETHERITE_TOOL_MATERIALS).fireResistant()));
    /**
     * echoName wraps the finished shield properties, so the light-purple name is added on top of
     * everything shieldProps sets.
     */
    public static final DeferredItem<Item> ECHO_SHIELD = ITEMS.registerItem("echo_shield",
            p -> new TieredShieldItem(
                    echoName(shieldProps(p, 828, ModItemTags.ECHO_REPAIR), "Echo Shield")));

    // ---- Wolf armour -------------------------------------------------------
    public static final DeferredItem<Item> LEATHER_WOLF_ARMOR = ITEMS.registerItem("leather_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.LEATHER)));
    /**
     * p.wolfArmor(material) sets up wolf body armour from a WolfArmorMaterials entry. Plain Item
     * instances suffice because the properties carry that setup. Netherite adds fire resistance;
     * echo and enderite add only their coloured names.
     */
    public static final DeferredItem<Item> COPPER_WOLF_ARMOR = ITEMS.registerItem("copper_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.COPPER)));
    public static final DeferredItem<Item> IRON_WOLF_ARMOR = ITEMS.registerItem("iron_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.IRON)));
    public static final DeferredItem<Item> GOLDEN_WOLF_ARMOR = ITEMS.registerItem("golden_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.GOLD)));
    public static final DeferredItem<Item> DIAMOND_WOLF_ARMOR = ITEMS.registerItem("diamond_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.DIAMOND)));
    public static final DeferredItem<Item> NETHERITE_WOLF_ARMOR = ITEMS.registerItem("netherite_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.NETHERITE).fireResistant()));
    public static final DeferredItem<Item> ECHO_WOLF_ARMOR = ITEMS.registerItem("echo_wolf_armor",
            p -> new Item(echoName(p.wolfArmor(WolfArmorMaterials.ECHO), "Echo Wolf Armor")));
    /**
     * enderiteName uses DARK_AQUA, the colour of every enderite name in this class, where echo
     * items use LIGHT_PURPLE.
     */
    public static final DeferredItem<Item> ENDERITE_WOLF_ARMOR = ITEMS.registerItem("enderite_wolf_armor",
            p -> new Item(enderiteName(p.wolfArmor(WolfArmorMaterials.ENDERITE), "Enderite Wolf Armor")));

    // ---- Horse / nautilus barding ------------------------------------------
    public static final DeferredItem<Item> ECHO_HORSE_ARMOR = ITEMS.registerItem("echo_horse_armor",
            p -> new Item(echoName(barding(p, EchoMaterials.ECHO_ARMOR).horseArmor(EchoMaterials.ECHO_ARMOR), "Echo Horse Armor")));
    /**
     * Three steps run in order: barding sets durability from the armour material, horseArmor(...)
     * adds the horse-armour setup, and then the name helper applies. The nautilus pieces repeat
     * this with nautilusArmor.
     */
    public static final DeferredItem<Item> ENDERITE_HORSE_ARMOR = ITEMS.registerItem("enderite_horse_armor",
            p -> new Item(enderiteName(barding(p, EnderiteMaterials.ENDERITE_ARMOR).horseArmor(EnderiteMaterials.ENDERITE_ARMOR), "Enderite Horse Armor")));
    public static final DeferredItem<Item> ECHO_NAUTILUS_ARMOR = ITEMS.registerItem("echo_nautilus_armor",
            p -> new Item(echoName(barding(p, EchoMaterials.ECHO_ARMOR).nautilusArmor(EchoMaterials.ECHO_ARMOR), "Echo Nautilus Armor")));
    public static final DeferredItem<Item> ENDERITE_NAUTILUS_ARMOR = ITEMS.registerItem("enderite_nautilus_armor",
            p -> new Item(enderiteName(barding(p, EnderiteMaterials.ENDERITE_ARMOR).nautilusArmor(EnderiteMaterials.ENDERITE_ARMOR), "Enderite Nautilus Armor")));

    // ---- Spawn eggs --------------------------------------------------------
    public static final DeferredItem<SpawnEggItem> ILLUSIONER_SPAWN_EGG = ITEMS.registerItem(
            "illusioner_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(EntityTypes.ILLUSIONER)));
    /**
     * ILLUSIONER, above, uses the vanilla EntityTypes constant directly, which exists before this
     * class loads. ARCHEVOKER instead resolves a ModEntities holder inside its factory.
     */
    public static final DeferredItem<SpawnEggItem> ARCHEVOKER_SPAWN_EGG = ITEMS.registerItem(
            "archevoker_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(ModEntities.ARCHEVOKER.get())));

    // ---- Golem poppy -------------------------------------------------------
    /** The golem poppy block item, with the enchantment glint forced on. */
    public static final DeferredItem<BlockItem> GOLEM_POPPY = ITEMS.registerItem("golem_poppy",
            p -> new BlockItem(ModBlocks.GOLEM_POPPY.get(),
                    p.useBlockDescriptionPrefix()
                            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));

    // ---- Quest items -------------------------------------------------------
    public static final DeferredItem<Item> SUPPLIERS_LEDGER = ITEMS.registerItem("suppliers_ledger",
            p -> new Item(questProps(p).stacksTo(1)
                    .component(DataComponents.ITEM_NAME,
                            Component.literal("Supplier's Ledger").withStyle(ChatFormatting.GOLD))));
    /**
     * Quest items apply questProps first, then stacksTo(1) and a gold literal ITEM_NAME. A literal
     * is not translated, and the name shown need not match the id: weapon_blueprint displays as
     * Legendary Weapon Pattern.
     */
    public static final DeferredItem<Item> WEAPON_BLUEPRINT = ITEMS.registerItem("weapon_blueprint",
            p -> new Item(questProps(p).stacksTo(1)
                    .component(DataComponents.ITEM_NAME,
                            Component.literal("Legendary Weapon Pattern").withStyle(ChatFormatting.GOLD))));
    /**
     * A plain Item, not one of the map classes above, so it carries only the quest marker, the
     * single-item stack and its name.
     */
    public static final DeferredItem<Item> SUPPLIERS_MAP = ITEMS.registerItem("suppliers_map",
            p -> new Item(questProps(p).stacksTo(1)
                    .component(DataComponents.ITEM_NAME,
                            Component.literal("Supplier's Route").withStyle(ChatFormatting.GOLD))));

    /** A written book whose content comes from StrangeBook; the content tooltip is hidden. */
    public static final DeferredItem<WrittenBookItem> STRANGE_BOOK = ITEMS.registerItem("strange_book",
            p -> new WrittenBookItem(questProps(p).stacksTo(1)
                    .component(DataComponents.WRITTEN_BOOK_CONTENT,
                            com.renrito.exfilcraft.item.StrangeBook.content())
                    .component(DataComponents.TOOLTIP_DISPLAY,
                            net.minecraft.world.item.component.TooltipDisplay.DEFAULT.withHidden(
                                    DataComponents.WRITTEN_BOOK_CONTENT, true))));

    /** Defector's Horn — a glinting quest item with a gold name. */
    public static final DeferredItem<com.renrito.exfilcraft.item.DefectorsHornItem> DEFECTORS_HORN =
            ITEMS.registerItem("defectors_horn",
                    p -> new com.renrito.exfilcraft.item.DefectorsHornItem(questProps(p).stacksTo(1)
                            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                            .component(DataComponents.ITEM_NAME,
                                    Component.literal("Defector's Horn").withStyle(ChatFormatting.GOLD))));

    // ---- Kibbles, fertilizer, bait and knife -------------------------------

    public static final DeferredItem<RegrowthKibbleItem> REGROWTH_KIBBLE =
            ITEMS.registerItem("regrowth_kibble", RegrowthKibbleItem::new);

    /**
     * These kibble, fertilizer and bait items pass the properties untouched through constructor
     * references, so nothing in this class sets their stack size, durability or components.
     */
    public static final DeferredItem<FertilizerItem> FERTILIZER =
            ITEMS.registerItem("fertilizer", FertilizerItem::new);

    public static final DeferredItem<BreedingKibbleItem> BREEDING_KIBBLE =
            ITEMS.registerItem("breeding_kibble", BreedingKibbleItem::new);

    public static final DeferredItem<FishingBaitItem> FISHING_BAIT =
            ITEMS.registerItem("fishing_bait", FishingBaitItem::new);

    /** Butcher knife, 64 durability. */
    public static final DeferredItem<ButcherKnifeItem> BUTCHER_KNIFE =
            ITEMS.registerItem("butcher_knife",
                    p -> new ButcherKnifeItem(p.durability(64)));

    // ---- Schematics --------------------------------------------------------
    /** Cryptic schematic, stacks to 16. */
    public static final DeferredItem<CrypticSchematicItem> CRYPTIC_SCHEMATIC =
            ITEMS.registerItem("cryptic_schematic", p -> new CrypticSchematicItem(p.stacksTo(16)));
    /** Schematic template, does not stack. */
    public static final DeferredItem<Item> SCHEMATIC =
            ITEMS.registerItem("schematic", p -> new SchematicTemplateItem(p.stacksTo(1)));

    // ---- Unidentified books ------------------------------------------------
    // One item per tier, each with the enchantment glint forced on.
    public static final DeferredItem<UnidentifiedBookItem> UNIDENTIFIED_BOOK_1 = registerBook("unidentified_book_1", 1);
    /**
     * registerBook, declared just below, adds the glint and passes the tier. Each id suffix
     * matches its tier number: 1, 2 or 3.
     */
    public static final DeferredItem<UnidentifiedBookItem> UNIDENTIFIED_BOOK_2 = registerBook("unidentified_book_2", 2);
    public static final DeferredItem<UnidentifiedBookItem> UNIDENTIFIED_BOOK_3 = registerBook("unidentified_book_3", 3);

    /**
     * Shared factory for the book tiers: it forces the glint through ENCHANTMENT_GLINT_OVERRIDE
     * and hands tier to UnidentifiedBookItem. The lambda captures the tier parameter, so each
     * registration keeps its own number. Stack size is left at the default.
     */
    private static DeferredItem<UnidentifiedBookItem> registerBook(String id, int tier) {
        return ITEMS.registerItem(id, p -> new UnidentifiedBookItem(
                p.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true), tier));
    }

    // ---- Rebirth Sigil -----------------------------------------------------
    public static final DeferredItem<Item> REBIRTH_SIGIL = ITEMS.registerItem("rebirth_sigil",
            p -> new Item(p.stacksTo(64).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.ITEM_NAME,
                            Component.literal("Rebirth Sigil").withStyle(ChatFormatting.LIGHT_PURPLE))));

    // ---- Collectibles (NO_TRADE, glint, gold name) -------------------------
    public static final DeferredItem<Item> CHARGED_GUNPOWDER = registerCollectible("charged_gunpowder", "Charged Gunpowder");
    /**
     * The two-argument overload is the plain case. It uses an identity configure and Item::new,
     * giving a bare Item that carries NO_TRADE, the glint and a gold literal name.
     */
    public static final DeferredItem<Item> STURDY_BONES      = registerCollectible("sturdy_bones",      "Sturdy Bones");
    public static final DeferredItem<Item> GLARING_EYE       = registerCollectible("glaring_eye",       "Glaring Eye");
    /** Rancid Flesh — edible; eating it has an 80% chance to give Hunger. */
    public static final DeferredItem<Item> RANCID_FLESH = registerCollectible("rancid_flesh", "Rancid Flesh",
            p -> p.food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.125f).build(),
                    net.minecraft.world.item.component.Consumables.defaultFood().onConsume(
                            new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.HUNGER, 750, 0), 0.8f))
                            .build()));
    /**
     * UnaryOperator.identity() is passed only to reach the overload that takes a factory, so
     * ReinforcedArrowItem receives the collectible components with no further property changes.
     */
    public static final DeferredItem<Item> REINFORCED_ARROWS = registerCollectible("reinforced_arrows",
            "Reinforced Arrows", java.util.function.UnaryOperator.identity(),
            com.renrito.exfilcraft.item.ReinforcedArrowItem::new);
    /** Glowing Pearl — stacks to 16, behaviour in GlowingPearlItem. */
    public static final DeferredItem<Item> GLOWING_PEARL = registerCollectible("glowing_pearl",
            "Glowing Pearl", p -> p.stacksTo(16), com.renrito.exfilcraft.item.GlowingPearlItem::new);
    /**
     * A new collectible needs only an id and a display name; the helper supplies the three shared
     * components.
     */
    public static final DeferredItem<Item> STRENGTHENED_STRING = registerCollectible("strengthened_string", "Strengthened String");
    public static final DeferredItem<Item> SHARPENED_FLINT     = registerCollectible("sharpened_flint", "Sharpened Flint");

    /** Collectible: NO_TRADE, glint, gold display name. */
    private static DeferredItem<Item> registerCollectible(String id, String name) {
        // Delegates with UnaryOperator.identity(), so nothing beyond the shared components
        // changes.
        return registerCollectible(id, name, java.util.function.UnaryOperator.identity());
    }

    /** Collectible with item-properties customisation (e.g. stack size). */
    private static DeferredItem<Item> registerCollectible(String id, String name,
            java.util.function.UnaryOperator<Item.Properties> configure) {
        // Delegates with Item::new. RANCID_FLESH uses this overload: its configure adds food of 5
        // nutrition at modifier 0.125, giving 5 × 0.125 × 2 = 1.25 saturation, plus an eat effect
        // of Hunger for 750 ticks (37.5 seconds) applied with probability 0.8.
        return registerCollectible(id, name, configure, Item::new);
    }

    /** Collectible with a custom {@link Item} factory instead of the default {@code Item::new}. */
    private static DeferredItem<Item> registerCollectible(String id, String name,
            java.util.function.UnaryOperator<Item.Properties> configure,
            java.util.function.Function<Item.Properties, Item> factory) {
        // The three shared components are set first and configure runs after them, so a configure
        // step can override NO_TRADE, the glint or the name; the factory then receives the
        // finished properties. Example: GLOWING_PEARL's configure sets stacksTo(16) on properties
        // that already carry all three. ModDataComponents.NO_TRADE.get() runs inside the lambda,
        // at registration time.
        return ITEMS.registerItem(id, p -> factory.apply(configure.apply(p
                .component(ModDataComponents.NO_TRADE.get(), true)
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                .component(DataComponents.ITEM_NAME,
                        Component.literal(name).withStyle(ChatFormatting.GOLD)))));
    }

    // ---- Faction capes: the tier-0 cape per faction -----------------------
    private static String tierKey(Faction f, int tier) { return f.id() + "_" + tier; }

    /**
     * Built at class load by registerCapes, which is declared just after. Static methods may
     * follow their caller, but this initialiser must stay below ITEMS.
     */
    public static final Map<Faction, DeferredItem<CapeItem>> FACTION_CAPES = registerCapes();
    private static Map<Faction, DeferredItem<CapeItem>> registerCapes() {
        // The EnumMap keeps Faction declaration order and rejects null keys on put.
        java.util.EnumMap<Faction, DeferredItem<CapeItem>> m = new java.util.EnumMap<>(Faction.class);
        // Faction.values() covers every constant, so adding a faction adds its base cape here and
        // its tier capes in registerTierCapes with no other edit.
        for (Faction f : Faction.values()) {
            // Base capes are named with the faction id plus _cape, get tier 0 and NO_TRADE, and
            // use CUSTOM_NAME instead of the ITEM_NAME most items here use. The text is the
            // faction's displayName followed by " Faction Cape", in gold.
            m.put(f, ITEMS.registerItem(f.id() + "_cape", p -> new CapeItem(
                    p.stacksTo(1)
                            .component(ModDataComponents.NO_TRADE.get(), true)
                            .component(DataComponents.CUSTOM_NAME,
                                    Component.literal(f.displayName() + " Faction Cape")
                                            .withStyle(ChatFormatting.GOLD)), f, 0)));
        }
        return m;
    }

    // Other tiers — one item per faction and tier, keyed by tierKey.
    public static final Map<String, DeferredItem<CapeItem>> TIER_CAPES = registerTierCapes();
    /**
     * Tiers run from 1 to CapeTiers.count() inclusive for each faction, so a count of 3 gives
     * tiers 1 to 3 and a count of 0 gives none. Example: a faction whose id were north would get
     * the key north_2 from tierKey and the registry name north_cape_2.
     */
    private static Map<String, DeferredItem<CapeItem>> registerTierCapes() {
        // The LinkedHashMap keeps faction-major order: every tier of the first faction, then the
        // next faction.
        java.util.LinkedHashMap<String, DeferredItem<CapeItem>> m = new java.util.LinkedHashMap<>();
        for (Faction f : Faction.values()) {
            // count() is evaluated on each loop test, so it must return the same value for the
            // whole loop.
            for (int tier = 1; tier <= com.renrito.exfilcraft.faction.CapeTiers.count(); tier++) {
                // The copy is needed because a lambda may only capture effectively final locals,
                // and tier changes on each pass. The factory runs later, so t preserves each
                // item's own tier.
                final int t = tier;
                // The display name ends with CapeTiers.roman(t), while the CapeItem receives the
                // plain int t along with the faction.
                m.put(tierKey(f, t), ITEMS.registerItem(f.id() + "_cape_" + t, p -> new CapeItem(
                        p.stacksTo(1)
                                .component(ModDataComponents.NO_TRADE.get(), true)
                                .component(DataComponents.CUSTOM_NAME,
                                        Component.literal(f.displayName() + " Faction Cape "
                                                        + com.renrito.exfilcraft.faction.CapeTiers.roman(t))
                                                .withStyle(ChatFormatting.GOLD)), f, t)));
            }
        }
        return m;
    }

    /** The faction's cape item for a tier (0 = the base cape), or null if there is no such tier. */
    public static Item capeFor(Faction f, int tier) {
        // Tier 0 is checked first because base capes live in FACTION_CAPES, which tierKey keys do
        // not cover. For a non-null faction this always finds an entry. A null faction makes the
        // EnumMap return null, and the chained get() then throws.
        if (tier == 0) return FACTION_CAPES.get(f).get();
        // Every other tier, negative ones included, goes through the string key, and a tier with
        // no item gives null. Example: capeFor(f, -1) looks up a key ending in _-1 and returns
        // null, as does any tier above CapeTiers.count().
        DeferredItem<CapeItem> d = TIER_CAPES.get(tierKey(f, tier));
        return d == null ? null : d.get();
    }

    /**
     * Asks for tier 0, so for any non-null faction it returns the base cape, never null.
     */
    public static Item capeFor(Faction f) { return capeFor(f, 0); }

    // ---- Cosmetic capes: one item per CosmeticCapes entry, keyed by cape id ----
    public static final Map<String, DeferredItem<CapeItem>> COSMETIC_CAPES = registerCosmeticCapes();
    /**
     * Registers one cape per CosmeticCapes.all() entry, keyed by c.id() but registered under
     * c.itemId(), so the map key and the registry name may differ. Each cape gets PREMIUM rarity,
     * a single-item stack and a CUSTOM_NAME in PREMIUM_COLOUR. CapeItem receives the cape id
     * instead of a faction and tier.
     */
    private static Map<String, DeferredItem<CapeItem>> registerCosmeticCapes() {
        java.util.LinkedHashMap<String, DeferredItem<CapeItem>> m = new java.util.LinkedHashMap<>();
        // The list's contents at the moment this class initialises decide which cosmetic capes
        // exist.
        for (com.renrito.exfilcraft.item.CosmeticCapes.Cape c
            : com.renrito.exfilcraft.item.CosmeticCapes.all()) {
            // A repeated c.id() would replace the earlier map entry, and a repeated itemId would
            // register the same name twice.
            m.put(c.id(), ITEMS.registerItem(c.itemId(), p -> new CapeItem(
                    p.stacksTo(1).rarity(PREMIUM)
                        .component(DataComponents.CUSTOM_NAME, Component
                                .literal(c.itemName()).withStyle(PREMIUM_COLOUR)),
                    c.id())));
        }
        return m;
    }

    // ---- Contracts: one item per Contract ----------------------------------
    public static final Map<Contract, DeferredItem<ContractItem>> CONTRACTS =
            registerContracts();
    /**
     * Registers one ContractItem per Contract constant under c.itemId(), limited to one per stack
     * and told which constant it stands for. The EnumMap holds them in enum order.
     */
    private static Map<Contract, DeferredItem<ContractItem>> registerContracts() {
        java.util.EnumMap<Contract, DeferredItem<ContractItem>> m =
                new java.util.EnumMap<>(Contract.class);
        for (Contract c : Contract.values()) {
            // The lambda captures the loop variable c, which is a fresh variable on each pass, so
            // every factory builds the item for its own constant.
            m.put(c, ITEMS.registerItem(c.itemId(), p -> new ContractItem(
                    p.stacksTo(1), c)));
        }
        return m;
    }
    /**
     * Every constant has an entry, so a non-null contract always yields an item once registration
     * has run. A null contract makes the EnumMap return null, and the chained get() then throws.
     */
    public static Item contractItem(Contract c) { return CONTRACTS.get(c).get(); }
    /** The Contract an item IS, or null if it isn't one. */
    public static Contract contractFor(Item item) {
        // A linear scan comparing by identity, which works because each registered item is a
        // single instance. It calls get() on every holder, so registration must be done, and it
        // costs one comparison per Contract. A non-contract item, or null, passes through all
        // entries and the method returns null.
        for (java.util.Map.Entry<Contract, DeferredItem<ContractItem>> e : CONTRACTS.entrySet())
            if (e.getValue().get() == item) return e.getKey();
        return null;
    }

    // ---- Echo tools --------------------------------------------------------
    public static final DeferredItem<EchoPickaxeItem> ECHO_PICKAXE =
            ITEMS.registerItem("echo_pickaxe",
                    p -> new EchoPickaxeItem(echoProps(
                            p.pickaxe(EchoMaterials.ECHO_TOOL, 1.0f, -2.8f), "Echo Pickaxe")));
    /**
     * ECHO_PICKAXE gets p.pickaxe(ECHO_TOOL, 1.0f, -2.8f), but the axe, shovel and hoe receive
     * only echoProps here, meaning a single-item stack and the name. The field is ECHO_TOOL_AXE
     * while the registry id is echo_axe.
     */
    public static final DeferredItem<EchoAxeItem> ECHO_TOOL_AXE =
            ITEMS.registerItem("echo_axe",
                    p -> new EchoAxeItem(echoProps(p, "Echo Axe")));
    public static final DeferredItem<EchoShovelItem> ECHO_SHOVEL =
            ITEMS.registerItem("echo_shovel",
                    p -> new EchoShovelItem(echoProps(p, "Echo Shovel")));
    public static final DeferredItem<EchoHoeItem> ECHO_HOE =
            ITEMS.registerItem("echo_hoe",
                    p -> new EchoHoeItem(echoProps(p, "Echo Hoe")));

    // ---- Crystal fragment, warden heart, echo upgrade template ------------
    private static final TagKey<DamageType> CRYSTAL_FRAGMENT_IMMUNE =
            TagKey.create(Registries.DAMAGE_TYPE,
                    Identifier.fromNamespaceAndPath("exfilcraft", "crystal_fragment_immune"));

    /** Crystal fragment: stacks to 16, rare, and resists the damage types in the
     *  "crystal_fragment_immune" tag. */
    public static final DeferredItem<Item> CRYSTAL_FRAGMENT = ITEMS.registerItem("crystal_fragment",
            p -> new Item(p.stacksTo(16).rarity(Rarity.RARE)
                    .delayedComponent(DataComponents.DAMAGE_RESISTANT,
                            ctx -> new DamageResistant(ctx.getOrThrow(CRYSTAL_FRAGMENT_IMMUNE)))));

    /** Warden heart: stacks to 16, epic, fire-resistant. */
    public static final DeferredItem<Item> WARDEN_HEART = ITEMS.registerItem("warden_heart",
            p -> new Item(p.stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    /** Echo upgrade smithing template: does not stack, rare. */
    public static final DeferredItem<Item> ECHO_UPGRADE_TEMPLATE = ITEMS.registerItem(
            "echo_upgrade_template", p -> echoUpgradeTemplate(p.stacksTo(1).rarity(Rarity.RARE)));

    /**
     * Passes SmithingTemplateItem's constructor the applies-to and ingredients lines in blue, the
     * base and additions slot descriptions, eleven empty-slot icons for the base slot, one ingot
     * icon for the addition slot, and then the properties. All four lines are translatable keys
     * under echo_upgrade.
     */
    private static SmithingTemplateItem echoUpgradeTemplate(Item.Properties p) {
        // The icon lists are shown in turn while a slot is empty, so list order is the order in
        // which players see them cycle.
        return new SmithingTemplateItem(
                templateLine("applies_to").withStyle(ChatFormatting.BLUE),
                templateLine("ingredients").withStyle(ChatFormatting.BLUE),
                templateLine("base_slot_description"),
                templateLine("additions_slot_description"),
                java.util.List.of(
                        vanillaSlot("helmet"), vanillaSlot("sword"), vanillaSlot("chestplate"),
                        vanillaSlot("pickaxe"), vanillaSlot("leggings"), vanillaSlot("axe"),
                        vanillaSlot("boots"), vanillaSlot("hoe"), vanillaSlot("shovel"),
                        vanillaSlot("spear"), vanillaSlot("shield")),
                java.util.List.of(vanillaSlot("ingot")), p);
    }

    /**
     * Fixes the tier to echo_upgrade: templateLine("ingredients") builds
     * item.exfilcraft.smithing_template.echo_upgrade.ingredients.
     */
    private static net.minecraft.network.chat.MutableComponent templateLine(String key) {
        return templateLine("echo_upgrade", key);
    }

    /**
     * Plain concatenation with no checks, so a key without a lang entry is shown as the raw key.
     * Example: ("armor_skin", "applies_to") gives
     * item.exfilcraft.smithing_template.armor_skin.applies_to.
     */
    private static net.minecraft.network.chat.MutableComponent templateLine(String tier, String key) {
        return Component.translatable("item.exfilcraft.smithing_template."
                + tier + "." + key);
    }

    private static net.minecraft.resources.Identifier vanillaSlot(String name) {
        // Builds an identifier in the minecraft namespace under container/slot/. For example,
        // "ingot" gives minecraft:container/slot/ingot, so the icons point at the game's own slot
        // sprites rather than this mod's textures.
        return net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/" + name);
    }

    /**
     * Armor skin smithing template: does not stack. The skin and armor slot it applies are stored
     * on each stack (ArmorSkins), and it takes no addition, so that slot shows no icons.
     */
    public static final DeferredItem<ArmorSkinTemplateItem> ARMOR_SKIN_TEMPLATE = ITEMS.registerItem(
            "armor_skin_template", p -> new ArmorSkinTemplateItem(
                    templateLine("armor_skin", "applies_to").withStyle(ChatFormatting.BLUE),
                    templateLine("armor_skin", "ingredients").withStyle(ChatFormatting.BLUE),
                    templateLine("armor_skin", "base_slot_description"),
                    templateLine("armor_skin", "additions_slot_description"),
                    List.of(vanillaSlot("helmet"), vanillaSlot("chestplate"),
                            vanillaSlot("leggings"), vanillaSlot("boots")),
                    List.of(), p.stacksTo(1)));

    /**
     * The properties pass unchanged. ammo() returns this item for echo-material arrow variants
     * missing from AmmoCatalog.GENERATED, whether tipped or not.
     */
    public static final DeferredItem<EchoArrowItem> ECHO_ARROW =
            ITEMS.registerItem("echo_arrow", p -> new EchoArrowItem(p));

    /**
     * Starts with PotionContents.EMPTY so a fresh stack holds no potion. A duration scale of 0.125
     * cuts effect durations to an eighth, so 3600 ticks become 450. NO_TRADE and the glint match
     * REINFORCED_ARROWS, but no gold name is set, which is the same split ammoProperties makes for
     * generated reinforced ammo.
     */
    public static final DeferredItem<ReinforcedTippedArrowItem> REINFORCED_TIPPED_ARROW =
        ITEMS.registerItem("reinforced_tipped_arrow", p ->
            new ReinforcedTippedArrowItem(p
                .component(ModDataComponents.NO_TRADE.get(), true)
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                .component(DataComponents.POTION_CONTENTS,
                    net.minecraft.world.item.alchemy.PotionContents.EMPTY)
                .component(DataComponents.POTION_DURATION_SCALE, 0.125F)));

    /**
     * Empty BUNDLE_CONTENTS and a single-item stack, the same setup as KEY_RING, so both hold
     * their contents in the bundle component.
     */
    public static final DeferredItem<QuiverItem> QUIVER =
            ITEMS.registerItem("quiver", p ->
                    new QuiverItem(p.stacksTo(1)
                            .component(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY)));

    /**
     * BOLT and TIPPED_BOLT are what ammo() falls back to for bolt variants missing from
     * AmmoCatalog.GENERATED.
     */
    public static final DeferredItem<BoltItem> BOLT =
            ITEMS.registerItem("bolt", p -> new BoltItem(p));

    /**
     * Same empty potion contents and 0.125 duration scale as the tipped arrows, but without
     * NO_TRADE or the glint.
     */
    public static final DeferredItem<TippedBoltItem> TIPPED_BOLT =
            ITEMS.registerItem("tipped_bolt", p -> new TippedBoltItem(
                    p.component(DataComponents.POTION_CONTENTS,
                            net.minecraft.world.item.alchemy.PotionContents.EMPTY)
                            .component(DataComponents.POTION_DURATION_SCALE, 0.125F)));

    /**
     * Not reachable through ammo(), whose bolt branch returns only BOLT or TIPPED_BOLT.
     */
    public static final DeferredItem<SpectralBoltItem> SPECTRAL_BOLT =
            ITEMS.registerItem("spectral_bolt", p -> new SpectralBoltItem(p));

    /**
     * Setting durability also limits the stack to one: 576 uses for the bow and 651 for the
     * crossbow, both RARE. Both are the vanilla BowItem and CrossbowItem classes.
     */
    public static final DeferredItem<BowItem> ECHO_BOW =
            ITEMS.registerItem("echo_bow", p -> new BowItem(p
                    .durability(576)
                    .rarity(Rarity.RARE)));
    public static final DeferredItem<CrossbowItem> ECHO_CROSSBOW =
            ITEMS.registerItem("echo_crossbow", p -> new CrossbowItem(p
                    .durability(651)
                    .rarity(Rarity.RARE)));
    public static final DeferredItem<Item> ECHO_INGOT =
            ITEMS.registerSimpleItem("echo_ingot");
    /**
     * Both the food stats and the consume behaviour come from EchoFoods constants, through the
     * two-argument food(...).
     */
    public static final DeferredItem<Item> ECHO_APPLE =
            ITEMS.registerItem("echo_apple", p -> new Item(p
                    .food(EchoFoods.ECHO_APPLE, EchoFoods.ECHO_APPLE_CONSUMABLE)
                    .rarity(Rarity.RARE)));
    /**
     * echoArmor applies humanoidArmor with ECHO_ARMOR for the given slot, then echoProps adds the
     * single-item stack and the light-purple name. The four pieces differ only in ArmorType and
     * text.
     */
    public static final DeferredItem<Item> ECHO_HELMET =
            ITEMS.registerItem("echo_helmet",
                    p -> new Item(echoArmor(p, ArmorType.HELMET, "Echo Helmet")));
    public static final DeferredItem<Item> ECHO_CHESTPLATE =
            ITEMS.registerItem("echo_chestplate",
                    p -> new Item(echoArmor(p, ArmorType.CHESTPLATE, "Echo Chestplate")));
    public static final DeferredItem<Item> ECHO_LEGGINGS =
            ITEMS.registerItem("echo_leggings",
                    p -> new Item(echoArmor(p, ArmorType.LEGGINGS, "Echo Leggings")));
    public static final DeferredItem<Item> ECHO_BOOTS =
            ITEMS.registerItem("echo_boots",
                    p -> new Item(echoArmor(p, ArmorType.BOOTS, "Echo Boots")));
    /**
     * p.sword(material, 3.0F, -2.4F) derives the sword stats from the material plus these two
     * values; ENDERITE_SWORD passes the same numbers.
     */
    public static final DeferredItem<Item> ECHO_SWORD =
            ITEMS.registerItem("echo_sword", p -> new Item(
                    echoProps(p.sword(EchoMaterials.ECHO_TOOL, 3.0F, -2.4F), "Echo Sword")));
    /**
     * The ten spear numbers equal ENDERITE_SPEAR's, so the two spears differ only in material and
     * name.
     */
    public static final DeferredItem<Item> ECHO_SPEAR =
            ITEMS.registerItem("echo_spear", p -> new Item(echoProps(
                    p.spear(EchoMaterials.ECHO_TOOL,
                            1.15F, 1.2F, 0.4F,
                            2.5F, 9.0F,
                            5.5F, 5.1F, 8.75F, 4.6F),
                    "Echo Spear")));
  /**
   * durability(384) already limits stacking to one. Repairs use the staff-specific tag, attributes
   * come from EchoStaffItem.createAttributes(), and Variant.ECHO selects the echo form of the
   * class.
   */
  public static final DeferredItem<EchoStaffItem> ECHO_STAFF = ITEMS.registerItem("echo_staff", p ->
      new EchoStaffItem(p.stacksTo(1).durability(384).rarity(Rarity.RARE)
          .repairable(ModItemTags.ECHO_STAFF_REPAIR)
          .attributes(EchoStaffItem.createAttributes()), EchoStaffItem.Variant.ECHO));
    /**
     * Uses echoProps instead of echoName, so unlike the echo dagger or greatsword it also sets
     * stacksTo(1) here.
     */
    public static final DeferredItem<HatchetItem> ECHO_HATCHET =
            ITEMS.registerItem("echo_hatchet", p -> new HatchetItem(echoProps(
                    HatchetItem.materialProperties(p, EchoMaterials.ECHO_TOOL, 0.5),
                    "Echo Hatchet")));
    /**
     * Same stack of 16, EPIC rarity and fire resistance as WARDEN_HEART.
     */
    public static final DeferredItem<Item> DRAGON_HEART =
        ITEMS.registerItem("dragon_heart", p -> new Item(p
            .stacksTo(16)
                .rarity(Rarity.EPIC)
                .fireResistant()));

  /**
   * enderiteUpgradeTemplate, declared below, mirrors the echo template using the enderite_upgrade
   * keys.
   */
  public static final DeferredItem<Item> ENDERITE_UPGRADE_TEMPLATE =
      ITEMS.registerItem("enderite_upgrade_template", p ->
          enderiteUpgradeTemplate(p.stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> ENDERITE_INGOT =
            ITEMS.registerSimpleItem("enderite_ingot");
    /**
     * enderiteArmor mirrors echoArmor, using ENDERITE_ARMOR and a dark-aqua name.
     */
    public static final DeferredItem<Item> ENDERITE_HELMET =
            ITEMS.registerItem("enderite_helmet",
                    p -> new Item(enderiteArmor(p, ArmorType.HELMET, "Enderite Helmet")));
    public static final DeferredItem<Item> ENDERITE_CHESTPLATE =
            ITEMS.registerItem("enderite_chestplate",
                    p -> new Item(enderiteArmor(p, ArmorType.CHESTPLATE, "Enderite Chestplate")));
    public static final DeferredItem<Item> ENDERITE_LEGGINGS =
            ITEMS.registerItem("enderite_leggings",
                    p -> new Item(enderiteArmor(p, ArmorType.LEGGINGS, "Enderite Leggings")));
    public static final DeferredItem<Item> ENDERITE_BOOTS =
            ITEMS.registerItem("enderite_boots",
                    p -> new Item(enderiteArmor(p, ArmorType.BOOTS, "Enderite Boots")));
    public static final DeferredItem<Item> ENDERITE_SWORD =
            ITEMS.registerItem("enderite_sword", p -> new Item(enderiteProps(
                p.sword(EnderiteMaterials.ENDERITE_TOOL, 3.0F, -2.4F), "Enderite Sword")));
    public static final DeferredItem<Item> ENDERITE_SPEAR =
            ITEMS.registerItem("enderite_spear", p -> new Item(enderiteProps(
                    p.spear(EnderiteMaterials.ENDERITE_TOOL,
                            1.15F, 1.2F, 0.4F,
                            2.5F, 9.0F,
                            5.5F, 5.1F, 8.75F, 4.6F),
                    "Enderite Spear")));
    /**
     * Enderite items built on the mod's own weapon classes, and the shield, use enderiteName,
     * which adds only the name. The sword, spear, pickaxe, hatchet, axe, shovel, hoe and armour
     * use enderiteProps, which also sets stacksTo(1).
     */
    public static final DeferredItem<DaggerItem> ENDERITE_DAGGER =
            ITEMS.registerItem("enderite_dagger", p -> new DaggerItem(enderiteName(
                    DaggerItem.materialProperties(p, EnderiteMaterials.ENDERITE_TOOL, -0.5, 96),
                    "Enderite Dagger")));
    public static final DeferredItem<GreatswordItem> ENDERITE_GREATSWORD =
            ITEMS.registerItem("enderite_greatsword", p -> new GreatswordItem(enderiteName(
                    GreatswordItem.materialProperties(p, EnderiteMaterials.ENDERITE_TOOL, 5.0),
                    "Enderite Greatsword")));
    public static final DeferredItem<WarhammerItem> ENDERITE_WARHAMMER =
            ITEMS.registerItem("enderite_warhammer", p -> new WarhammerItem(enderiteName(
                    WarhammerItem.materialProperties(p, EnderiteMaterials.ENDERITE_TOOL, 6.0),
                    "Enderite Warhammer")));
    public static final DeferredItem<BoomerangItem> ENDERITE_BOOMERANG =
            ITEMS.registerItem("enderite_boomerang", p -> new BoomerangItem(enderiteName(
                    BoomerangItem.materialProperties(p, EnderiteMaterials.ENDERITE_TOOL, 1.0),
                    "Enderite Boomerang")));
    public static final DeferredItem<HatchetItem> ENDERITE_HATCHET =
            ITEMS.registerItem("enderite_hatchet", p -> new HatchetItem(enderiteProps(
                    HatchetItem.materialProperties(p, EnderiteMaterials.ENDERITE_TOOL, 0.5),
                    "Enderite Hatchet")));
    /**
     * 828 durability, like the netherite and echo shields, repaired through
     * ModItemTags.ENDERITE_REPAIR.
     */
    public static final DeferredItem<Item> ENDERITE_SHIELD =
            ITEMS.registerItem("enderite_shield",
                    p -> new TieredShieldItem(enderiteName(
                            shieldProps(p, 828, ModItemTags.ENDERITE_REPAIR), "Enderite Shield")));
    /**
     * A plain Item with pickaxe properties, whereas ECHO_PICKAXE uses EchoPickaxeItem; both pass
     * 1.0F and -2.8F.
     */
    public static final DeferredItem<Item> ENDERITE_PICKAXE =
            ITEMS.registerItem("enderite_pickaxe", p -> new Item(enderiteProps(
                    p.pickaxe(EnderiteMaterials.ENDERITE_TOOL, 1.0F, -2.8F), "Enderite Pickaxe")));
    /**
     * The vanilla AxeItem takes the material, 5.0F and -3.0F itself, so the properties need only
     * the stack size and name. The shovel passes 1.5F and -3.0F, and the hoe -4.0F and 0.0F, in
     * the same way.
     */
    public static final DeferredItem<AxeItem> ENDERITE_AXE =
            ITEMS.registerItem("enderite_axe", p -> new AxeItem(
                    EnderiteMaterials.ENDERITE_TOOL, 5.0F, -3.0F,
                    enderiteProps(p, "Enderite Axe")));
    public static final DeferredItem<ShovelItem> ENDERITE_SHOVEL =
            ITEMS.registerItem("enderite_shovel", p -> new ShovelItem(
                    EnderiteMaterials.ENDERITE_TOOL, 1.5F, -3.0F,
                    enderiteProps(p, "Enderite Shovel")));
    public static final DeferredItem<HoeItem> ENDERITE_HOE =
            ITEMS.registerItem("enderite_hoe", p -> new HoeItem(
                    EnderiteMaterials.ENDERITE_TOOL, -4.0F, 0.0F,
                    enderiteProps(p, "Enderite Hoe")));

    /**
     * humanoidArmor runs first, so the stack size and name from enderiteProps are applied on top
     * of the armour setup.
     */
    private static Item.Properties enderiteArmor(Item.Properties p, ArmorType type, String name) {
        return enderiteProps(p.humanoidArmor(EnderiteMaterials.ENDERITE_ARMOR, type), name);
    }

    /**
     * Applies stacksTo(1) and then the name, whatever the incoming properties held.
     */
    private static Item.Properties enderiteProps(Item.Properties p, String name) {
        return enderiteName(p.stacksTo(1), name);
    }

    /**
     * Sets ITEM_NAME to a DARK_AQUA literal, which is not translated; a later ITEM_NAME on the
     * same properties would replace it.
     */
    private static Item.Properties enderiteName(Item.Properties p, String name) {
        return p.component(net.minecraft.core.component.DataComponents.ITEM_NAME,
                Component.literal(name).withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * Same layout as echoUpgradeTemplate, with eleven base icons and one ingot addition icon; the
     * two-argument templateLine points at the enderite_upgrade keys.
     */
    private static SmithingTemplateItem enderiteUpgradeTemplate(Item.Properties p) {
        return new SmithingTemplateItem(
                templateLine("enderite_upgrade", "applies_to").withStyle(ChatFormatting.BLUE),
                templateLine("enderite_upgrade", "ingredients").withStyle(ChatFormatting.BLUE),
                templateLine("enderite_upgrade", "base_slot_description"),
                templateLine("enderite_upgrade", "additions_slot_description"),
                java.util.List.of(
                        vanillaSlot("helmet"), vanillaSlot("sword"), vanillaSlot("chestplate"),
                        vanillaSlot("pickaxe"), vanillaSlot("leggings"), vanillaSlot("axe"),
                        vanillaSlot("boots"), vanillaSlot("hoe"), vanillaSlot("shovel"),
                        vanillaSlot("spear"), vanillaSlot("shield")),
                java.util.List.of(vanillaSlot("ingot")), p);
    }

    // Body-slot durability for the given armor material.
    private static Item.Properties barding(Item.Properties p, net.minecraft.world.item.equipment.ArmorMaterial material) {
        // ArmorType.BODY converts the material's base durability into body-slot durability, so
        // horse and nautilus armour use the body rate. durability() also caps the stack at one.
        return p.durability(ArmorType.BODY.getDurability(material.durability()));
    }

    private static Item.Properties echoArmor(Item.Properties p, ArmorType type, String name) {
        // Applies humanoidArmor(ECHO_ARMOR, type) first, then echoProps for the stack size and the
        // light-purple name.
        return echoProps(p.humanoidArmor(EchoMaterials.ECHO_ARMOR, type), name);
    }

    private static Item.Properties echoProps(Item.Properties p, String name) {
        // Applies stacksTo(1) and then echoName, whatever the incoming properties held.
        return echoName(p.stacksTo(1), name);
    }

    private static Item.Properties echoName(Item.Properties p, String name) {
        // Sets only ITEM_NAME; its LIGHT_PURPLE matches PREMIUM_COLOUR.
        return p.component(DataComponents.ITEM_NAME,
                Component.literal(name).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    // Offhand shield properties: durability, repair tag, blocking behaviour and break sound.
    private static Item.Properties shieldProps(
            Item.Properties p,
            int durability,
            TagKey<Item> repairMaterial
    ) {
        // durability also caps the stack at one. BlocksAttacks is a delayed component because
        // resolving the BYPASSES_SHIELD tag needs a registry lookup, and getOrThrow fails if the
        // tag is missing. The values give a 0.25-second raise delay and block hits within 90
        // degrees of facing. Blocked hits of every type are absorbed fully (0 + 1 × damage). The
        // shield wears only for hits of 3 or more, costing 1 + damage, so a 5-point hit takes 6
        // durability and a 2-point hit none.
        return p.durability(durability)
                .repairable(repairMaterial)
            .equippableUnswappable(EquipmentSlot.OFFHAND)
            .delayedComponent(DataComponents.BLOCKS_ATTACKS,
                        context -> new BlocksAttacks(0.25F, 1.0F,
                    List.of(new BlocksAttacks.DamageReduction(90.0F, Optional.empty(), 0.0F, 1.0F)),
                            new BlocksAttacks.ItemDamageFunction(3.0F, 1.0F, 1.0F),
                            Optional.of(context.getOrThrow(DamageTypeTags.BYPASSES_SHIELD)),
                    Optional.of(SoundEvents.SHIELD_BLOCK),
                    Optional.of(SoundEvents.SHIELD_BREAK)))
                .component(DataComponents.BREAK_SOUND, SoundEvents.SHIELD_BREAK);
    }

    /**
     * Registered through registerItem, with the block read inside the factory and the name taken
     * from the block's translation key.
     */
    public static final DeferredItem<BlockItem> MOUNTED_END_PORTAL_FRAME =
            ITEMS.registerItem("mounted_end_portal_frame",
                    p -> new BlockItem(ModBlocks.MOUNTED_END_PORTAL_FRAME.get(),
                            p.useBlockDescriptionPrefix()));

    /** The four base echo tools. */
    public static java.util.List<net.minecraft.world.item.Item> echoTools() {
        // Builds a new immutable list on each call and resolves all four holders, so registration
        // must be done. The order is pickaxe, axe, shovel, hoe; the echo hatchet, sword and spear
        // are left out.
        return java.util.List.of(
                ECHO_PICKAXE.get(), ECHO_TOOL_AXE.get(), ECHO_SHOVEL.get(), ECHO_HOE.get());
    }

    /** Stamps the quest-item marker onto item properties. */
    public static Item.Properties questProps(Item.Properties p) {
        // Sets the mod's QUEST_ITEM component to true. Every caller in this class invokes it
        // inside a factory, so QUEST_ITEM.get() runs at registration time, not at class load.
        return p.component(ModDataComponents.QUEST_ITEM.get(), true);
    }

    /** A plain item marked as a quest token. */
    private static Item questToken(Item.Properties p) {
        // The factory shape used through ModItems::questToken. It builds a plain Item, so tokens
        // have no behaviour beyond the marker.
        return new Item(questProps(p));
    }

    // GRASS BLOCK PLACEABLES
    public static final DeferredItem<BlockItem> AMBER_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.AMBER_GRASS);
    /**
     * The compiler checks only that each ModBlocks field exists, so a copied line pointing at the
     * wrong holder would give this field another block's item id.
     */
    public static final DeferredItem<BlockItem> BUSHY_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.BUSHY_GRASS);
    public static final DeferredItem<BlockItem> CHORUS_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.CHORUS_GRASS);
    public static final DeferredItem<BlockItem> JUNGLE_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.JUNGLE_GRASS);
    public static final DeferredItem<BlockItem> NEEDLEGRASS = ITEMS.registerSimpleBlockItem(ModBlocks.NEEDLEGRASS);

    public static final DeferredItem<BlockItem> CRYSTAL_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.CRYSTAL_GRASS);
    public static final DeferredItem<BlockItem> CRYSTAL_MOSS_COVER = ITEMS.registerSimpleBlockItem(ModBlocks.CRYSTAL_MOSS_COVER);

    // PLANTS
    public static final DeferredItem<BlockItem> SHADOW_PLANT = ITEMS.registerSimpleBlockItem(ModBlocks.SHADOW_PLANT);
    public static final DeferredItem<BlockItem> MURKWEED = ITEMS.registerSimpleBlockItem(ModBlocks.MURKWEED);
    public static final DeferredItem<BlockItem> CLAWFERN = ITEMS.registerSimpleBlockItem(ModBlocks.CLAWFERN);
    public static final DeferredItem<BlockItem> GLOBULAGUS = ITEMS.registerSimpleBlockItem(ModBlocks.GLOBULAGUS);
    public static final DeferredItem<BlockItem> INFLEXIA = ITEMS.registerSimpleBlockItem(ModBlocks.INFLEXIA);

    public static final DeferredItem<BlockItem> FLAMMALIX = ITEMS.registerSimpleBlockItem(ModBlocks.FLAMMALIX);
    public static final DeferredItem<BlockItem> AERIDIUM = ITEMS.registerSimpleBlockItem(ModBlocks.AERIDIUM);
    public static final DeferredItem<BlockItem> LAMELLARIUM = ITEMS.registerSimpleBlockItem(ModBlocks.LAMELLARIUM);
    public static final DeferredItem<BlockItem> FLAMAEA = ITEMS.registerSimpleBlockItem(ModBlocks.FLAMAEA);

    // Edible block item
    public static final DeferredItem<Item> BOLUX_MUSHROOM = ITEMS.registerItem("bolux_mushroom", p ->
            new BlockItem(ModBlocks.BOLUX_MUSHROOM.get(), p.useBlockDescriptionPrefix()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(3)
                            .saturationModifier(0.3f)
                            .build())));
    /**
     * BOLUX_MUSHROOM, just above, is the edible-block pattern: a BlockItem with food, so it places
     * its block when used on one and is eaten otherwise. It gives 3 × 0.3 × 2 = 1.8 saturation.
     */
    public static final DeferredItem<BlockItem> LUTEBUS = ITEMS.registerSimpleBlockItem(ModBlocks.LUTEBUS);
    public static final DeferredItem<BlockItem> ORANGO = ITEMS.registerSimpleBlockItem(ModBlocks.ORANGO);

    public static final DeferredItem<BlockItem> BLOOMING_COOKSONIA = ITEMS.registerSimpleBlockItem(ModBlocks.BLOOMING_COOKSONIA);

    public static final DeferredItem<BlockItem> SALTEAGO = ITEMS.registerSimpleBlockItem(ModBlocks.SALTEAGO);
    public static final DeferredItem<BlockItem> VAIOLUSH_FERN = ITEMS.registerSimpleBlockItem(ModBlocks.VAIOLUSH_FERN);

    // Registers block items and sign items for the tree and plant blocks.

    // ── Tree and plant block items ────────────────────────────────────────────

    public static final DeferredItem<BlockItem> FRACTURN =
            ITEMS.registerSimpleBlockItem(ModBlocks.FRACTURN);

    public static final DeferredItem<BlockItem> UMBRELLA_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_MOSS);

    public static final DeferredItem<BlockItem> CREEPING_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CREEPING_MOSS);

    public static final DeferredItem<BlockItem> TWISTED_UMBRELLA_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TWISTED_UMBRELLA_MOSS);

    // ── Dragon Tree block items ───────────────────────────────────────────────

    public static final DeferredItem<BlockItem> DRAGON_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_LOG);

    /**
     * Each wood family lists log, wood, planks, stripped log and wood, leaves, sapling and the
     * building blocks as simple block items, then standing and hanging signs through their own
     * constructors. The later families keep this shape, with an occasional extra or missing block.
     */
    public static final DeferredItem<BlockItem> DRAGON_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_WOOD);

    public static final DeferredItem<BlockItem> DRAGON_TREE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_DRAGON_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DRAGON_TREE_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_DRAGON_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DRAGON_TREE_WOOD);

    public static final DeferredItem<BlockItem> DRAGON_TREE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_LEAVES);

    public static final DeferredItem<BlockItem> DRAGON_TREE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_SAPLING);

    public static final DeferredItem<BlockItem> DRAGON_TREE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_STAIRS);

    public static final DeferredItem<BlockItem> DRAGON_TREE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_SLAB);

    public static final DeferredItem<BlockItem> DRAGON_TREE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_FENCE);

    public static final DeferredItem<BlockItem> DRAGON_TREE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_FENCE_GATE);

    public static final DeferredItem<BlockItem> DRAGON_TREE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_DOOR);

    public static final DeferredItem<BlockItem> DRAGON_TREE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_TRAPDOOR);

    public static final DeferredItem<BlockItem> DRAGON_TREE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_BUTTON);

    public static final DeferredItem<BlockItem> DRAGON_TREE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_PRESSURE_PLATE);

    // Each sign item places either its standing or its wall variant; signs stack to 16.
    public static final DeferredItem<Item> DRAGON_TREE_SIGN =
            ITEMS.registerItem("dragon_tree_sign",
                    p -> new SignItem(ModBlocks.DRAGON_TREE_SIGN.get(), ModBlocks.DRAGON_TREE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * HangingSignItem takes the ceiling-hanging block first and the wall-hanging block second;
     * swapping them would place the wrong variant.
     */
    public static final DeferredItem<Item> DRAGON_TREE_HANGING_SIGN =
            ITEMS.registerItem("dragon_tree_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.DRAGON_TREE_HANGING_SIGN.get(),
                            ModBlocks.DRAGON_TREE_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Helix Tree block items ────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> HELIX_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_LOG);

    public static final DeferredItem<BlockItem> HELIX_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_WOOD);

    public static final DeferredItem<BlockItem> HELIX_TREE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_HELIX_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_HELIX_TREE_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_HELIX_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_HELIX_TREE_WOOD);

    public static final DeferredItem<BlockItem> HELIX_TREE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_LEAVES);

    public static final DeferredItem<BlockItem> HELIX_TREE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_SAPLING);

    public static final DeferredItem<BlockItem> HELIX_TREE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_STAIRS);

    public static final DeferredItem<BlockItem> HELIX_TREE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_SLAB);

    public static final DeferredItem<BlockItem> HELIX_TREE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_FENCE);

    public static final DeferredItem<BlockItem> HELIX_TREE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_FENCE_GATE);

    public static final DeferredItem<BlockItem> HELIX_TREE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_DOOR);

    public static final DeferredItem<BlockItem> HELIX_TREE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_TRAPDOOR);

    public static final DeferredItem<BlockItem> HELIX_TREE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_BUTTON);

    public static final DeferredItem<BlockItem> HELIX_TREE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_PRESSURE_PLATE);

    /**
     * Signs read both ModBlocks values with get() inside the factory, so the blocks are resolved
     * at registration time.
     */
    public static final DeferredItem<Item> HELIX_TREE_SIGN =
            ITEMS.registerItem("helix_tree_sign",
                    p -> new SignItem(ModBlocks.HELIX_TREE_SIGN.get(), ModBlocks.HELIX_TREE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> HELIX_TREE_HANGING_SIGN =
            ITEMS.registerItem("helix_tree_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.HELIX_TREE_HANGING_SIGN.get(),
                            ModBlocks.HELIX_TREE_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Lacugrove block items ─────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> LACUGROVE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_LOG);

    public static final DeferredItem<BlockItem> LACUGROVE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_WOOD);

    public static final DeferredItem<BlockItem> LACUGROVE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_LACUGROVE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LACUGROVE_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_LACUGROVE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LACUGROVE_WOOD);

    public static final DeferredItem<BlockItem> LACUGROVE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_LEAVES);

    public static final DeferredItem<BlockItem> LACUGROVE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_SAPLING);

    public static final DeferredItem<BlockItem> LACUGROVE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_STAIRS);

    public static final DeferredItem<BlockItem> LACUGROVE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_SLAB);

    public static final DeferredItem<BlockItem> LACUGROVE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_FENCE);

    public static final DeferredItem<BlockItem> LACUGROVE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_FENCE_GATE);

    public static final DeferredItem<BlockItem> LACUGROVE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_DOOR);

    public static final DeferredItem<BlockItem> LACUGROVE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_TRAPDOOR);

    public static final DeferredItem<BlockItem> LACUGROVE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_BUTTON);

    public static final DeferredItem<BlockItem> LACUGROVE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_PRESSURE_PLATE);

    public static final DeferredItem<Item> LACUGROVE_SIGN =
            ITEMS.registerItem("lacugrove_sign",
                    p -> new SignItem(ModBlocks.LACUGROVE_SIGN.get(), ModBlocks.LACUGROVE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> LACUGROVE_HANGING_SIGN =
            ITEMS.registerItem("lacugrove_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.LACUGROVE_HANGING_SIGN.get(),
                            ModBlocks.LACUGROVE_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Pythadendron block items ──────────────────────────────────────────────

    public static final DeferredItem<BlockItem> PYTHADENDRON_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_LOG);

    public static final DeferredItem<BlockItem> PYTHADENDRON_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_WOOD);

    public static final DeferredItem<BlockItem> PYTHADENDRON_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_PYTHADENDRON_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PYTHADENDRON_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_PYTHADENDRON_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PYTHADENDRON_WOOD);

    public static final DeferredItem<BlockItem> PYTHADENDRON_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_LEAVES);

    public static final DeferredItem<BlockItem> PYTHADENDRON_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_SAPLING);

    public static final DeferredItem<BlockItem> PYTHADENDRON_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_STAIRS);

    public static final DeferredItem<BlockItem> PYTHADENDRON_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_SLAB);

    public static final DeferredItem<BlockItem> PYTHADENDRON_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_FENCE);

    public static final DeferredItem<BlockItem> PYTHADENDRON_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_FENCE_GATE);

    public static final DeferredItem<BlockItem> PYTHADENDRON_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_DOOR);

    public static final DeferredItem<BlockItem> PYTHADENDRON_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_TRAPDOOR);

    public static final DeferredItem<BlockItem> PYTHADENDRON_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_BUTTON);

    public static final DeferredItem<BlockItem> PYTHADENDRON_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_PRESSURE_PLATE);

    public static final DeferredItem<Item> PYTHADENDRON_SIGN =
            ITEMS.registerItem("pythadendron_sign",
                    p -> new SignItem(ModBlocks.PYTHADENDRON_SIGN.get(), ModBlocks.PYTHADENDRON_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> PYTHADENDRON_HANGING_SIGN =
            ITEMS.registerItem("pythadendron_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.PYTHADENDRON_HANGING_SIGN.get(),
                            ModBlocks.PYTHADENDRON_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Lucernia block items ──────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> LUCERNIA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_LOG);

    public static final DeferredItem<BlockItem> LUCERNIA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_WOOD);

    public static final DeferredItem<BlockItem> LUCERNIA_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_LUCERNIA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LUCERNIA_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_LUCERNIA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LUCERNIA_WOOD);

    public static final DeferredItem<BlockItem> LUCERNIA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_LEAVES);

    public static final DeferredItem<BlockItem> LUCERNIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_SAPLING);

    /**
     * An extra leaf block beyond the usual family set; like the rest, it is a plain block item.
     */
    public static final DeferredItem<BlockItem> LUCERNIA_OUTER_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_OUTER_LEAVES);

    public static final DeferredItem<BlockItem> LUCERNIA_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_STAIRS);

    public static final DeferredItem<BlockItem> LUCERNIA_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_SLAB);

    public static final DeferredItem<BlockItem> LUCERNIA_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_FENCE);

    public static final DeferredItem<BlockItem> LUCERNIA_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_FENCE_GATE);

    public static final DeferredItem<BlockItem> LUCERNIA_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_DOOR);

    public static final DeferredItem<BlockItem> LUCERNIA_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_TRAPDOOR);

    public static final DeferredItem<BlockItem> LUCERNIA_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_BUTTON);

    public static final DeferredItem<BlockItem> LUCERNIA_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_PRESSURE_PLATE);

    public static final DeferredItem<Item> LUCERNIA_SIGN =
            ITEMS.registerItem("lucernia_sign",
                    p -> new SignItem(ModBlocks.LUCERNIA_SIGN.get(), ModBlocks.LUCERNIA_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> LUCERNIA_HANGING_SIGN =
            ITEMS.registerItem("lucernia_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.LUCERNIA_HANGING_SIGN.get(),
                            ModBlocks.LUCERNIA_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Tenanea block items ───────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> TENANEA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_LOG);

    public static final DeferredItem<BlockItem> TENANEA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_WOOD);

    public static final DeferredItem<BlockItem> TENANEA_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_TENANEA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_TENANEA_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_TENANEA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_TENANEA_WOOD);

    public static final DeferredItem<BlockItem> TENANEA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_LEAVES);

    public static final DeferredItem<BlockItem> TENANEA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_SAPLING);

    public static final DeferredItem<BlockItem> TENANEA_OUTER_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_OUTER_LEAVES);

    public static final DeferredItem<BlockItem> TENANEA_FLOWERS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_FLOWERS);

    public static final DeferredItem<BlockItem> TENANEA_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_STAIRS);

    public static final DeferredItem<BlockItem> TENANEA_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_SLAB);

    public static final DeferredItem<BlockItem> TENANEA_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_FENCE);

    public static final DeferredItem<BlockItem> TENANEA_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_FENCE_GATE);

    public static final DeferredItem<BlockItem> TENANEA_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_DOOR);


    // Registers block items for the wood sets of the mod, including their signs and hanging signs.


    // --- Tenanea ---
    public static final DeferredItem<BlockItem> TENANEA_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_TRAPDOOR);
    public static final DeferredItem<BlockItem> TENANEA_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_BUTTON);
    public static final DeferredItem<BlockItem> TENANEA_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> TENANEA_SIGN =
            ITEMS.registerItem("tenanea_sign",
                    p -> new SignItem(ModBlocks.TENANEA_SIGN.get(),
                            ModBlocks.TENANEA_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> TENANEA_HANGING_SIGN =
            ITEMS.registerItem("tenanea_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.TENANEA_HANGING_SIGN.get(),
                            ModBlocks.TENANEA_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Umbrella tree ---
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_LOG);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_WOOD);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_UMBRELLA_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_UMBRELLA_TREE_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_UMBRELLA_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_UMBRELLA_TREE_WOOD);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_SAPLING);
    /**
     * This family registers no UMBRELLA_TREE_LEAVES item; the membrane block and the two cluster
     * blocks are its extra entries.
     */
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_MEMBRANE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_MEMBRANE);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_CLUSTER);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_CLUSTER_EMPTY =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_CLUSTER_EMPTY);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_STAIRS);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_SLAB);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_FENCE);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_FENCE_GATE);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_DOOR);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_TRAPDOOR);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_BUTTON);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> UMBRELLA_TREE_SIGN =
            ITEMS.registerItem("umbrella_tree_sign",
                    p -> new SignItem(ModBlocks.UMBRELLA_TREE_SIGN.get(),
                            ModBlocks.UMBRELLA_TREE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> UMBRELLA_TREE_HANGING_SIGN =
            ITEMS.registerItem("umbrella_tree_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.UMBRELLA_TREE_HANGING_SIGN.get(),
                            ModBlocks.UMBRELLA_TREE_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Mossy Glowshroom ---
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_LOG);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_WOOD);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_MOSSY_GLOWSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MOSSY_GLOWSHROOM_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MOSSY_GLOWSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MOSSY_GLOWSHROOM_WOOD);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_SAPLING);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_CAP =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_CAP);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_HYMENOPHORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_HYMENOPHORE);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_FUR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_FUR);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_STAIRS);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_SLAB);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_FENCE);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_FENCE_GATE);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_DOOR);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_TRAPDOOR);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_BUTTON);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> MOSSY_GLOWSHROOM_SIGN =
            ITEMS.registerItem("mossy_glowshroom_sign",
                    p -> new SignItem(ModBlocks.MOSSY_GLOWSHROOM_SIGN.get(),
                            ModBlocks.MOSSY_GLOWSHROOM_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> MOSSY_GLOWSHROOM_HANGING_SIGN =
            ITEMS.registerItem("mossy_glowshroom_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.MOSSY_GLOWSHROOM_HANGING_SIGN.get(),
                            ModBlocks.MOSSY_GLOWSHROOM_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Jellyshroom ---
    public static final DeferredItem<BlockItem> JELLYSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_LOG);
    public static final DeferredItem<BlockItem> JELLYSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_WOOD);
    public static final DeferredItem<BlockItem> JELLYSHROOM_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_JELLYSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JELLYSHROOM_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_JELLYSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JELLYSHROOM_WOOD);
    /**
     * Jellyshroom gets neither a leaves nor a sapling item here; the purple cap is its only extra
     * block item.
     */
    public static final DeferredItem<BlockItem> JELLYSHROOM_CAP_PURPLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_CAP_PURPLE);
    public static final DeferredItem<BlockItem> JELLYSHROOM_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_STAIRS);
    public static final DeferredItem<BlockItem> JELLYSHROOM_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_SLAB);
    public static final DeferredItem<BlockItem> JELLYSHROOM_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_FENCE);
    public static final DeferredItem<BlockItem> JELLYSHROOM_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_FENCE_GATE);
    public static final DeferredItem<BlockItem> JELLYSHROOM_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_DOOR);
    public static final DeferredItem<BlockItem> JELLYSHROOM_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_TRAPDOOR);
    public static final DeferredItem<BlockItem> JELLYSHROOM_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_BUTTON);
    public static final DeferredItem<BlockItem> JELLYSHROOM_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> JELLYSHROOM_SIGN =
            ITEMS.registerItem("jellyshroom_sign",
                    p -> new SignItem(ModBlocks.JELLYSHROOM_SIGN.get(),
                            ModBlocks.JELLYSHROOM_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> JELLYSHROOM_HANGING_SIGN =
            ITEMS.registerItem("jellyshroom_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.JELLYSHROOM_HANGING_SIGN.get(),
                            ModBlocks.JELLYSHROOM_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- End Lotus ---
    public static final DeferredItem<BlockItem> END_LOTUS_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_LOG);
    /**
     * End lotus wood has no leaves or sapling items. END_LOTUS_STEM and END_LOTUS_SEED, near the
     * top, are the other end lotus items.
     */
    public static final DeferredItem<BlockItem> END_LOTUS_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_WOOD);
    public static final DeferredItem<BlockItem> END_LOTUS_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_END_LOTUS_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_END_LOTUS_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_END_LOTUS_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_END_LOTUS_WOOD);
    public static final DeferredItem<BlockItem> END_LOTUS_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_STAIRS);
    public static final DeferredItem<BlockItem> END_LOTUS_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_SLAB);
    public static final DeferredItem<BlockItem> END_LOTUS_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_FENCE);
    public static final DeferredItem<BlockItem> END_LOTUS_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_FENCE_GATE);
    public static final DeferredItem<BlockItem> END_LOTUS_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_DOOR);
    public static final DeferredItem<BlockItem> END_LOTUS_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_TRAPDOOR);
    public static final DeferredItem<BlockItem> END_LOTUS_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_BUTTON);
    public static final DeferredItem<BlockItem> END_LOTUS_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> END_LOTUS_SIGN =
            ITEMS.registerItem("end_lotus_sign",
                    p -> new SignItem(ModBlocks.END_LOTUS_SIGN.get(),
                            ModBlocks.END_LOTUS_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> END_LOTUS_HANGING_SIGN =
            ITEMS.registerItem("end_lotus_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.END_LOTUS_HANGING_SIGN.get(),
                            ModBlocks.END_LOTUS_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Ashen ---
    public static final DeferredItem<BlockItem> ASHEN_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_LOG);
    public static final DeferredItem<BlockItem> ASHEN_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_WOOD);
    public static final DeferredItem<BlockItem> ASHEN_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_ASHEN_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_ASHEN_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_ASHEN_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_ASHEN_WOOD);
    /**
     * The ashen sapling is registered far below, with the other saplings, not in this family.
     */
    public static final DeferredItem<BlockItem> ASHEN_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_LEAVES);
    public static final DeferredItem<BlockItem> ASHEN_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_STAIRS);
    public static final DeferredItem<BlockItem> ASHEN_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_SLAB);
    public static final DeferredItem<BlockItem> ASHEN_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_FENCE);
    public static final DeferredItem<BlockItem> ASHEN_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_FENCE_GATE);
    public static final DeferredItem<BlockItem> ASHEN_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_DOOR);
    public static final DeferredItem<BlockItem> ASHEN_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_TRAPDOOR);
    public static final DeferredItem<BlockItem> ASHEN_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BUTTON);
    public static final DeferredItem<BlockItem> ASHEN_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> ASHEN_SIGN =
            ITEMS.registerItem("ashen_sign",
                    p -> new SignItem(ModBlocks.ASHEN_SIGN.get(),
                            ModBlocks.ASHEN_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> ASHEN_HANGING_SIGN =
            ITEMS.registerItem("ashen_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.ASHEN_HANGING_SIGN.get(),
                            ModBlocks.ASHEN_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Baobab ---
    public static final DeferredItem<BlockItem> BAOBAB_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_LOG);
    public static final DeferredItem<BlockItem> BAOBAB_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_WOOD);
    public static final DeferredItem<BlockItem> BAOBAB_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_BAOBAB_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BAOBAB_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_BAOBAB_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BAOBAB_WOOD);
    public static final DeferredItem<BlockItem> BAOBAB_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_LEAVES);
    public static final DeferredItem<BlockItem> BAOBAB_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_SAPLING);
    public static final DeferredItem<BlockItem> BAOBAB_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_STAIRS);


    /*
     * Item registrations, including block items and signs for several wood types,
     * from baobab through eucalyptus.
     */

    public static final DeferredItem<BlockItem> BAOBAB_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_SLAB);
    public static final DeferredItem<BlockItem> BAOBAB_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_FENCE);
    public static final DeferredItem<BlockItem> BAOBAB_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_FENCE_GATE);
    public static final DeferredItem<BlockItem> BAOBAB_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_DOOR);
    public static final DeferredItem<BlockItem> BAOBAB_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_TRAPDOOR);
    public static final DeferredItem<BlockItem> BAOBAB_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_BUTTON);
    public static final DeferredItem<BlockItem> BAOBAB_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_PRESSURE_PLATE);

    public static final DeferredItem<Item> BAOBAB_SIGN = ITEMS.registerItem("baobab_sign",
            p -> new SignItem(ModBlocks.BAOBAB_SIGN.get(), ModBlocks.BAOBAB_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> BAOBAB_HANGING_SIGN = ITEMS.registerItem("baobab_hanging_sign",
            p -> new HangingSignItem(ModBlocks.BAOBAB_HANGING_SIGN.get(), ModBlocks.BAOBAB_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> BLACKWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_LOG);
    public static final DeferredItem<BlockItem> BLACKWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_WOOD);
    public static final DeferredItem<BlockItem> BLACKWOOD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_BLACKWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BLACKWOOD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_BLACKWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BLACKWOOD_WOOD);
    public static final DeferredItem<BlockItem> BLACKWOOD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_LEAVES);
    public static final DeferredItem<BlockItem> BLACKWOOD_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_SAPLING);
    public static final DeferredItem<BlockItem> BLACKWOOD_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_STAIRS);
    public static final DeferredItem<BlockItem> BLACKWOOD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_SLAB);
    public static final DeferredItem<BlockItem> BLACKWOOD_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_FENCE);
    public static final DeferredItem<BlockItem> BLACKWOOD_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_FENCE_GATE);
    public static final DeferredItem<BlockItem> BLACKWOOD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_DOOR);
    public static final DeferredItem<BlockItem> BLACKWOOD_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_TRAPDOOR);
    public static final DeferredItem<BlockItem> BLACKWOOD_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_BUTTON);
    public static final DeferredItem<BlockItem> BLACKWOOD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_PRESSURE_PLATE);

    public static final DeferredItem<Item> BLACKWOOD_SIGN = ITEMS.registerItem("blackwood_sign",
            p -> new SignItem(ModBlocks.BLACKWOOD_SIGN.get(), ModBlocks.BLACKWOOD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> BLACKWOOD_HANGING_SIGN = ITEMS.registerItem("blackwood_hanging_sign",
            p -> new HangingSignItem(ModBlocks.BLACKWOOD_HANGING_SIGN.get(), ModBlocks.BLACKWOOD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> BRIMWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_LOG);
    public static final DeferredItem<BlockItem> BRIMWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_WOOD);
    public static final DeferredItem<BlockItem> BRIMWOOD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_BRIMWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BRIMWOOD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_BRIMWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BRIMWOOD_WOOD);
    public static final DeferredItem<BlockItem> BRIMWOOD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_LEAVES);
    public static final DeferredItem<BlockItem> BRIMWOOD_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_SAPLING);
    public static final DeferredItem<BlockItem> BRIMWOOD_LOG_MAGMA = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_LOG_MAGMA);
    public static final DeferredItem<BlockItem> BRIMWOOD_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_STAIRS);
    public static final DeferredItem<BlockItem> BRIMWOOD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_SLAB);
    public static final DeferredItem<BlockItem> BRIMWOOD_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_FENCE);
    public static final DeferredItem<BlockItem> BRIMWOOD_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_FENCE_GATE);
    public static final DeferredItem<BlockItem> BRIMWOOD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_DOOR);
    public static final DeferredItem<BlockItem> BRIMWOOD_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_TRAPDOOR);
    public static final DeferredItem<BlockItem> BRIMWOOD_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_BUTTON);
    public static final DeferredItem<BlockItem> BRIMWOOD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_PRESSURE_PLATE);

    public static final DeferredItem<Item> BRIMWOOD_SIGN = ITEMS.registerItem("brimwood_sign",
            p -> new SignItem(ModBlocks.BRIMWOOD_SIGN.get(), ModBlocks.BRIMWOOD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> BRIMWOOD_HANGING_SIGN = ITEMS.registerItem("brimwood_hanging_sign",
            p -> new HangingSignItem(ModBlocks.BRIMWOOD_HANGING_SIGN.get(), ModBlocks.BRIMWOOD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> COBALT_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_LOG);
    public static final DeferredItem<BlockItem> COBALT_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_WOOD);
    public static final DeferredItem<BlockItem> COBALT_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_COBALT_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_COBALT_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_COBALT_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_COBALT_WOOD);
    /**
     * No COBALT_LEAVES item is registered; webbing is this family's extra block.
     */
    public static final DeferredItem<BlockItem> COBALT_WEBBING = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_WEBBING);
    public static final DeferredItem<BlockItem> COBALT_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_SAPLING);
    public static final DeferredItem<BlockItem> COBALT_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_STAIRS);
    public static final DeferredItem<BlockItem> COBALT_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_SLAB);
    public static final DeferredItem<BlockItem> COBALT_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_FENCE);
    public static final DeferredItem<BlockItem> COBALT_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_FENCE_GATE);
    public static final DeferredItem<BlockItem> COBALT_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_DOOR);
    public static final DeferredItem<BlockItem> COBALT_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_TRAPDOOR);
    public static final DeferredItem<BlockItem> COBALT_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_BUTTON);
    public static final DeferredItem<BlockItem> COBALT_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_PRESSURE_PLATE);

    public static final DeferredItem<Item> COBALT_SIGN = ITEMS.registerItem("cobalt_sign",
            p -> new SignItem(ModBlocks.COBALT_SIGN.get(), ModBlocks.COBALT_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> COBALT_HANGING_SIGN = ITEMS.registerItem("cobalt_hanging_sign",
            p -> new HangingSignItem(ModBlocks.COBALT_HANGING_SIGN.get(), ModBlocks.COBALT_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> CYPRESS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_LOG);
    public static final DeferredItem<BlockItem> CYPRESS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_WOOD);
    public static final DeferredItem<BlockItem> CYPRESS_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_CYPRESS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_CYPRESS_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_CYPRESS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_CYPRESS_WOOD);
    public static final DeferredItem<BlockItem> CYPRESS_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_LEAVES);
    public static final DeferredItem<BlockItem> CYPRESS_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_SAPLING);
    public static final DeferredItem<BlockItem> CYPRESS_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_STAIRS);
    public static final DeferredItem<BlockItem> CYPRESS_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_SLAB);
    public static final DeferredItem<BlockItem> CYPRESS_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_FENCE);
    public static final DeferredItem<BlockItem> CYPRESS_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_FENCE_GATE);
    public static final DeferredItem<BlockItem> CYPRESS_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_DOOR);
    public static final DeferredItem<BlockItem> CYPRESS_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_TRAPDOOR);
    public static final DeferredItem<BlockItem> CYPRESS_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_BUTTON);
    public static final DeferredItem<BlockItem> CYPRESS_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_PRESSURE_PLATE);

    public static final DeferredItem<Item> CYPRESS_SIGN = ITEMS.registerItem("cypress_sign",
            p -> new SignItem(ModBlocks.CYPRESS_SIGN.get(), ModBlocks.CYPRESS_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> CYPRESS_HANGING_SIGN = ITEMS.registerItem("cypress_hanging_sign",
            p -> new HangingSignItem(ModBlocks.CYPRESS_HANGING_SIGN.get(), ModBlocks.CYPRESS_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> DEAD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_LOG);
    public static final DeferredItem<BlockItem> DEAD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_WOOD);
    public static final DeferredItem<BlockItem> DEAD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_DEAD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DEAD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_DEAD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DEAD_WOOD);
    public static final DeferredItem<BlockItem> DEAD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_LEAVES);
    public static final DeferredItem<BlockItem> DEAD_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_SAPLING);
    public static final DeferredItem<BlockItem> DEAD_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_STAIRS);
    public static final DeferredItem<BlockItem> DEAD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_SLAB);
    public static final DeferredItem<BlockItem> DEAD_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_FENCE);
    public static final DeferredItem<BlockItem> DEAD_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_FENCE_GATE);
    public static final DeferredItem<BlockItem> DEAD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_DOOR);
    public static final DeferredItem<BlockItem> DEAD_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_TRAPDOOR);
    public static final DeferredItem<BlockItem> DEAD_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_BUTTON);
    public static final DeferredItem<BlockItem> DEAD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PRESSURE_PLATE);

    public static final DeferredItem<Item> DEAD_SIGN = ITEMS.registerItem("dead_sign",
            p -> new SignItem(ModBlocks.DEAD_SIGN.get(), ModBlocks.DEAD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> DEAD_HANGING_SIGN = ITEMS.registerItem("dead_hanging_sign",
            p -> new HangingSignItem(ModBlocks.DEAD_HANGING_SIGN.get(), ModBlocks.DEAD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> EUCALYPTUS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_LOG);
    public static final DeferredItem<BlockItem> EUCALYPTUS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_WOOD);
    public static final DeferredItem<BlockItem> EUCALYPTUS_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_EUCALYPTUS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_EUCALYPTUS_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_EUCALYPTUS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_EUCALYPTUS_WOOD);
    public static final DeferredItem<BlockItem> EUCALYPTUS_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_LEAVES);
    public static final DeferredItem<BlockItem> EUCALYPTUS_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_SAPLING);
    public static final DeferredItem<BlockItem> EUCALYPTUS_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_STAIRS);
    public static final DeferredItem<BlockItem> EUCALYPTUS_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_SLAB);
    public static final DeferredItem<BlockItem> EUCALYPTUS_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_FENCE);
    public static final DeferredItem<BlockItem> EUCALYPTUS_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_FENCE_GATE);



    // ── Eucalyptus ─────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> EUCALYPTUS_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_DOOR);
    public static final DeferredItem<BlockItem> EUCALYPTUS_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_TRAPDOOR);
    public static final DeferredItem<BlockItem> EUCALYPTUS_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_BUTTON);
    public static final DeferredItem<BlockItem> EUCALYPTUS_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_PRESSURE_PLATE);
    /**
     * These lambdas name their parameter props instead of p. The name is local to each lambda and
     * changes nothing.
     */
    public static final DeferredItem<Item> EUCALYPTUS_SIGN = ITEMS.registerItem("eucalyptus_sign",
            props -> new SignItem(ModBlocks.EUCALYPTUS_SIGN.get(), ModBlocks.EUCALYPTUS_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> EUCALYPTUS_HANGING_SIGN = ITEMS.registerItem("eucalyptus_hanging_sign",
            props -> new HangingSignItem(ModBlocks.EUCALYPTUS_HANGING_SIGN.get(), ModBlocks.EUCALYPTUS_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Joshua ─────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> JOSHUA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_LOG);
    public static final DeferredItem<BlockItem> JOSHUA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_WOOD);
    public static final DeferredItem<BlockItem> JOSHUA_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_JOSHUA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JOSHUA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_JOSHUA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JOSHUA_WOOD);
    /**
     * Joshua's leaves item is registered much further down, with the extended plant blocks.
     */
    public static final DeferredItem<BlockItem> JOSHUA_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_SAPLING);
    public static final DeferredItem<BlockItem> JOSHUA_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_STAIRS);
    public static final DeferredItem<BlockItem> JOSHUA_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_SLAB);
    public static final DeferredItem<BlockItem> JOSHUA_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_FENCE);
    public static final DeferredItem<BlockItem> JOSHUA_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_FENCE_GATE);
    public static final DeferredItem<BlockItem> JOSHUA_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_DOOR);
    public static final DeferredItem<BlockItem> JOSHUA_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_TRAPDOOR);
    public static final DeferredItem<BlockItem> JOSHUA_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_BUTTON);
    public static final DeferredItem<BlockItem> JOSHUA_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_PRESSURE_PLATE);
    public static final DeferredItem<Item> JOSHUA_SIGN = ITEMS.registerItem("joshua_sign",
            props -> new SignItem(ModBlocks.JOSHUA_SIGN.get(), ModBlocks.JOSHUA_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> JOSHUA_HANGING_SIGN = ITEMS.registerItem("joshua_hanging_sign",
            props -> new HangingSignItem(ModBlocks.JOSHUA_HANGING_SIGN.get(), ModBlocks.JOSHUA_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Kapok ──────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> KAPOK_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_LOG);
    public static final DeferredItem<BlockItem> KAPOK_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_WOOD);
    public static final DeferredItem<BlockItem> KAPOK_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_KAPOK_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_KAPOK_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_KAPOK_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_KAPOK_WOOD);
    public static final DeferredItem<BlockItem> KAPOK_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_LEAVES);
    public static final DeferredItem<BlockItem> KAPOK_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_SAPLING);
    public static final DeferredItem<BlockItem> KAPOK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_STAIRS);
    public static final DeferredItem<BlockItem> KAPOK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_SLAB);
    public static final DeferredItem<BlockItem> KAPOK_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_FENCE);
    public static final DeferredItem<BlockItem> KAPOK_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_FENCE_GATE);
    public static final DeferredItem<BlockItem> KAPOK_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_DOOR);
    public static final DeferredItem<BlockItem> KAPOK_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_TRAPDOOR);
    public static final DeferredItem<BlockItem> KAPOK_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_BUTTON);
    public static final DeferredItem<BlockItem> KAPOK_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_PRESSURE_PLATE);
    public static final DeferredItem<Item> KAPOK_SIGN = ITEMS.registerItem("kapok_sign",
            props -> new SignItem(ModBlocks.KAPOK_SIGN.get(), ModBlocks.KAPOK_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> KAPOK_HANGING_SIGN = ITEMS.registerItem("kapok_hanging_sign",
            props -> new HangingSignItem(ModBlocks.KAPOK_HANGING_SIGN.get(), ModBlocks.KAPOK_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Larch ──────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> LARCH_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_LOG);
    public static final DeferredItem<BlockItem> LARCH_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_WOOD);
    public static final DeferredItem<BlockItem> LARCH_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_LARCH_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LARCH_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_LARCH_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LARCH_WOOD);
    public static final DeferredItem<BlockItem> LARCH_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_LEAVES);
    public static final DeferredItem<BlockItem> LARCH_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_SAPLING);
    /**
     * Golden larch reuses larch's wood items and adds only leaves here; its sapling and shrub come
     * later.
     */
    public static final DeferredItem<BlockItem> GOLDEN_LARCH_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.GOLDEN_LARCH_LEAVES);
    public static final DeferredItem<BlockItem> LARCH_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_STAIRS);
    public static final DeferredItem<BlockItem> LARCH_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_SLAB);
    public static final DeferredItem<BlockItem> LARCH_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_FENCE);
    public static final DeferredItem<BlockItem> LARCH_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_FENCE_GATE);
    public static final DeferredItem<BlockItem> LARCH_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_DOOR);
    public static final DeferredItem<BlockItem> LARCH_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_TRAPDOOR);
    public static final DeferredItem<BlockItem> LARCH_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_BUTTON);
    public static final DeferredItem<BlockItem> LARCH_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_PRESSURE_PLATE);
    public static final DeferredItem<Item> LARCH_SIGN = ITEMS.registerItem("larch_sign",
            props -> new SignItem(ModBlocks.LARCH_SIGN.get(), ModBlocks.LARCH_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> LARCH_HANGING_SIGN = ITEMS.registerItem("larch_hanging_sign",
            props -> new HangingSignItem(ModBlocks.LARCH_HANGING_SIGN.get(), ModBlocks.LARCH_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Magnolia ───────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> MAGNOLIA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_LOG);
    public static final DeferredItem<BlockItem> MAGNOLIA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_WOOD);
    public static final DeferredItem<BlockItem> MAGNOLIA_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_MAGNOLIA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAGNOLIA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MAGNOLIA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAGNOLIA_WOOD);
    public static final DeferredItem<BlockItem> MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> MAGNOLIA_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_SAPLING);
    /**
     * Each magnolia colour reuses the magnolia wood items and gets its own leaves, sapling, shrub
     * and flowers block.
     */
    public static final DeferredItem<BlockItem> BLUE_MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> PINK_MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> WHITE_MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> MAGNOLIA_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_STAIRS);
    public static final DeferredItem<BlockItem> MAGNOLIA_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_SLAB);
    public static final DeferredItem<BlockItem> MAGNOLIA_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_FENCE);
    public static final DeferredItem<BlockItem> MAGNOLIA_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_FENCE_GATE);
    public static final DeferredItem<BlockItem> MAGNOLIA_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_DOOR);
    public static final DeferredItem<BlockItem> MAGNOLIA_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_TRAPDOOR);
    public static final DeferredItem<BlockItem> MAGNOLIA_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_BUTTON);
    public static final DeferredItem<BlockItem> MAGNOLIA_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_PRESSURE_PLATE);
    public static final DeferredItem<Item> MAGNOLIA_SIGN = ITEMS.registerItem("magnolia_sign",
            props -> new SignItem(ModBlocks.MAGNOLIA_SIGN.get(), ModBlocks.MAGNOLIA_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> MAGNOLIA_HANGING_SIGN = ITEMS.registerItem("magnolia_hanging_sign",
            props -> new HangingSignItem(ModBlocks.MAGNOLIA_HANGING_SIGN.get(), ModBlocks.MAGNOLIA_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Maple ──────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> MAPLE_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_LOG);
    public static final DeferredItem<BlockItem> MAPLE_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_WOOD);
    public static final DeferredItem<BlockItem> MAPLE_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_MAPLE_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAPLE_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MAPLE_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAPLE_WOOD);
    public static final DeferredItem<BlockItem> MAPLE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_LEAVES);
    public static final DeferredItem<BlockItem> MAPLE_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_SAPLING);
    /**
     * Red and orange maple each get their own leaves, shrub, sapling and leaf litter items.
     */
    public static final DeferredItem<BlockItem> RED_MAPLE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.RED_MAPLE_LEAVES);
    public static final DeferredItem<BlockItem> ORANGE_MAPLE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_MAPLE_LEAVES);
    public static final DeferredItem<BlockItem> MAPLE_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_STAIRS);
    public static final DeferredItem<BlockItem> MAPLE_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_SLAB);
    public static final DeferredItem<BlockItem> MAPLE_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_FENCE);
    public static final DeferredItem<BlockItem> MAPLE_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_FENCE_GATE);
    public static final DeferredItem<BlockItem> MAPLE_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_DOOR);
    public static final DeferredItem<BlockItem> MAPLE_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_TRAPDOOR);
    public static final DeferredItem<BlockItem> MAPLE_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_BUTTON);
    public static final DeferredItem<BlockItem> MAPLE_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_PRESSURE_PLATE);
    public static final DeferredItem<Item> MAPLE_SIGN = ITEMS.registerItem("maple_sign",
            props -> new SignItem(ModBlocks.MAPLE_SIGN.get(), ModBlocks.MAPLE_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> MAPLE_HANGING_SIGN = ITEMS.registerItem("maple_hanging_sign",
            props -> new HangingSignItem(ModBlocks.MAPLE_HANGING_SIGN.get(), ModBlocks.MAPLE_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Palm ───────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> PALM_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_LOG);
    public static final DeferredItem<BlockItem> PALM_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_WOOD);
    public static final DeferredItem<BlockItem> PALM_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_PALM_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PALM_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_PALM_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PALM_WOOD);
    public static final DeferredItem<BlockItem> PALM_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_LEAVES);
    public static final DeferredItem<BlockItem> PALM_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_SAPLING);
    public static final DeferredItem<BlockItem> PALM_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_STAIRS);
    public static final DeferredItem<BlockItem> PALM_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_SLAB);
    public static final DeferredItem<BlockItem> PALM_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_FENCE);
    public static final DeferredItem<BlockItem> PALM_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_FENCE_GATE);
    public static final DeferredItem<BlockItem> PALM_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_DOOR);


    public static final DeferredItem<BlockItem> PALM_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.PALM_TRAPDOOR);
    public static final DeferredItem<BlockItem> PALM_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_BUTTON);
    public static final DeferredItem<BlockItem> PALM_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.PALM_PRESSURE_PLATE);
    public static final DeferredItem<Item> PALM_SIGN = ITEMS.registerItem(
            "palm_sign",
            p -> new SignItem(ModBlocks.PALM_SIGN.get(), ModBlocks.PALM_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> PALM_HANGING_SIGN = ITEMS.registerItem(
            "palm_hanging_sign",
            p -> new HangingSignItem(ModBlocks.PALM_HANGING_SIGN.get(), ModBlocks.PALM_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * DEAD_PINE_LEAVES, DEAD_PINE_SHRUB and DEAD_PINE_SAPLING, registered later, are separate
     * block items with no wood set of their own.
     */
    public static final DeferredItem<BlockItem> PINE_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_LOG);
    public static final DeferredItem<BlockItem> PINE_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_WOOD);
    public static final DeferredItem<BlockItem> PINE_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_PINE_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_PINE_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_PINE_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_PINE_WOOD);
    public static final DeferredItem<BlockItem> PINE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_LEAVES);
    public static final DeferredItem<BlockItem> PINE_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_SAPLING);
    public static final DeferredItem<BlockItem> PINE_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_STAIRS);
    public static final DeferredItem<BlockItem> PINE_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_SLAB);
    public static final DeferredItem<BlockItem> PINE_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_FENCE);
    public static final DeferredItem<BlockItem> PINE_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.PINE_FENCE_GATE);
    public static final DeferredItem<BlockItem> PINE_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_DOOR);
    public static final DeferredItem<BlockItem> PINE_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_TRAPDOOR);
    public static final DeferredItem<BlockItem> PINE_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_BUTTON);
    public static final DeferredItem<BlockItem> PINE_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.PINE_PRESSURE_PLATE);
    public static final DeferredItem<Item> PINE_SIGN = ITEMS.registerItem(
            "pine_sign",
            p -> new SignItem(ModBlocks.PINE_SIGN.get(), ModBlocks.PINE_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> PINE_HANGING_SIGN = ITEMS.registerItem(
            "pine_hanging_sign",
            p -> new HangingSignItem(ModBlocks.PINE_HANGING_SIGN.get(), ModBlocks.PINE_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> REDWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_LOG);
    public static final DeferredItem<BlockItem> REDWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_WOOD);
    public static final DeferredItem<BlockItem> REDWOOD_PLANKS = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_REDWOOD_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_REDWOOD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_REDWOOD_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_REDWOOD_WOOD);
    public static final DeferredItem<BlockItem> REDWOOD_LEAVES = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_LEAVES);
    public static final DeferredItem<BlockItem> REDWOOD_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_SAPLING);
    public static final DeferredItem<BlockItem> REDWOOD_STAIRS = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_STAIRS);
    public static final DeferredItem<BlockItem> REDWOOD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_SLAB);
    public static final DeferredItem<BlockItem> REDWOOD_FENCE = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_FENCE);
    public static final DeferredItem<BlockItem> REDWOOD_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_FENCE_GATE);
    public static final DeferredItem<BlockItem> REDWOOD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_DOOR);
    public static final DeferredItem<BlockItem> REDWOOD_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_TRAPDOOR);
    public static final DeferredItem<BlockItem> REDWOOD_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_BUTTON);
    public static final DeferredItem<BlockItem> REDWOOD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_PRESSURE_PLATE);
    public static final DeferredItem<Item> REDWOOD_SIGN = ITEMS.registerItem(
            "redwood_sign",
            p -> new SignItem(ModBlocks.REDWOOD_SIGN.get(), ModBlocks.REDWOOD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> REDWOOD_HANGING_SIGN = ITEMS.registerItem(
            "redwood_hanging_sign",
            p -> new HangingSignItem(ModBlocks.REDWOOD_HANGING_SIGN.get(), ModBlocks.REDWOOD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Silver birch lists leaves but no sapling here; SILVER_BIRCH_SAPLING is registered with the
     * other saplings.
     */
    public static final DeferredItem<BlockItem> SILVER_BIRCH_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_LOG);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_WOOD);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_PLANKS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_SILVER_BIRCH_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SILVER_BIRCH_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_SILVER_BIRCH_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SILVER_BIRCH_WOOD);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_LEAVES = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_LEAVES);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_STAIRS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_STAIRS);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_SLAB = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_SLAB);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_FENCE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_FENCE);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_FENCE_GATE);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_DOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_DOOR);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_TRAPDOOR);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_BUTTON);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_PRESSURE_PLATE);
    public static final DeferredItem<Item> SILVER_BIRCH_SIGN = ITEMS.registerItem(
            "silver_birch_sign",
            p -> new SignItem(ModBlocks.SILVER_BIRCH_SIGN.get(), ModBlocks.SILVER_BIRCH_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> SILVER_BIRCH_HANGING_SIGN = ITEMS.registerItem(
            "silver_birch_hanging_sign",
            p -> new HangingSignItem(ModBlocks.SILVER_BIRCH_HANGING_SIGN.get(),
                    ModBlocks.SILVER_BIRCH_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Small oak has neither leaves nor sapling items in this class; APPLE_OAK_LEAVES and
     * APPLE_OAK_SAPLING are separate entries.
     */
    public static final DeferredItem<BlockItem> SMALL_OAK_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_LOG);
    public static final DeferredItem<BlockItem> SMALL_OAK_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_WOOD);
    public static final DeferredItem<BlockItem> SMALL_OAK_PLANKS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_SMALL_OAK_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SMALL_OAK_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_SMALL_OAK_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SMALL_OAK_WOOD);
    public static final DeferredItem<BlockItem> SMALL_OAK_STAIRS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_STAIRS);
    public static final DeferredItem<BlockItem> SMALL_OAK_SLAB = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_SLAB);
    public static final DeferredItem<BlockItem> SMALL_OAK_FENCE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_FENCE);
    public static final DeferredItem<BlockItem> SMALL_OAK_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_FENCE_GATE);
    public static final DeferredItem<BlockItem> SMALL_OAK_DOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_DOOR);
    public static final DeferredItem<BlockItem> SMALL_OAK_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_TRAPDOOR);
    public static final DeferredItem<BlockItem> SMALL_OAK_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_BUTTON);
    public static final DeferredItem<BlockItem> SMALL_OAK_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_PRESSURE_PLATE);
    public static final DeferredItem<Item> SMALL_OAK_SIGN = ITEMS.registerItem(
            "small_oak_sign",
            p -> new SignItem(ModBlocks.SMALL_OAK_SIGN.get(), ModBlocks.SMALL_OAK_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> SMALL_OAK_HANGING_SIGN = ITEMS.registerItem(
            "small_oak_hanging_sign",
            p -> new HangingSignItem(ModBlocks.SMALL_OAK_HANGING_SIGN.get(),
                    ModBlocks.SMALL_OAK_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> SOCOTRA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_LOG);
    public static final DeferredItem<BlockItem> SOCOTRA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_WOOD);
    public static final DeferredItem<BlockItem> SOCOTRA_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_SOCOTRA_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SOCOTRA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_SOCOTRA_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SOCOTRA_WOOD);
    public static final DeferredItem<BlockItem> SOCOTRA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_LEAVES);
    public static final DeferredItem<BlockItem> SOCOTRA_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_SAPLING);
    public static final DeferredItem<BlockItem> SOCOTRA_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_STAIRS);
    public static final DeferredItem<BlockItem> SOCOTRA_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_SLAB);
    public static final DeferredItem<BlockItem> SOCOTRA_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_FENCE);
    public static final DeferredItem<BlockItem> SOCOTRA_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_FENCE_GATE);
    public static final DeferredItem<BlockItem> SOCOTRA_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_DOOR);
    public static final DeferredItem<BlockItem> SOCOTRA_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_TRAPDOOR);
    public static final DeferredItem<BlockItem> SOCOTRA_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_BUTTON);
    public static final DeferredItem<BlockItem> SOCOTRA_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_PRESSURE_PLATE);
    public static final DeferredItem<Item> SOCOTRA_SIGN = ITEMS.registerItem(
            "socotra_sign",
            p -> new SignItem(ModBlocks.SOCOTRA_SIGN.get(), ModBlocks.SOCOTRA_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> SOCOTRA_HANGING_SIGN = ITEMS.registerItem(
            "socotra_hanging_sign",
            p -> new HangingSignItem(ModBlocks.SOCOTRA_HANGING_SIGN.get(), ModBlocks.SOCOTRA_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> WILLOW_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_LOG);
    public static final DeferredItem<BlockItem> WILLOW_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_WOOD);
    public static final DeferredItem<BlockItem> WILLOW_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_WILLOW_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_WILLOW_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_WILLOW_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_WILLOW_WOOD);
    public static final DeferredItem<BlockItem> WILLOW_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_LEAVES);
    public static final DeferredItem<BlockItem> WILLOW_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_SAPLING);
    public static final DeferredItem<BlockItem> WILLOW_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_STAIRS);
    public static final DeferredItem<BlockItem> WILLOW_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_SLAB);
    public static final DeferredItem<BlockItem> WILLOW_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_FENCE);
    public static final DeferredItem<BlockItem> WILLOW_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_FENCE_GATE);
    public static final DeferredItem<BlockItem> WILLOW_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_DOOR);
    public static final DeferredItem<BlockItem> WILLOW_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_TRAPDOOR);
    public static final DeferredItem<BlockItem> WILLOW_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_BUTTON);
    public static final DeferredItem<BlockItem> WILLOW_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_PRESSURE_PLATE);
    public static final DeferredItem<Item> WILLOW_SIGN = ITEMS.registerItem(
            "willow_sign",
            p -> new SignItem(ModBlocks.WILLOW_SIGN.get(), ModBlocks.WILLOW_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> WILLOW_HANGING_SIGN = ITEMS.registerItem(
            "willow_hanging_sign",
            p -> new HangingSignItem(ModBlocks.WILLOW_HANGING_SIGN.get(), ModBlocks.WILLOW_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));


    // Registers items in the mod's item registry: block items for wisteria,
    // flowers, grasses, shrubs and plants, plus signs, food items and a few
    // consumable plants.

    // =====================================================================
    //  BLOCK ITEMS  (one call per block)
    // =====================================================================

    // ===== Wisteria logs / planks =====
    public static final DeferredItem<BlockItem> WISTERIA_LOG          =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_LOG);
    public static final DeferredItem<BlockItem> WISTERIA_WOOD         =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_WOOD);
    public static final DeferredItem<BlockItem> WISTERIA_PLANKS       =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_WISTERIA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_WISTERIA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_WISTERIA_WOOD=
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_WISTERIA_WOOD);

    // ===== Wisteria foliage / sapling =====
    public static final DeferredItem<BlockItem> WISTERIA_LEAVES       =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_LEAVES);
    public static final DeferredItem<BlockItem> WISTERIA_SAPLING      =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_SAPLING);
    /**
     * Sky, lavender and salmon wisteria each get a matching sapling and shrub later; plain
     * wisteria uses WISTERIA_SAPLING above.
     */
    public static final DeferredItem<BlockItem> SKY_WISTERIA_LEAVES   =
            ITEMS.registerSimpleBlockItem(ModBlocks.SKY_WISTERIA_LEAVES);
    public static final DeferredItem<BlockItem> LAVENDER_WISTERIA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LAVENDER_WISTERIA_LEAVES);
    public static final DeferredItem<BlockItem> SALMON_WISTERIA_LEAVES=
            ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_WISTERIA_LEAVES);

    // ===== Wisteria family =====
    public static final DeferredItem<BlockItem> WISTERIA_STAIRS        =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_STAIRS);
    public static final DeferredItem<BlockItem> WISTERIA_SLAB          =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_SLAB);
    public static final DeferredItem<BlockItem> WISTERIA_FENCE         =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_FENCE);
    public static final DeferredItem<BlockItem> WISTERIA_FENCE_GATE    =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_FENCE_GATE);
    public static final DeferredItem<BlockItem> WISTERIA_DOOR          =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_DOOR);
    public static final DeferredItem<BlockItem> WISTERIA_TRAPDOOR     =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_TRAPDOOR);
    public static final DeferredItem<BlockItem> WISTERIA_BUTTON        =
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_BUTTON);
    public static final DeferredItem<BlockItem> WISTERIA_PRESSURE_PLATE=
            ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_PRESSURE_PLATE);

    // ===== Wisteria signs (standing + wall variants, stack to 16) =====
    public static final DeferredItem<Item> WISTERIA_SIGN =
            ITEMS.registerItem("wisteria_sign",
                    p -> new SignItem(
                            ModBlocks.WISTERIA_SIGN.get(),
                            ModBlocks.WISTERIA_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> WISTERIA_HANGING_SIGN =
            ITEMS.registerItem("wisteria_hanging_sign",
                    p -> new HangingSignItem(
                            ModBlocks.WISTERIA_HANGING_SIGN.get(),
                            ModBlocks.WISTERIA_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // ===== Leaf items =====
    public static final DeferredItem<BlockItem> DEAD_PINE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PINE_LEAVES);
    /**
     * Pairs with FLOWERING_SHRUB and FLOWERING_SAPLING further down.
     */
    public static final DeferredItem<BlockItem> FLOWERING_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.FLOWERING_LEAVES);

    // =====================================================================
    //  FOOD ITEMS
    // =====================================================================

    public static final DeferredItem<Item> SALMONBERRY =
            ITEMS.registerItem("salmonberry", props -> new Item(props.food(
                    new FoodProperties.Builder()
                            .nutrition(2)
                            .saturationModifier(0.1f)
                            .build())));

    /**
     * A BlockItem for the DUSKMELON block that is also food. It is built without
     * useBlockDescriptionPrefix, so its name comes from the duskmelon_slice key. The effect is
     * given no probability argument, so every bite applies Blindness for 240 ticks (12 seconds).
     * It gives 5 × 1.1 × 2 = 11 saturation.
     */
    public static final DeferredItem<Item> DUSKMELON_SLICE =
            ITEMS.registerItem("duskmelon_slice", props -> new BlockItem(ModBlocks.DUSKMELON.get(),
                    props.food(new FoodProperties.Builder()
                                    .nutrition(5)
                                    .saturationModifier(1.1f)
                                    .build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.BLINDNESS, 240)))
                                    .build())));

    /**
     * A plain food item, not a BlockItem like the raw mushroom, so it cannot be placed; it gives 6
     * × 0.6 × 2 = 7.2 saturation.
     */
    public static final DeferredItem<Item> COOKED_BOLUX_MUSHROOM =
            ITEMS.registerItem("cooked_bolux_mushroom", props -> new Item(props.food(
                    new FoodProperties.Builder()
                            .nutrition(6)
                            .saturationModifier(0.6f)
                            .build())));

    // =====================================================================
    //  FLORA BLOCK ITEMS
    // =====================================================================

    // Flowers / bushes
    public static final DeferredItem<BlockItem> ASTER            = ITEMS.registerSimpleBlockItem(ModBlocks.ASTER);
    public static final DeferredItem<BlockItem> BLEEDING_HEART   = ITEMS.registerSimpleBlockItem(ModBlocks.BLEEDING_HEART);
    public static final DeferredItem<BlockItem> BLUE_LUPINE      = ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_LUPINE);
    public static final DeferredItem<BlockItem> DAISY            = ITEMS.registerSimpleBlockItem(ModBlocks.DAISY);
    public static final DeferredItem<BlockItem> FELICIA_DAISY    = ITEMS.registerSimpleBlockItem(ModBlocks.FELICIA_DAISY);
    public static final DeferredItem<BlockItem> FIREWEED         = ITEMS.registerSimpleBlockItem(ModBlocks.FIREWEED);
    public static final DeferredItem<BlockItem> HIBISCUS         = ITEMS.registerSimpleBlockItem(ModBlocks.HIBISCUS);
    public static final DeferredItem<BlockItem> HYSSOP           = ITEMS.registerSimpleBlockItem(ModBlocks.HYSSOP);
    public static final DeferredItem<BlockItem> MALLOW           = ITEMS.registerSimpleBlockItem(ModBlocks.MALLOW);
    public static final DeferredItem<BlockItem> PINK_LUPINE      = ITEMS.registerSimpleBlockItem(ModBlocks.PINK_LUPINE);
    public static final DeferredItem<BlockItem> POPPY_BUSH       = ITEMS.registerSimpleBlockItem(ModBlocks.POPPY_BUSH);
    public static final DeferredItem<BlockItem> PURPLE_LUPINE    = ITEMS.registerSimpleBlockItem(ModBlocks.PURPLE_LUPINE);
    public static final DeferredItem<BlockItem> RED_LUPINE       = ITEMS.registerSimpleBlockItem(ModBlocks.RED_LUPINE);
    public static final DeferredItem<BlockItem> SALMON_POPPY     = ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_POPPY);
    public static final DeferredItem<BlockItem> SALMON_POPPY_BUSH= ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_POPPY_BUSH);
    public static final DeferredItem<BlockItem> TSUBAKI          = ITEMS.registerSimpleBlockItem(ModBlocks.TSUBAKI);
    public static final DeferredItem<BlockItem> WARATAH          = ITEMS.registerSimpleBlockItem(ModBlocks.WARATAH);
    public static final DeferredItem<BlockItem> WHITE_SNOWBELLE  = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_SNOWBELLE);
    public static final DeferredItem<BlockItem> WHITE_TRILLIUM   = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_TRILLIUM);
    public static final DeferredItem<BlockItem> WILTING_TRILLIUM = ITEMS.registerSimpleBlockItem(ModBlocks.WILTING_TRILLIUM);
    public static final DeferredItem<BlockItem> YELLOW_LUPINE    = ITEMS.registerSimpleBlockItem(ModBlocks.YELLOW_LUPINE);

    // Ground cover
    public static final DeferredItem<BlockItem> BLADED_GRASS     = ITEMS.registerSimpleBlockItem(ModBlocks.BLADED_GRASS);
    public static final DeferredItem<BlockItem> SANDY_GRASS      = ITEMS.registerSimpleBlockItem(ModBlocks.SANDY_GRASS);
    public static final DeferredItem<BlockItem> FROZEN_GRASS     = ITEMS.registerSimpleBlockItem(ModBlocks.FROZEN_GRASS);
    public static final DeferredItem<BlockItem> GRASS_SPROUTS    = ITEMS.registerSimpleBlockItem(ModBlocks.GRASS_SPROUTS);
    public static final DeferredItem<BlockItem> ASHEN_GRASS      = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_GRASS);

    // Pastoral / desert flora
    public static final DeferredItem<BlockItem> SMALL_DESERT_SHRUB=ITEMS.registerSimpleBlockItem(ModBlocks.SMALL_DESERT_SHRUB);
    public static final DeferredItem<BlockItem> STEPPE_GRASS      =ITEMS.registerSimpleBlockItem(ModBlocks.STEPPE_GRASS);
    public static final DeferredItem<BlockItem> DEAD_STEPPE_SHRUB =ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_STEPPE_SHRUB);
    public static final DeferredItem<BlockItem> SAGUARO_CACTUS_FLOWER =ITEMS.registerSimpleBlockItem(ModBlocks.SAGUARO_CACTUS_FLOWER);
    public static final DeferredItem<BlockItem> BARLEY            = ITEMS.registerSimpleBlockItem(ModBlocks.BARLEY);

    // Undergrowth
    public static final DeferredItem<BlockItem> BLADED_TALL_GRASS =ITEMS.registerSimpleBlockItem(ModBlocks.BLADED_TALL_GRASS);
    public static final DeferredItem<BlockItem> ELEPHANT_EAR      =ITEMS.registerSimpleBlockItem(ModBlocks.ELEPHANT_EAR);
    public static final DeferredItem<BlockItem> TASSEL            =ITEMS.registerSimpleBlockItem(ModBlocks.TASSEL);
    public static final DeferredItem<BlockItem> DAY_LILY          =ITEMS.registerSimpleBlockItem(ModBlocks.DAY_LILY);

    // Mushroom kingdom
    public static final DeferredItem<BlockItem> CORPSE_FLOWER     =ITEMS.registerSimpleBlockItem(ModBlocks.CORPSE_FLOWER);
    public static final DeferredItem<BlockItem> MYCOTOXIC_DAISY   =ITEMS.registerSimpleBlockItem(ModBlocks.MYCOTOXIC_DAISY);

    // Magical / glowing
    public static final DeferredItem<BlockItem> GLISTER_BULB      =ITEMS.registerSimpleBlockItem(ModBlocks.GLISTER_BULB);
    public static final DeferredItem<BlockItem> GLISTER_SPIRE     =ITEMS.registerSimpleBlockItem(ModBlocks.GLISTER_SPIRE);
    public static final DeferredItem<BlockItem> TALL_COBALT_EARLIGHT =ITEMS.registerSimpleBlockItem(ModBlocks.TALL_COBALT_EARLIGHT);

    public static final DeferredItem<BlockItem> WINDSWEPT_GRASS   =ITEMS.registerSimpleBlockItem(ModBlocks.WINDSWEPT_GRASS);

    // Meadow sage — edible block item; 50% chance of a brief Instant Health
    // effect when eaten.
    public static final DeferredItem<Item> MEADOW_SAGE =
            ITEMS.registerItem("meadow_sage", props -> new BlockItem(ModBlocks.MEADOW_SAGE.get(),
                    props.useBlockDescriptionPrefix().food(new FoodProperties.Builder()
                                    .nutrition(2)
                                    .saturationModifier(0.15f)
                                    .build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.INSTANT_HEALTH, 20), 0.5f))
                                    .build())));

    // Bioshrooms
    public static final DeferredItem<BlockItem> BLUE_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_BIOSHROOM);
    /**
     * MEADOW_SAGE, above, gives 2 × 0.15 × 2 = 0.6 saturation. These small bioshroom plants are
     * separate from the *_BIOSHROOM_BLOCK, GLOWING_* and *_BIOSHROOM_STEM items further down.
     */
    public static final DeferredItem<BlockItem> PINK_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.PINK_BIOSHROOM);
    public static final DeferredItem<BlockItem> GREEN_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.GREEN_BIOSHROOM);
    public static final DeferredItem<BlockItem> YELLOW_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.YELLOW_BIOSHROOM);
    // Tall Bioshroom variants
    public static final DeferredItem<BlockItem> TALL_BLUE_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_BLUE_BIOSHROOM);
    public static final DeferredItem<BlockItem> TALL_PINK_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_PINK_BIOSHROOM);
    public static final DeferredItem<BlockItem> TALL_GREEN_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_GREEN_BIOSHROOM);
    public static final DeferredItem<BlockItem> TALL_YELLOW_BIOSHROOM =
            ITEMS.registerSimpleBlockItem(ModBlocks.TALL_YELLOW_BIOSHROOM);

    // =====================================================================
    //  SHRUB BLOCK ITEMS
    // =====================================================================

    public static final DeferredItem<BlockItem> ACACIA_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.ACACIA_SHRUB);
    /**
     * One shrub per tree, including vanilla trees such as acacia, birch, dark oak, jungle, oak and
     * spruce, which have no wood family in this class.
     */
    public static final DeferredItem<BlockItem> ASHEN_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_SHRUB);
    public static final DeferredItem<BlockItem> BAOBAB_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_SHRUB);
    public static final DeferredItem<BlockItem> BIRCH_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.BIRCH_SHRUB);
    public static final DeferredItem<BlockItem> BLACKWOOD_SHRUB       = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_SHRUB);
    public static final DeferredItem<BlockItem> BLUE_MAGNOLIA_SHRUB  = ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> BRIMWOOD_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_SHRUB);
    public static final DeferredItem<BlockItem> CYPRESS_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_SHRUB);
    public static final DeferredItem<BlockItem> DARK_OAK_SHRUB       = ITEMS.registerSimpleBlockItem(ModBlocks.DARK_OAK_SHRUB);
    public static final DeferredItem<BlockItem> DEAD_PINE_SHRUB      = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PINE_SHRUB);
    public static final DeferredItem<BlockItem> EUCALYPTUS_SHRUB     = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_SHRUB);
    public static final DeferredItem<BlockItem> FLOWERING_SHRUB      = ITEMS.registerSimpleBlockItem(ModBlocks.FLOWERING_SHRUB);
    public static final DeferredItem<BlockItem> GOLDEN_LARCH_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.GOLDEN_LARCH_SHRUB);
    public static final DeferredItem<BlockItem> JOSHUA_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_SHRUB);
    public static final DeferredItem<BlockItem> JUNGLE_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.JUNGLE_SHRUB);
    public static final DeferredItem<BlockItem> KAPOK_SHRUB           = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_SHRUB);
    public static final DeferredItem<BlockItem> LARCH_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_SHRUB);
    public static final DeferredItem<BlockItem> LAVENDER_WISTERIA_SHRUB = ITEMS.registerSimpleBlockItem(ModBlocks.LAVENDER_WISTERIA_SHRUB);
    public static final DeferredItem<BlockItem> MAGNOLIA_SHRUB       = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> MAPLE_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_SHRUB);
    public static final DeferredItem<BlockItem> OAK_SHRUB            = ITEMS.registerSimpleBlockItem(ModBlocks.OAK_SHRUB);
    public static final DeferredItem<BlockItem> ORANGE_MAPLE_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_MAPLE_SHRUB);
    public static final DeferredItem<BlockItem> PALM_SHRUB           = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_SHRUB);
    public static final DeferredItem<BlockItem> PINE_SHRUB           = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_SHRUB);
    public static final DeferredItem<BlockItem> PINK_MAGNOLIA_SHRUB  = ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> RED_MAPLE_SHRUB      = ITEMS.registerSimpleBlockItem(ModBlocks.RED_MAPLE_SHRUB);
    public static final DeferredItem<BlockItem> REDWOOD_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_SHRUB);
    public static final DeferredItem<BlockItem> SALMON_WISTERIA_SHRUB= ITEMS.registerSimpleBlockItem(ModBlocks.SALMON_WISTERIA_SHRUB);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.SILVER_BIRCH_SHRUB);
    public static final DeferredItem<BlockItem> SKY_WISTERIA_SHRUB   = ITEMS.registerSimpleBlockItem(ModBlocks.SKY_WISTERIA_SHRUB);
    public static final DeferredItem<BlockItem> SOCOTRA_SHRUB        = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_SHRUB);
    public static final DeferredItem<BlockItem> SPRUCE_SHRUB          = ITEMS.registerSimpleBlockItem(ModBlocks.SPRUCE_SHRUB);
    public static final DeferredItem<BlockItem> WHITE_MAGNOLIA_SHRUB = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_MAGNOLIA_SHRUB);
    public static final DeferredItem<BlockItem> WILLOW_SHRUB         = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_SHRUB);
    /**
     * Listed with the shrubs although it is a vines block; like them, it is a plain block item.
     */
    public static final DeferredItem<BlockItem> WISTERIA_VINES        = ITEMS.registerSimpleBlockItem(ModBlocks.WISTERIA_VINES);

    // =====================================================================
    //  HANGING EARLIGHT — edible block item.
    //  Consumable: 10% chance of Glowing for 10s via the
    //  ApplyStatusEffectsConsumeEffect component.
    // =====================================================================
    public static final DeferredItem<Item> HANGING_EARLIGHT =
            ITEMS.registerItem("hanging_earlight", props -> new BlockItem(ModBlocks.HANGING_EARLIGHT.get(),
                    props.useBlockDescriptionPrefix().food(new FoodProperties.Builder()
                                    .nutrition(6)
                                    .saturationModifier(0.4f)
                                    .build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.GLOWING, 200), 0.1f))
                                    .build())));
    /**
     * HANGING_EARLIGHT, just above, eats as 6 nutrition at modifier 0.4, giving 4.8 saturation.
     * Its 0.1 probability applies Glowing on about one bite in ten.
     */
    public static final DeferredItem<BlockItem> DROPLEAF = ITEMS.registerSimpleBlockItem(ModBlocks.DROPLEAF);

    /*
     * Centralized item registry for exfilcraft.
     */

    // =========================================================================
    // Block Items
    // =========================================================================
    public static final DeferredItem<BlockItem> SPANISH_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.SPANISH_MOSS);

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
     * PlaceOnWaterBlockItem places the block on the targeted water surface, as vanilla lily pads
     * do, instead of against a solid face.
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

    /**
     * Collects the saplings for the variant trees, plus ASHEN and DEAD_PINE, whose groups above
     * list none.
     */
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
    public static final DeferredItem<BlockItem> DEEPSLATE_VIRIDESCENT_NYLIUM =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_VIRIDESCENT_NYLIUM);
    public static final DeferredItem<BlockItem> PRISMOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PRISMOSS);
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
     * Same water-placing setup as FLOWERING_LILY_PAD, with the name taken from the block's
     * translation key.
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
     * BoatItem takes the boat entity type, read from ModEntities when the factory runs, and stacks
     * to one. The chest boat differs only in its entity type.
     */
    public static final DeferredItem<BoatItem> DRAGON_TREE_CHEST_BOAT =
            ITEMS.registerItem("dragon_tree_chest_boat",
                    props -> new BoatItem(ModEntities.DRAGON_TREE_CHEST_BOAT.get(), props.stacksTo(1)));


    /*
     * All of Exfilcraft's items, including one projectile registration per
     * {@link AmmoCatalog} variant plus the standalone projectiles and boats.
     */

    // ----- Boats & chest boats: one item per boat entity type (see ModEntities). -----
    public static final DeferredItem<BoatItem> HELIX_TREE_BOAT =
            ITEMS.registerItem("helix_tree_boat", props -> new BoatItem(
                    ModEntities.HELIX_TREE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> HELIX_TREE_CHEST_BOAT =
            ITEMS.registerItem("helix_tree_chest_boat", props -> new BoatItem(
                    ModEntities.HELIX_TREE_CHEST_BOAT.get(), props.stacksTo(1)));

    /**
     * Wood families get a boat and chest-boat pair here, in a different order from the families
     * above.
     */
    public static final DeferredItem<BoatItem> LACUGROVE_BOAT =
            ITEMS.registerItem("lacugrove_boat", props -> new BoatItem(
                    ModEntities.LACUGROVE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LACUGROVE_CHEST_BOAT =
            ITEMS.registerItem("lacugrove_chest_boat", props -> new BoatItem(
                    ModEntities.LACUGROVE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PYTHADENDRON_BOAT =
            ITEMS.registerItem("pythadendron_boat", props -> new BoatItem(
                    ModEntities.PYTHADENDRON_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PYTHADENDRON_CHEST_BOAT =
            ITEMS.registerItem("pythadendron_chest_boat", props -> new BoatItem(
                    ModEntities.PYTHADENDRON_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LUCERNIA_BOAT =
            ITEMS.registerItem("lucernia_boat", props -> new BoatItem(
                    ModEntities.LUCERNIA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LUCERNIA_CHEST_BOAT =
            ITEMS.registerItem("lucernia_chest_boat", props -> new BoatItem(
                    ModEntities.LUCERNIA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> TENANEA_BOAT =
            ITEMS.registerItem("tenanea_boat", props -> new BoatItem(
                    ModEntities.TENANEA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> TENANEA_CHEST_BOAT =
            ITEMS.registerItem("tenanea_chest_boat", props -> new BoatItem(
                    ModEntities.TENANEA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> UMBRELLA_TREE_BOAT =
            ITEMS.registerItem("umbrella_tree_boat", props -> new BoatItem(
                    ModEntities.UMBRELLA_TREE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> UMBRELLA_TREE_CHEST_BOAT =
            ITEMS.registerItem("umbrella_tree_chest_boat", props -> new BoatItem(
                    ModEntities.UMBRELLA_TREE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MOSSY_GLOWSHROOM_BOAT =
            ITEMS.registerItem("mossy_glowshroom_boat", props -> new BoatItem(
                    ModEntities.MOSSY_GLOWSHROOM_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MOSSY_GLOWSHROOM_CHEST_BOAT =
            ITEMS.registerItem("mossy_glowshroom_chest_boat", props -> new BoatItem(
                    ModEntities.MOSSY_GLOWSHROOM_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JELLYSHROOM_BOAT =
            ITEMS.registerItem("jellyshroom_boat", props -> new BoatItem(
                    ModEntities.JELLYSHROOM_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JELLYSHROOM_CHEST_BOAT =
            ITEMS.registerItem("jellyshroom_chest_boat", props -> new BoatItem(
                    ModEntities.JELLYSHROOM_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> END_LOTUS_BOAT =
            ITEMS.registerItem("end_lotus_boat", props -> new BoatItem(
                    ModEntities.END_LOTUS_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> END_LOTUS_CHEST_BOAT =
            ITEMS.registerItem("end_lotus_chest_boat", props -> new BoatItem(
                    ModEntities.END_LOTUS_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BLACKWOOD_BOAT =
            ITEMS.registerItem("blackwood_boat", props -> new BoatItem(
                    ModEntities.BLACKWOOD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BLACKWOOD_CHEST_BOAT =
            ITEMS.registerItem("blackwood_chest_boat", props -> new BoatItem(
                    ModEntities.BLACKWOOD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BRIMWOOD_BOAT =
            ITEMS.registerItem("brimwood_boat", props -> new BoatItem(
                    ModEntities.BRIMWOOD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BRIMWOOD_CHEST_BOAT =
            ITEMS.registerItem("brimwood_chest_boat", props -> new BoatItem(
                    ModEntities.BRIMWOOD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> COBALT_BOAT =
            ITEMS.registerItem("cobalt_boat", props -> new BoatItem(
                    ModEntities.COBALT_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> COBALT_CHEST_BOAT =
            ITEMS.registerItem("cobalt_chest_boat", props -> new BoatItem(
                    ModEntities.COBALT_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JOSHUA_BOAT =
            ITEMS.registerItem("joshua_boat", props -> new BoatItem(
                    ModEntities.JOSHUA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JOSHUA_CHEST_BOAT =
            ITEMS.registerItem("joshua_chest_boat", props -> new BoatItem(
                    ModEntities.JOSHUA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAGNOLIA_BOAT =
            ITEMS.registerItem("magnolia_boat", props -> new BoatItem(
                    ModEntities.MAGNOLIA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAGNOLIA_CHEST_BOAT =
            ITEMS.registerItem("magnolia_chest_boat", props -> new BoatItem(
                    ModEntities.MAGNOLIA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAPLE_BOAT =
            ITEMS.registerItem("maple_boat", props -> new BoatItem(
                    ModEntities.MAPLE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAPLE_CHEST_BOAT =
            ITEMS.registerItem("maple_chest_boat", props -> new BoatItem(
                    ModEntities.MAPLE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PALM_BOAT =
            ITEMS.registerItem("palm_boat", props -> new BoatItem(
                    ModEntities.PALM_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PALM_CHEST_BOAT =
            ITEMS.registerItem("palm_chest_boat", props -> new BoatItem(
                    ModEntities.PALM_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PINE_BOAT =
            ITEMS.registerItem("pine_boat", props -> new BoatItem(
                    ModEntities.PINE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PINE_CHEST_BOAT =
            ITEMS.registerItem("pine_chest_boat", props -> new BoatItem(
                    ModEntities.PINE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> REDWOOD_BOAT =
            ITEMS.registerItem("redwood_boat", props -> new BoatItem(
                    ModEntities.REDWOOD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> REDWOOD_CHEST_BOAT =
            ITEMS.registerItem("redwood_chest_boat", props -> new BoatItem(
                    ModEntities.REDWOOD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WILLOW_BOAT =
            ITEMS.registerItem("willow_boat", props -> new BoatItem(
                    ModEntities.WILLOW_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WILLOW_CHEST_BOAT =
            ITEMS.registerItem("willow_chest_boat", props -> new BoatItem(
                    ModEntities.WILLOW_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WISTERIA_BOAT =
            ITEMS.registerItem("wisteria_boat", props -> new BoatItem(
                    ModEntities.WISTERIA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WISTERIA_CHEST_BOAT =
            ITEMS.registerItem("wisteria_chest_boat", props -> new BoatItem(
                    ModEntities.WISTERIA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LARCH_BOAT =
            ITEMS.registerItem("larch_boat", props -> new BoatItem(
                    ModEntities.LARCH_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LARCH_CHEST_BOAT =
            ITEMS.registerItem("larch_chest_boat", props -> new BoatItem(
                    ModEntities.LARCH_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> DEAD_BOAT =
            ITEMS.registerItem("dead_boat", props -> new BoatItem(
                    ModEntities.DEAD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> DEAD_CHEST_BOAT =
            ITEMS.registerItem("dead_chest_boat", props -> new BoatItem(
                    ModEntities.DEAD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> EUCALYPTUS_BOAT =
            ITEMS.registerItem("eucalyptus_boat", props -> new BoatItem(
                    ModEntities.EUCALYPTUS_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> EUCALYPTUS_CHEST_BOAT =
            ITEMS.registerItem("eucalyptus_chest_boat", props -> new BoatItem(
                    ModEntities.EUCALYPTUS_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> ASHEN_BOAT =
            ITEMS.registerItem("ashen_boat", props -> new BoatItem(
                    ModEntities.ASHEN_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> ASHEN_CHEST_BOAT =
            ITEMS.registerItem("ashen_chest_boat", props -> new BoatItem(
                    ModEntities.ASHEN_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SILVER_BIRCH_BOAT =
            ITEMS.registerItem("silver_birch_boat", props -> new BoatItem(
                    ModEntities.SILVER_BIRCH_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SILVER_BIRCH_CHEST_BOAT =
            ITEMS.registerItem("silver_birch_chest_boat", props -> new BoatItem(
                    ModEntities.SILVER_BIRCH_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SMALL_OAK_BOAT =
            ITEMS.registerItem("small_oak_boat", props -> new BoatItem(
                    ModEntities.SMALL_OAK_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SMALL_OAK_CHEST_BOAT =
            ITEMS.registerItem("small_oak_chest_boat", props -> new BoatItem(
                    ModEntities.SMALL_OAK_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BAOBAB_BOAT =
            ITEMS.registerItem("baobab_boat", props -> new BoatItem(
                    ModEntities.BAOBAB_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BAOBAB_CHEST_BOAT =
            ITEMS.registerItem("baobab_chest_boat", props -> new BoatItem(
                    ModEntities.BAOBAB_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CYPRESS_BOAT =
            ITEMS.registerItem("cypress_boat", props -> new BoatItem(
                    ModEntities.CYPRESS_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CYPRESS_CHEST_BOAT =
            ITEMS.registerItem("cypress_chest_boat", props -> new BoatItem(
                    ModEntities.CYPRESS_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> KAPOK_BOAT =
            ITEMS.registerItem("kapok_boat", props -> new BoatItem(
                    ModEntities.KAPOK_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> KAPOK_CHEST_BOAT =
            ITEMS.registerItem("kapok_chest_boat", props -> new BoatItem(
                    ModEntities.KAPOK_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SOCOTRA_BOAT =
            ITEMS.registerItem("socotra_boat", props -> new BoatItem(
                    ModEntities.SOCOTRA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SOCOTRA_CHEST_BOAT =
            ITEMS.registerItem("socotra_chest_boat", props -> new BoatItem(
                    ModEntities.SOCOTRA_CHEST_BOAT.get(), props.stacksTo(1)));

    /**
     * Crimson and warped are vanilla wood types with no wood items in this class. Only their boat
     * pairs are registered here, bound to ModEntities boat types.
     */
    public static final DeferredItem<BoatItem> CRIMSON_BOAT =
            ITEMS.registerItem("crimson_boat", props -> new BoatItem(
                    ModEntities.CRIMSON_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CRIMSON_CHEST_BOAT =
            ITEMS.registerItem("crimson_chest_boat", props -> new BoatItem(
                    ModEntities.CRIMSON_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WARPED_BOAT =
            ITEMS.registerItem("warped_boat", props -> new BoatItem(
                    ModEntities.WARPED_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WARPED_CHEST_BOAT =
            ITEMS.registerItem("warped_chest_boat", props -> new BoatItem(
                    ModEntities.WARPED_CHEST_BOAT.get(), props.stacksTo(1)));

    /** Every generated ammo item, keyed by its variant. */
    public static final Map<AmmoVariant, DeferredItem<AmmoItem>> AMMO = registerAmmo();

    /**
     * Registers one AmmoItem per AmmoCatalog.GENERATED variant, named variant.id() and given
     * ammoProperties. Insertion follows catalog order, and lookups depend on AmmoVariant's equals
     * and hashCode.
     */
    private static Map<AmmoVariant, DeferredItem<AmmoItem>> registerAmmo() {
        Map<AmmoVariant, DeferredItem<AmmoItem>> map = new LinkedHashMap<>();
        for (AmmoVariant variant : AmmoCatalog.GENERATED) {
            // The lambda captures variant, so ammoProperties and its NO_TRADE.get() call run only
            // when the factory does.
            map.put(variant, ITEMS.registerItem(variant.id(),
                    props -> new AmmoItem(ammoProperties(props, variant), variant)));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Layers components by two independent traits. Tipped adds empty potion contents and a 0.125
     * duration scale. REINFORCED adds NO_TRADE and the glint, plus a gold literal name only when
     * untipped. Traced: untipped reinforced ammo gets NO_TRADE, the glint and a gold displayName;
     * a tipped bolt gets only the potion pair; an untipped plain arrow gets nothing.
     */
    private static Item.Properties ammoProperties(Item.Properties props, AmmoVariant variant) {
        // The empty contents leave a fresh stack without any effect, and the 0.125 scale turns an
        // 1800-tick effect into 225 ticks.
        if (variant.tipped()) {
            props = props.component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
                    .component(DataComponents.POTION_DURATION_SCALE, 0.125f);
        }
        // component() returns the same builder, so reassigning props keeps the same object.
        if (variant.form() == AmmoVariant.Form.REINFORCED) {
            props = props.component(ModDataComponents.NO_TRADE.get(), true)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            if (!variant.tipped()) {
                // Untipped reinforced ammo gets a gold display name.
                props = props.component(DataComponents.ITEM_NAME,
                        Component.literal(variant.displayName())
                                .withStyle(ChatFormatting.GOLD));
            }
        }
        return props;
    }

    /** Looks up the registered item for {@code variant}, or the matching standalone item for variants the catalog doesn't generate. */
    public static Item ammo(AmmoVariant variant) {
        // Generated variants are checked first; only variants missing from AMMO fall through to
        // the fixed items.
        DeferredItem<AmmoItem> registered = AMMO.get(variant);
        if (registered != null) {
            return registered.get();
        }
        // An exhaustive switch over Form with no default, so a new Form constant needs a case
        // here; Flight is ignored. Traced: an echo arrow gives ECHO_ARROW whether tipped or not, a
        // tipped non-echo arrow gives Items.TIPPED_ARROW, a tipped reinforced variant gives
        // REINFORCED_TIPPED_ARROW, and an untipped bolt gives BOLT.
        return switch (variant.form()) {
            // Material matters only for arrows; the reinforced and bolt fallbacks ignore it.
            case ARROW -> variant.material() == AmmoVariant.Material.ECHO
                    ? ECHO_ARROW.get()
                    : (variant.tipped() ? Items.TIPPED_ARROW : Items.ARROW);
            case REINFORCED -> variant.tipped() ? REINFORCED_TIPPED_ARROW.get() : REINFORCED_ARROWS.get();
            case BOLT -> variant.tipped() ? TIPPED_BOLT.get() : BOLT.get();
        };
    }

    /** Convenience overload of {@link #ammo(AmmoVariant)} for callers with loose form/material/flight/tipped values. */
    public static Item ammo(AmmoVariant.Form form, AmmoVariant.Material material,
                            AmmoVariant.Flight flight, boolean tipped) {
        // Builds a fresh AmmoVariant, so matching a generated entry requires AmmoVariant to
        // compare by value.
        return ammo(new AmmoVariant(form, material, flight, tipped));
    }
}
