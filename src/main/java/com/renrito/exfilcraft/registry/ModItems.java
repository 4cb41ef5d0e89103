package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.item.AirDropFireworkItem;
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

// Registers the mod's block items, keys, quest tokens, maps, mini mobs and spawn eggs
// with the item registry.
public final class ModItems {

    /**
     * This must stay the first static field. Java runs static initializers in textual order, and
     * every field below calls into ITEMS while the class loads, so moving this lower would leave
     * it null at those calls. Each register call only queues an entry; the items are built when
     * this register fires on the mod event bus. Names must be unique within it, and a repeated
     * name throws during class load.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    // ── Rarity palette ───────────────────────────────────────────────────────
    // EPIC is used as the "premium" rarity for collectible content.

    public static final net.minecraft.world.item.Rarity PREMIUM =
            net.minecraft.world.item.Rarity.EPIC;
    private static final ChatFormatting PREMIUM_COLOUR = ChatFormatting.LIGHT_PURPLE;

    // ── Block items ──────────────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> CHARGED_TNT =
            ITEMS.registerSimpleBlockItem(ModBlocks.CHARGED_TNT);
    /**
     * Simple block items take their registry name from the block holder they wrap, so each one
     * shares its block's id. Renaming a block in ModBlocks renames its item too.
     */
    public static final DeferredItem<BlockItem> EXTRACTION_PORTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.EXTRACTION_PORTAL);
    public static final DeferredItem<BlockItem> EXTRACTION_ACTIVATOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.EXTRACTION_ACTIVATOR);
    public static final DeferredItem<BlockItem> RUNIC_PORTAL_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUNIC_PORTAL_STONE);
    public static final DeferredItem<BlockItem> TUNNEL_PORTAL =
            ITEMS.registerSimpleBlockItem(ModBlocks.TUNNEL_PORTAL);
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
    public static final DeferredItem<BlockItem> END_LOTUS_SEED =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_SEED);

    // ── Air Drop crate blocks ──────────────────────────────────────────────
    public static final DeferredItem<BlockItem> AIR_DROP_CRATE_1 =
            ITEMS.registerSimpleBlockItem(ModBlocks.AIR_DROP_CRATE_1);
    public static final DeferredItem<BlockItem> AIR_DROP_CRATE_2 =
            ITEMS.registerSimpleBlockItem(ModBlocks.AIR_DROP_CRATE_2);
    public static final DeferredItem<BlockItem> AIR_DROP_CRATE_3 =
            ITEMS.registerSimpleBlockItem(ModBlocks.AIR_DROP_CRATE_3);

    // ── Rusty set ──────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> RUSTY_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTY_DOOR);
    public static final DeferredItem<BlockItem> RUSTY_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUSTY_TRAPDOOR);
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
     * This uses the same item class as BACKPACK; only the bound block differs. ModBlocks.*.get()
     * sits inside the factory, so it runs when the item is constructed during registration, not
     * while this class loads. useBlockDescriptionPrefix makes the item use the block's translation
     * key.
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
    public static final DeferredItem<Item> END_KEY = ITEMS.registerSimpleItem(
            "end_key");

    public static final DeferredItem<Item> DEEP_DARK_KEY = ITEMS.registerSimpleItem(
            "deep_dark_key");
    public static final DeferredItem<Item> TUNNEL_KEY = ITEMS.registerSimpleItem(
            "tunnel_key");

    // ── Crate keys — one per tier (see crateKeyForTier) ──────────────────
    public static final DeferredItem<Item> TIER_1_KEY = ITEMS.registerSimpleItem("tier_1_key");
    public static final DeferredItem<Item> TIER_2_KEY = ITEMS.registerSimpleItem("tier_2_key");
    public static final DeferredItem<Item> TIER_3_KEY = ITEMS.registerSimpleItem("tier_3_key");
    public static final DeferredItem<Item> RUSTY_KEY = ITEMS.registerSimpleItem("rusty_key");

    /** Map a crate tier (1/2/3) to its key item. Returns null for any
     *  other tier. */
    public static net.minecraft.world.item.Item crateKeyForTier(int tier) {
        // Tiers are one-based here: only 1, 2 and 3 map to a key. Zero, negatives and anything
        // above 3 return null, so callers must check the result. The air drop fireworks below take
        // a zero-based tier, so a firework tier needs +1 before it is passed here. The get() calls
        // only work once the item registry has been populated.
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

    public static final DeferredItem<Item> ZOMBIE_NAUTILUS_SHELL =
            ITEMS.registerItem("zombie_nautilus_shell", ModItems::questToken);
    public static final DeferredItem<Item> PATROL_ORDERS =
            ITEMS.registerItem("patrol_orders", ModItems::questToken);
    public static final DeferredItem<Item> SUPPLY_MANIFEST =
            ITEMS.registerItem("supply_manifest", ModItems::questToken);

    // ── Air Drop fireworks — one per crate tier (0, 1, 2) ────────────────
    public static final DeferredItem<com.renrito.exfilcraft.item.AirDropFireworkItem> AIR_DROP_FIREWORK_1 =
            ITEMS.registerItem("air_drop_firework_1",
                    p -> new com.renrito.exfilcraft.item.AirDropFireworkItem(p, 0));
    /**
     * The registry name is one-based but the constructor tier is zero-based. For example,
     * air_drop_firework_2 passes 1 and air_drop_firework_3 passes 2.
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
    public static final DeferredItem<Item> RAID_COMPASS = ITEMS.registerSimpleItem(
            "raid_compass");

    /** Wanted Contract — stacks to 1. */
    public static final DeferredItem<WantedContractItem> WANTED_CONTRACT =
            ITEMS.registerItem("wanted_contract",
                    p -> new WantedContractItem(p.stacksTo(1)));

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
     * Each reveal map item is fixed to one Kind at construction. The registry name, not the Kind,
     * identifies the item.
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
    /**
     * The item id is singular (nether_landmark_map) while the Kind is NETHER_LANDMARKS. Renaming
     * either does not rename the other.
     */
    public static final DeferredItem<RaidRevealMapItem> NETHER_LANDMARK_MAP =
            ITEMS.registerItem("nether_landmark_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.NETHER_LANDMARKS));
    public static final DeferredItem<RaidRevealMapItem> MASTER_REVEAL_MAP =
            ITEMS.registerItem("master_reveal_map",
                    p -> new RaidRevealMapItem(p, RaidRevealMapItem.Kind.MASTER));

    public static final DeferredItem<EnragedGolemEggItem> ENRAGED_GOLEM_EGG =
            ITEMS.registerItem("enraged_golem_egg", EnragedGolemEggItem::new);

    // ── Minis — each stacks to 1 with PREMIUM rarity ─────────────────────

    public static final DeferredItem<MiniEnderDragonItem> MINI_ENDER_DRAGON =
            ITEMS.registerItem("mini_ender_dragon",
                    p -> new MiniEnderDragonItem(p.stacksTo(1).rarity(PREMIUM)));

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

    public static final DeferredItem<MiniMimicItem> MINI_MIMIC =
            ITEMS.registerItem("mini_mimic",
                    p -> new MiniMimicItem(p.stacksTo(1).rarity(PREMIUM)));

    /** Mini-mob items keyed by MiniCatalog id, built from
     *  {@link MiniCatalog#ALL} in catalog order. Read-only. */
    public static final Map<String, DeferredItem<MiniMobItem>> MINI_MOBS = registerMinis();

    /**
     * This runs when MINI_MOBS is initialized, after ITEMS and the named minis above, so those are
     * queued first. Each catalog id becomes a registry name as is. It must be a valid lowercase
     * resource path and must not match any other name in this register, such as mini_wither. An
     * empty MiniCatalog.ALL gives an empty map, and then miniItem throws for every id.
     */
    private static Map<String, DeferredItem<MiniMobItem>> registerMinis() {
        // LinkedHashMap keeps MiniCatalog.ALL's iteration order, so MINI_MOBS iterates in catalog
        // order.
        Map<String, DeferredItem<MiniMobItem>> m = new LinkedHashMap<>();
        // The loop variable e is a fresh binding on each pass, so each factory captures its own
        // catalog entry rather than the last one.
        for (MiniCatalog.Entry e : MiniCatalog.ALL) {
            // If ALL holds the same id twice, registerItem throws on the duplicate name before put
            // can overwrite the earlier entry.
            m.put(e.id(), ITEMS.registerItem(e.id(),
                    p -> new MiniMobItem(p.stacksTo(1).rarity(PREMIUM), e)));
        }
        // The returned view rejects put and remove with UnsupportedOperationException. The backing
        // map is never exposed.
        return Collections.unmodifiableMap(m);
    }

    /** Look up a mini-mob item by catalog id. Fails fast on an unknown id
     *  rather than returning null. */
    public static net.minecraft.world.item.Item miniItem(String id) {
        // An unknown id and a null id both come back as null from the map lookup. Both end in the
        // exception below.
        DeferredItem<MiniMobItem> d = MINI_MOBS.get(id);
        if (d == null) throw new IllegalArgumentException("Unknown mini id: " + id);
        // This resolves the deferred holder, so it only works after the item registry has been
        // populated.
        return d.get();
    }

    // ── Spawn eggs ───────────────────────────────────────────────────────
    public static final DeferredItem<SpawnEggItem> ORBLING_SPAWN_EGG =
            ITEMS.registerItem("orbling_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ORBLING.get())));
    /**
     * As with ORBLING, the entity type is fetched inside the factory. It is read when the egg item
     * is constructed, not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> ECHOS_SPAWN_EGG =
            ITEMS.registerItem("echos_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ECHOS.get())));
    public static final DeferredItem<SpawnEggItem> ARBITER_SPAWN_EGG =
            ITEMS.registerItem("arbiter_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.ARBITER.get())));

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

}
