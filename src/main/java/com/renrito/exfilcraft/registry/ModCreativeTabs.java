/*
 * Registers four creative-mode tabs through one deferred register and fills each tab's stack list,
 * plus public fill methods that write fixed item lists into any creative output. The tabs name
 * each other with withTabsBefore to form one chain: the main tab, then minis, then capes and
 * banners, then schematics. Each display lambda runs when the game builds that tab's contents and
 * writes stacks in the order they should appear. Loops over FishCatalog, MiniCatalog, Contract,
 * Faction, the cosmetic cape lists and the trait roll tables let those lists grow without edits
 * here. The capes tab icon takes a client-only path that needs a loaded level, and falls back to a
 * plain white banner when it cannot draw.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.entity.fish.FishCatalog;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.faction.CapeTiers;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom creative tabs and the item lists that fill them.
 */
public final class ModCreativeTabs {
    /**
     * Private constructor for a holder of static registrations and fill methods; the shown code
     * never makes an instance.
     */
    private ModCreativeTabs() {}

    /**
     * Each TABS.register call below queues a tab whose builder lambda runs later, when NeoForge
     * fires the creative tab registry event for this register. TABS must stay declared above the
     * tab fields: static fields initialize top to bottom, and those fields call TABS.register
     * during class initialization, so with TABS declared below them it would still be null there
     * and class loading would fail.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "exfilcraft");

    /**
     * Sealed schematics, then a template for every condition/stat pairing
     * at each of the stat's tiers. Ordered right after Capes & Banners.
     */
    public static final Supplier<CreativeModeTab> SCHEMATICS = TABS.register("schematics", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.exfilcraft.schematics"))
            .withTabsBefore(Identifier.fromNamespaceAndPath("exfilcraft", "capes_and_banners"))
            .icon(() -> new ItemStack(ModItems.SCHEMATIC.get()))
            .displayItems((params, output) -> {
                // Sealed schematics go first, in the order Schematics.allSealed() returns them.
                // Vanilla's tab builder throws when the same stack is added twice to one tab, so
                // that list and the templates below must hold no equal stacks.
                for (ItemStack sealed : Schematics.allSealed()) output.accept(sealed);
                // Every condition is crossed with every stat, so the template count is the sum
                // over kept pairings of that stat's tier count. Only the map values are read, so
                // the order of templates follows the iteration order of the maps from
                // allConditions() and allStats().
                for (TraitCondition cond : TraitRolls.allConditions().values()) {
                    for (TraitStat stat : TraitRolls.allStats().values()) {
                        // Unconditional stats only pair with constant conditions.
                        if (stat.unconditional() && !cond.constant()) continue;
                        // Worked example: with condition A constant and B not, an unconditional
                        // stat with tiers {1, 2} yields only A-1 and A-2 because B is skipped,
                        // while a conditional stat with tiers {1, 2, 3} yields A-1 to A-3 and B-1
                        // to B-3, six templates.
                        for (int t : stat.tiers()) {
                            // The tier goes into the RolledTrait together with the condition and
                            // stat ids, and again as the second argument to
                            // SchematicTemplateItem.of. Each resulting stack has to differ from
                            // every other one in this tab, or the vanilla builder throws on the
                            // repeat.
                            output.accept(SchematicTemplateItem.of(new RolledTrait(cond.id(), stat.id(), t), t));
                        }
                    }
                }
            })
            .build());

    /**
     * Tab icon: the flower cosmetic cape's banner, drawn on the client.
     * Falls back to a plain white banner when it can't be drawn (not on
     * the client, no level loaded yet, or the cape isn't present).
     */
    private static ItemStack capesAndBannersIcon() {
        // The fallback is built before anything else so that every exit has a stack to return. It
        // carries no patterns and needs no registry access, so it works on either side and before
        // any world is joined.
        ItemStack plain = new ItemStack(Items.BANNER.pick(DyeColor.WHITE));
        // Off the client there is nothing to draw the banner with.
        if (!FMLEnvironment.getDist().isClient()) return plain;
        // Every reference to the client-only Minecraft class sits in clientCapesIcon, so a
        // dedicated server, which has already returned above, never runs code that touches it.
        ItemStack drawn = clientCapesIcon();
        // A null from the client half means either no level or no matching cape, and both cases
        // end in the plain white banner.
        return drawn != null ? drawn : plain;
    }

    /**
     * Client half: the cape's banner needs a live {@link ClientLevel}
     * (registry access for its patterns).
     */
    private static ItemStack clientCapesIcon() {
        // Minecraft.getInstance().level is null while no world is joined, such as on the title
        // screen; that case returns null so the caller falls back to the plain banner.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        // The cape is looked up by its fixed id. A null result means no cosmetic cape with that id
        // exists and is passed on as null, with no exception.
        CosmeticCapes.Cape cape = CosmeticCapes.get("kl_flower");
        // Banner patterns are registry entries, so the icon banner is built against the live
        // level's registry access. The tab's display lambda builds the same kind of banner from
        // params.holders() instead, which the tab build supplies without needing a level.
        return cape == null ? null : CosmeticBanners.create(cape, level.registryAccess());
    }

    /**
     * Ordered right after Minis. Faction capes, cosmetic capes, then the
     * banners for both.
     */
    public static final Supplier<CreativeModeTab> CAPES_AND_BANNERS = TABS.register("capes_and_banners",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.exfilcraft.capes_and_banners"))
                    .withTabsBefore(Identifier.fromNamespaceAndPath("exfilcraft", "minis"))
                    .icon(ModCreativeTabs::capesAndBannersIcon)
                    .displayItems((params, output) -> {
                        // Faction capes, every tier that has one.
                        for (Faction f : Faction.values()) {
                            // The bound is inclusive, so tiers run from 0 through
                            // CapeTiers.count(): count() = 3 gives tiers 0, 1, 2 and 3, four
                            // lookups per faction. Gaps are allowed, because a tier without a cape
                            // gives null and is skipped.
                            for (int tier = 0; tier <= CapeTiers.count(); tier++) {
                                Item cape = ModItems.capeFor(f, tier);
                                // Only non-null capes reach the output; a null item cannot be
                                // turned into a stack.
                                if (cape != null) output.accept(cape);
                            }
                        }
                        // Cosmetic capes, skipping hidden ones.
                        for (CosmeticCapes.Cape c : CosmeticCapes.all()) {
                            // Visible cosmetic capes follow all faction capes, in the order
                            // CosmeticCapes.all() returns them.
                            if (CosmeticCapes.isHidden(c)) continue;
                            // CosmeticCapes.itemFor maps each visible cape to the item placed in
                            // the tab.
                            output.accept(CosmeticCapes.itemFor(c));
                        }
                        // Faction banners, built against the tab's registry holders.
                        for (Faction f : Faction.values()) {
                            // This uses the same inclusive tier range and the same
                            // Faction.values() declaration order as the cape loop, so faction
                            // banners line up with the faction capes above.
                            for (int tier = 0; tier <= CapeTiers.count(); tier++) {
                                // params.holders() is the registry lookup the tab build hands to
                                // the display lambda. Banner patterns are resolved through it,
                                // which is why banners are created here at display time and not
                                // when the tab is declared.
                                ItemStack banner = FactionBanners.create(f, tier, params.holders());
                                // A null banner means that faction and tier has none, and it is
                                // skipped the same way as a missing cape.
                                if (banner != null) output.accept(banner);
                            }
                        }
                        // Banners for the sold cosmetic capes.
                        for (CosmeticCapes.Cape c : CosmeticBanners.sold()) {
                            // Only capes in CosmeticBanners.sold() are considered, so a visible
                            // cape that is not sold shows its cape item above but has no banner.
                            if (CosmeticCapes.isHidden(c)) continue; // hidden capes get no banner here either
                            // This uses the same holder lookup as the faction banners. The tab
                            // icon builds a banner for one cosmetic cape from the level's registry
                            // access instead.
                            ItemStack banner = CosmeticBanners.create(c, params.holders());
                            // A cape whose banner comes back null simply gets no entry.
                            if (banner != null) output.accept(banner);
                        }
                    })
                    .build());

    /** Ordered right after the main ExfilCraft tab. */
    public static final Supplier<CreativeModeTab> MINIS = TABS.register("minis",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.exfilcraft.minis"))
                    .withTabsBefore(Identifier.fromNamespaceAndPath("exfilcraft", "exfilcraft"))
                    .icon(() -> new ItemStack(ModItems.MINI_BABY_DRAGON.get()))
                    .displayItems((params, output) -> {
                        // Boss minis first.
                        output.accept(ModItems.MINI_ENDER_DRAGON.get());
                        output.accept(ModItems.MINI_BABY_DRAGON.get());
                        output.accept(ModItems.MINI_WITHER.get());
                        output.accept(ModItems.MINI_WARDEN.get());
                        output.accept(ModItems.MINI_GUARDIAN.get());
                        // The six boss minis are added by hand ahead of the catalog loop. If a
                        // MiniCatalog row resolved to one of these same items, the tab would hold
                        // it twice and the vanilla builder would throw.
                        output.accept(ModItems.MINI_MIMIC.get());
                        // The rest, in catalog order.
                        for (MiniCatalog.Entry row : MiniCatalog.ALL) {
                            // Each row id resolves through ModItems.miniItem, so adding a catalog
                            // row adds a tab entry with no edit here.
                            output.accept(ModItems.miniItem(row.id()));
                        }
                        // The pedestal is added after the catalog loop, so it stays last however
                        // many minis the catalog holds.
                        output.accept(ModItems.MINIS_PEDESTAL.get());
                    })
                    .build());

    /**
     * The main tab sets no withTabsBefore, so the other three hang off it: minis names
     * "exfilcraft", capes and banners names "minis", and schematics names "capes_and_banners".
     * Those links use registered ids, so renaming a tab id means updating the Identifier in the
     * tab that follows it. The output is passed through ModVanillaTabs.oursOnly before
     * exfilcraftContents writes to it.
     */
    public static final Supplier<CreativeModeTab> EXFILCRAFT = TABS.register("exfilcraft",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.exfilcraft.exfilcraft"))
                    .icon(() -> new ItemStack(ModItems.NETHER_KEY.get()))
                    .displayItems((params, output) ->
                            exfilcraftContents(params, ModVanillaTabs.oursOnly(output)))
                    .build());

    /** Contents of the main ExfilCraft tab. */
    public static void exfilcraftContents(CreativeModeTab.ItemDisplayParameters params, CreativeModeTab.Output output) {
        // Keys + key ring
        output.accept(ModItems.RUSTY_KEY.get());
        // Tab order is exactly the order of accept calls in this method, so moving a line moves
        // that item in the tab. Each get() resolves a deferred item, so this method needs item
        // registration to have finished, which holds when the tab build calls it.
        output.accept(ModItems.TIER_1_KEY.get());
        output.accept(ModItems.TIER_2_KEY.get());
        output.accept(ModItems.TIER_3_KEY.get());
        output.accept(ModItems.NETHER_KEY.get());
        output.accept(ModItems.END_KEY.get());
        output.accept(ModItems.DEEP_DARK_KEY.get());
        output.accept(ModItems.KEY_RING.get());
        // Rusty door blocks
        output.accept(ModItems.RUSTY_DOOR.get());
        // Each door-type block is added through its item, since accept takes anything that yields
        // an Item.
        output.accept(ModItems.RUSTY_TRAPDOOR.get());
        // Chest
        output.accept(ModItems.RUSTY_CHEST.get());
        // Backpacks
        output.accept(ModItems.BACKPACK.get());
        // Each registry object here may appear only once in the tab, because a second equal stack
        // makes the vanilla builder throw.
        output.accept(ModItems.MURDERERS_BACKPACK.get());
        // Tunnel key
        output.accept(ModItems.TUNNEL_KEY.get());
        // Phantom bait
        output.accept(ModItems.PHANTOM_BAIT.get());
        // Totem of retention
        output.accept(ModItems.TOTEM_OF_RETENTION.get());
        // Zombie Nautilus shell
        output.accept(ModItems.ZOMBIE_NAUTILUS_SHELL.get());
        // Crystal fragment
        output.accept(ModItems.CRYSTAL_FRAGMENT.get());
        // These three follow the crystal fragment with no group heading of their own; their place
        // in the tab is set only by their position here.
        output.accept(ModItems.PATROL_ORDERS.get());
        output.accept(ModItems.SUPPLY_MANIFEST.get());
        output.accept(ModItems.STRANGE_BOOK.get());
        // Black Urn
        output.accept(ModArcheologyItems.BLACK_URN.get());
        // Raid map + compass
        output.accept(ModItems.RAID_MAP.get());
        // The compass comes right after the raid map, so the two sit next to each other.
        output.accept(ModItems.RAID_COMPASS.get());
        // Wanted contract
        output.accept(ModItems.WANTED_CONTRACT.get());
        // Raid Atlas + atlas frame
        output.accept(ModItems.RAID_ATLAS.get());
        // The frame follows the atlas, keeping the pair adjacent.
        output.accept(ModItems.ATLAS_FRAME.get());
        // Treasure map
        output.accept(ModItems.TREASURE_MAP.get());
        // Structure maps
        output.accept(ModItems.CAMP_MAP.get());
        output.accept(ModItems.TOWER_MAP.get());
        output.accept(ModItems.RUINED_PORTAL_MAP.get());
        output.accept(ModItems.STRONGHOLD_MAP.get());
        output.accept(ModItems.CATACOMBS_MAP.get());
        output.accept(ModItems.FLAG_STAND_MAP.get());
        output.accept(ModItems.NETHER_LANDMARK_MAP.get());
        // The master reveal map closes the run of structure maps.
        output.accept(ModItems.MASTER_REVEAL_MAP.get());
        // Unidentified books
        output.accept(ModItems.UNIDENTIFIED_BOOK_1.get());
        output.accept(ModItems.UNIDENTIFIED_BOOK_2.get());
        // The three unidentified books appear in their numbered order.
        output.accept(ModItems.UNIDENTIFIED_BOOK_3.get());
        // Charged gunpowder
        output.accept(ModItems.CHARGED_GUNPOWDER.get());
        // From here to the runic portal stone, entries follow the charged gunpowder with no
        // further group headings.
        output.accept(ModItems.STURDY_BONES.get());
        output.accept(ModItems.GLARING_EYE.get());
        output.accept(ModItems.RANCID_FLESH.get());
        output.accept(ModItems.REINFORCED_ARROWS.get());
        output.accept(ModItems.GLOWING_PEARL.get());
        output.accept(ModItems.STRENGTHENED_STRING.get());
        output.accept(ModItems.SHARPENED_FLINT.get());
        output.accept(ModItems.EXTRACTION_ACTIVATOR.get());
        // The runic portal stone ends that unlabelled run, just before the reward containers.
        output.accept(ModItems.RUNIC_PORTAL_STONE.get());
        // End / deep dark reward containers
        output.accept(ModItems.END_REWARD_CHEST.get());
        output.accept(ModItems.DEEP_DARK_REWARD_CHEST.get());
        // The mother cache sits with the end and deep dark containers, ahead of the general reward
        // chests.
        output.accept(ModItems.MOTHER_CACHE.get());
        // Reward chests
        output.accept(ModItems.REWARD_CHEST.get());
        output.accept(ModItems.ENDER_REWARD_CHEST.get());
        output.accept(ModItems.VILLAGE_REWARD_CHEST.get());
        // The nether chest closes the reward chest group.
        output.accept(ModItems.NETHER_CHEST.get());
        // Food
        output.accept(ModItems.SALMONBERRY.get());
        output.accept(ModItems.DUSKMELON_SLICE.get());
        // The cooked bolux mushroom sits here with the food, while the raw bolux mushroom is
        // listed in endFlora.
        output.accept(ModItems.COOKED_BOLUX_MUSHROOM.get());
        // Air drop crates + fireworks
        output.accept(ModItems.AIR_DROP_CRATE_1.get());
        output.accept(ModItems.AIR_DROP_CRATE_2.get());
        output.accept(ModItems.AIR_DROP_CRATE_3.get());
        output.accept(ModItems.AIR_DROP_FIREWORK_1.get());
        output.accept(ModItems.AIR_DROP_FIREWORK_2.get());
        // All three crates come before all three fireworks, so crate 1 and firework 1 are not next
        // to each other.
        output.accept(ModItems.AIR_DROP_FIREWORK_3.get());
        // Spawn eggs
        output.accept(ModItems.PLOT_VILLAGER_SPAWN_EGG.get());
        output.accept(ModItems.ORBLING_SPAWN_EGG.get());
        output.accept(ModItems.ECHOS_SPAWN_EGG.get());
        output.accept(ModItems.ILLUSIONER_SPAWN_EGG.get());
        output.accept(ModItems.ARCHEVOKER_SPAWN_EGG.get());
        output.accept(ModItems.BONECALLER_SPAWN_EGG.get());
        output.accept(ModItems.APOTHECARY_SPAWN_EGG.get());
        output.accept(ModItems.SORCERER_SPAWN_EGG.get());
        output.accept(ModItems.FIRECALLER_SPAWN_EGG.get());
        output.accept(ModItems.ENFORCER_SPAWN_EGG.get());
        output.accept(ModItems.ARBITER_SPAWN_EGG.get());
        output.accept(ModItems.MARKSMAN_SPAWN_EGG.get());
        output.accept(ModItems.PROWLER_SPAWN_EGG.get());
        output.accept(ModItems.GUARDSMAN_SPAWN_EGG.get());
        output.accept(ModItems.BULWARK_SPAWN_EGG.get());
        output.accept(ModItems.VESSEL_SPAWN_EGG.get());
        output.accept(ModItems.SHADE_SPAWN_EGG.get());
        output.accept(ModItems.CATAPHRACT_SPAWN_EGG.get());
        output.accept(ModItems.TROPHYHUNTER_SPAWN_EGG.get());
        output.accept(ModItems.MIMIC_SPAWN_EGG.get());
        output.accept(ModItems.CREENDER_SPAWN_EGG.get());
        output.accept(ModItems.SNOW_CREEPER_SPAWN_EGG.get());
        output.accept(ModItems.SHADOW_WALKER_SPAWN_EGG.get());
        output.accept(ModItems.SOUL_BLAZE_SPAWN_EGG.get());
        output.accept(ModItems.SHADOW_VILLAGER_SPAWN_EGG.get());
        output.accept(ModItems.ASHEN_SPAWN_EGG.get());
        output.accept(ModItems.END_SLIME_SPAWN_EGG.get());
        output.accept(ModItems.END_FISH_SPAWN_EGG.get());
        output.accept(ModItems.CUBOZOA_SPAWN_EGG.get());
        // This list covers the standalone spawn eggs; catalog fish spawn eggs are added next to
        // each fish by the loop below.
        output.accept(ModItems.ENRAGED_GOLEM_EGG.get());
        // Fishing
        output.accept(ModItems.FISH_TRAP.get());
        output.accept(ModItems.FISH_FINGERS.get());
        output.accept(ModItems.SASHIMI.get());
        // The fish dishes come before the per-fish catalog entries.
        output.accept(ModItems.FISH_STEW.get());
        // Each catalog fish: raw, cooked (if cookable), bucket, spawn egg.
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // Raw fish leads each row's group, in FishCatalog.ALL order.
            output.accept(ModItems.fishItem(row.id()));
            // Worked example: a catalog with one cookable and one non-cookable fish adds four
            // stacks for the first (raw, cooked, bucket, egg) and three for the second, seven in
            // total.
            if (row.cookable()) output.accept(ModItems.cookedFishItem(row.id()));
            output.accept(ModItems.fishBucket(row.id()));
            // Each catalog id needs an entry in FISH_SPAWN_EGGS, because the map lookup result is
            // dereferenced directly before its deferred item is read.
            output.accept(ModItems.FISH_SPAWN_EGGS.get(row.id()).get());
        }
        // The golem poppy and the weapon blueprint come right after the last catalog fish.
        output.accept(ModItems.GOLEM_POPPY.get());
        output.accept(ModItems.WEAPON_BLUEPRINT.get());
        // Kibble + fertilizer
        output.accept(ModItems.REGROWTH_KIBBLE.get());
        output.accept(ModItems.FERTILIZER.get());
        // Breeding kibble follows the fertilizer, after regrowth kibble.
        output.accept(ModItems.BREEDING_KIBBLE.get());
        // Fishing bait
        output.accept(ModItems.FISHING_BAIT.get());
        // The butcher knife follows the fishing bait with no heading of its own.
        output.accept(ModItems.BUTCHER_KNIFE.get());
        // Faction items and contract certificates
        output.accept(ModItems.DEFECTORS_HORN.get());
        output.accept(ModItems.SUPPLIERS_LEDGER.get());
        // The suppliers' map follows the suppliers' ledger, before the contract certificates.
        output.accept(ModItems.SUPPLIERS_MAP.get());
        // One certificate per Contract constant in declaration order, so adding a constant adds a
        // tab entry; ModItems.contractItem has to give an item for each one.
        for (Contract c : Contract.values()) output.accept(ModItems.contractItem(c));
        // The echo apple comes after the last contract certificate.
        output.accept(ModItems.ECHO_APPLE.get());
        // Brushes
        output.accept(ModArcheologyItems.IRON_BRUSH.get());
        // The iron brush comes before the diamond brush; both come from ModArcheologyItems, like
        // the urn.
        output.accept(ModArcheologyItems.DIAMOND_BRUSH.get());
        // Artifact shards + artifact
        output.accept(ModArcheologyItems.ARTIFACT_SHARDS.get());
        // The artifact follows its shards and is the last entry of the main tab.
        output.accept(ModArcheologyItems.ARTIFACT.get());
    }

    /**
     * Writes end terrain blocks, in a fixed order, into whatever output it is given. It takes no
     * display parameters because nothing in it needs a registry lookup. Like the other fill
     * methods it reads deferred items, so it can only run after item registration.
     */
    public static void endTerrain(CreativeModeTab.Output output) {
        // The table saw opens this list, ahead of the moss and ground blocks.
        output.accept(ModItems.TABLE_SAW.get());
        output.accept(ModItems.AMBER_MOSS.get());
        output.accept(ModItems.PINK_MOSS.get());
        output.accept(ModItems.RUTISCUS.get());
        output.accept(ModItems.END_MOSS.get());
        // Crystal moss here is the ground block; the crystal moss cover in endFlora is a separate
        // item.
        output.accept(ModItems.CRYSTAL_MOSS.get());
        output.accept(ModItems.PALLIDIUM.get());
        output.accept(ModItems.JUNGLE_MOSS.get());
        output.accept(ModItems.SANGNUM.get());
        output.accept(ModItems.SHADOW_GRASS.get());
        output.accept(ModItems.CHORUS_NYLIUM.get());
        output.accept(ModItems.END_MYCELIUM.get());
        output.accept(ModItems.CAVE_MOSS.get());
        output.accept(ModItems.SULPHURIC_ROCK.get());
        // The dragon bone block sits among the stone types rather than with the dragon tree wood
        // in endWood.
        output.accept(ModItems.DRAGON_BONE_BLOCK.get());
        output.accept(ModItems.BRIMSTONE.get());
        output.accept(ModItems.VIOLECITE.get());
        output.accept(ModItems.AZURE_JADESTONE.get());
        output.accept(ModItems.SANDY_JADESTONE.get());
        output.accept(ModItems.VIRID_JADESTONE.get());
        output.accept(ModItems.MOSSY_OBSIDIAN.get());
        output.accept(ModItems.LUMECORN.get());
        output.accept(ModItems.NEON_CACTUS.get());
        output.accept(ModItems.SULPHUR_CRYSTAL.get());
        output.accept(ModItems.HYDROTHERMAL_VENT.get());
        output.accept(ModItems.UMBRALITH.get());
        output.accept(ModItems.FLAVOLITE.get());
        output.accept(ModItems.ENDSTONE_DUST.get());
        // The end lotus stem and seed are listed here with the terrain, while the rest of the end
        // lotus wood family is in endWood.
        output.accept(ModItems.END_LOTUS_STEM.get());
        // The seed is the last terrain entry; the end lotus family in endWood has no sapling
        // entry.
        output.accept(ModItems.END_LOTUS_SEED.get());
    }

    /**
     * Writes end plants in a fixed order into the given output. The bolux mushroom here is the raw
     * form of the cooked bolux mushroom in the main tab's food group.
     */
    public static void endFlora(CreativeModeTab.Output output) {
        output.accept(ModItems.AMBER_GRASS.get());
        output.accept(ModItems.BUSHY_GRASS.get());
        output.accept(ModItems.CHORUS_GRASS.get());
        output.accept(ModItems.JUNGLE_GRASS.get());
        output.accept(ModItems.NEEDLEGRASS.get());
        output.accept(ModItems.CRYSTAL_GRASS.get());
        // The crystal moss cover goes with the grasses here, separate from the crystal moss ground
        // block in endTerrain.
        output.accept(ModItems.CRYSTAL_MOSS_COVER.get());
        output.accept(ModItems.SHADOW_PLANT.get());
        output.accept(ModItems.MURKWEED.get());
        output.accept(ModItems.CLAWFERN.get());
        output.accept(ModItems.GLOBULAGUS.get());
        output.accept(ModItems.INFLEXIA.get());
        output.accept(ModItems.FLAMMALIX.get());
        output.accept(ModItems.AERIDIUM.get());
        output.accept(ModItems.LAMELLARIUM.get());
        output.accept(ModItems.FLAMAEA.get());
        // The raw bolux mushroom is listed among the plants here.
        output.accept(ModItems.BOLUX_MUSHROOM.get());
        output.accept(ModItems.LUTEBUS.get());
        output.accept(ModItems.ORANGO.get());
        output.accept(ModItems.BLOOMING_COOKSONIA.get());
        output.accept(ModItems.SALTEAGO.get());
        output.accept(ModItems.VAIOLUSH_FERN.get());
        output.accept(ModItems.FRACTURN.get());
        output.accept(ModItems.UMBRELLA_MOSS.get());
        output.accept(ModItems.CREEPING_MOSS.get());
        // The twisted umbrella moss closes the list, after its plain and creeping mosses.
        output.accept(ModItems.TWISTED_UMBRELLA_MOSS.get());
    }

    /**
     * Writes the end wood families one after another. The dragon, helix, lacugrove and
     * pythadendron families each use the same seventeen entries: log, wood, planks, stripped log,
     * stripped wood, leaves, sapling, stairs, slab, fence, fence gate, door, trapdoor, button,
     * pressure plate, sign, hanging sign. Later families add or drop blocks in the leaves and
     * sapling slot, and keep that sequence otherwise.
     */
    public static void endWood(CreativeModeTab.Output output) {
        output.accept(ModItems.DRAGON_TREE_LOG.get());
        output.accept(ModItems.DRAGON_TREE_WOOD.get());
        output.accept(ModItems.DRAGON_TREE_PLANKS.get());
        output.accept(ModItems.STRIPPED_DRAGON_TREE_LOG.get());
        output.accept(ModItems.STRIPPED_DRAGON_TREE_WOOD.get());
        output.accept(ModItems.DRAGON_TREE_LEAVES.get());
        output.accept(ModItems.DRAGON_TREE_SAPLING.get());
        output.accept(ModItems.DRAGON_TREE_STAIRS.get());
        output.accept(ModItems.DRAGON_TREE_SLAB.get());
        output.accept(ModItems.DRAGON_TREE_FENCE.get());
        output.accept(ModItems.DRAGON_TREE_FENCE_GATE.get());
        output.accept(ModItems.DRAGON_TREE_DOOR.get());
        output.accept(ModItems.DRAGON_TREE_TRAPDOOR.get());
        output.accept(ModItems.DRAGON_TREE_BUTTON.get());
        output.accept(ModItems.DRAGON_TREE_PRESSURE_PLATE.get());
        output.accept(ModItems.DRAGON_TREE_SIGN.get());
        output.accept(ModItems.DRAGON_TREE_HANGING_SIGN.get());
        // The helix family starts here with the same seventeen entries as the dragon tree.
        output.accept(ModItems.HELIX_TREE_LOG.get());
        output.accept(ModItems.HELIX_TREE_WOOD.get());
        output.accept(ModItems.HELIX_TREE_PLANKS.get());
        output.accept(ModItems.STRIPPED_HELIX_TREE_LOG.get());
        output.accept(ModItems.STRIPPED_HELIX_TREE_WOOD.get());
        output.accept(ModItems.HELIX_TREE_LEAVES.get());
        output.accept(ModItems.HELIX_TREE_SAPLING.get());
        output.accept(ModItems.HELIX_TREE_STAIRS.get());
        output.accept(ModItems.HELIX_TREE_SLAB.get());
        output.accept(ModItems.HELIX_TREE_FENCE.get());
        output.accept(ModItems.HELIX_TREE_FENCE_GATE.get());
        output.accept(ModItems.HELIX_TREE_DOOR.get());
        output.accept(ModItems.HELIX_TREE_TRAPDOOR.get());
        output.accept(ModItems.HELIX_TREE_BUTTON.get());
        output.accept(ModItems.HELIX_TREE_PRESSURE_PLATE.get());
        output.accept(ModItems.HELIX_TREE_SIGN.get());
        output.accept(ModItems.HELIX_TREE_HANGING_SIGN.get());
        // The lacugrove family, again seventeen entries in the shared sequence.
        output.accept(ModItems.LACUGROVE_LOG.get());
        output.accept(ModItems.LACUGROVE_WOOD.get());
        output.accept(ModItems.LACUGROVE_PLANKS.get());
        output.accept(ModItems.STRIPPED_LACUGROVE_LOG.get());
        output.accept(ModItems.STRIPPED_LACUGROVE_WOOD.get());
        output.accept(ModItems.LACUGROVE_LEAVES.get());
        output.accept(ModItems.LACUGROVE_SAPLING.get());
        output.accept(ModItems.LACUGROVE_STAIRS.get());
        output.accept(ModItems.LACUGROVE_SLAB.get());
        output.accept(ModItems.LACUGROVE_FENCE.get());
        output.accept(ModItems.LACUGROVE_FENCE_GATE.get());
        output.accept(ModItems.LACUGROVE_DOOR.get());
        output.accept(ModItems.LACUGROVE_TRAPDOOR.get());
        output.accept(ModItems.LACUGROVE_BUTTON.get());
        output.accept(ModItems.LACUGROVE_PRESSURE_PLATE.get());
        output.accept(ModItems.LACUGROVE_SIGN.get());
        output.accept(ModItems.LACUGROVE_HANGING_SIGN.get());
        // The pythadendron family, the last one with exactly the shared sequence.
        output.accept(ModItems.PYTHADENDRON_LOG.get());
        output.accept(ModItems.PYTHADENDRON_WOOD.get());
        output.accept(ModItems.PYTHADENDRON_PLANKS.get());
        output.accept(ModItems.STRIPPED_PYTHADENDRON_LOG.get());
        output.accept(ModItems.STRIPPED_PYTHADENDRON_WOOD.get());
        output.accept(ModItems.PYTHADENDRON_LEAVES.get());
        output.accept(ModItems.PYTHADENDRON_SAPLING.get());
        output.accept(ModItems.PYTHADENDRON_STAIRS.get());
        output.accept(ModItems.PYTHADENDRON_SLAB.get());
        output.accept(ModItems.PYTHADENDRON_FENCE.get());
        output.accept(ModItems.PYTHADENDRON_FENCE_GATE.get());
        output.accept(ModItems.PYTHADENDRON_DOOR.get());
        output.accept(ModItems.PYTHADENDRON_TRAPDOOR.get());
        output.accept(ModItems.PYTHADENDRON_BUTTON.get());
        output.accept(ModItems.PYTHADENDRON_PRESSURE_PLATE.get());
        output.accept(ModItems.PYTHADENDRON_SIGN.get());
        output.accept(ModItems.PYTHADENDRON_HANGING_SIGN.get());
        output.accept(ModItems.LUCERNIA_LOG.get());
        output.accept(ModItems.LUCERNIA_WOOD.get());
        output.accept(ModItems.LUCERNIA_PLANKS.get());
        output.accept(ModItems.STRIPPED_LUCERNIA_LOG.get());
        output.accept(ModItems.STRIPPED_LUCERNIA_WOOD.get());
        output.accept(ModItems.LUCERNIA_LEAVES.get());
        output.accept(ModItems.LUCERNIA_SAPLING.get());
        // Lucernia adds outer leaves right after its sapling, making eighteen entries.
        output.accept(ModItems.LUCERNIA_OUTER_LEAVES.get());
        output.accept(ModItems.LUCERNIA_STAIRS.get());
        output.accept(ModItems.LUCERNIA_SLAB.get());
        output.accept(ModItems.LUCERNIA_FENCE.get());
        output.accept(ModItems.LUCERNIA_FENCE_GATE.get());
        output.accept(ModItems.LUCERNIA_DOOR.get());
        output.accept(ModItems.LUCERNIA_TRAPDOOR.get());
        output.accept(ModItems.LUCERNIA_BUTTON.get());
        output.accept(ModItems.LUCERNIA_PRESSURE_PLATE.get());
        output.accept(ModItems.LUCERNIA_SIGN.get());
        output.accept(ModItems.LUCERNIA_HANGING_SIGN.get());
        output.accept(ModItems.TENANEA_LOG.get());
        output.accept(ModItems.TENANEA_WOOD.get());
        output.accept(ModItems.TENANEA_PLANKS.get());
        output.accept(ModItems.STRIPPED_TENANEA_LOG.get());
        output.accept(ModItems.STRIPPED_TENANEA_WOOD.get());
        output.accept(ModItems.TENANEA_LEAVES.get());
        output.accept(ModItems.TENANEA_SAPLING.get());
        // Tenanea adds outer leaves and flowers after its sapling, making nineteen entries.
        output.accept(ModItems.TENANEA_OUTER_LEAVES.get());
        output.accept(ModItems.TENANEA_FLOWERS.get());
        output.accept(ModItems.TENANEA_STAIRS.get());
        output.accept(ModItems.TENANEA_SLAB.get());
        output.accept(ModItems.TENANEA_FENCE.get());
        output.accept(ModItems.TENANEA_FENCE_GATE.get());
        output.accept(ModItems.TENANEA_DOOR.get());
        output.accept(ModItems.TENANEA_TRAPDOOR.get());
        output.accept(ModItems.TENANEA_BUTTON.get());
        output.accept(ModItems.TENANEA_PRESSURE_PLATE.get());
        output.accept(ModItems.TENANEA_SIGN.get());
        output.accept(ModItems.TENANEA_HANGING_SIGN.get());
        output.accept(ModItems.UMBRELLA_TREE_LOG.get());
        output.accept(ModItems.UMBRELLA_TREE_WOOD.get());
        output.accept(ModItems.UMBRELLA_TREE_PLANKS.get());
        output.accept(ModItems.STRIPPED_UMBRELLA_TREE_LOG.get());
        output.accept(ModItems.STRIPPED_UMBRELLA_TREE_WOOD.get());
        // The umbrella tree has no leaves entry; its membrane, cluster and empty cluster follow
        // the sapling, giving nineteen entries.
        output.accept(ModItems.UMBRELLA_TREE_SAPLING.get());
        output.accept(ModItems.UMBRELLA_TREE_MEMBRANE.get());
        output.accept(ModItems.UMBRELLA_TREE_CLUSTER.get());
        output.accept(ModItems.UMBRELLA_TREE_CLUSTER_EMPTY.get());
        output.accept(ModItems.UMBRELLA_TREE_STAIRS.get());
        output.accept(ModItems.UMBRELLA_TREE_SLAB.get());
        output.accept(ModItems.UMBRELLA_TREE_FENCE.get());
        output.accept(ModItems.UMBRELLA_TREE_FENCE_GATE.get());
        output.accept(ModItems.UMBRELLA_TREE_DOOR.get());
        output.accept(ModItems.UMBRELLA_TREE_TRAPDOOR.get());
        output.accept(ModItems.UMBRELLA_TREE_BUTTON.get());
        output.accept(ModItems.UMBRELLA_TREE_PRESSURE_PLATE.get());
        output.accept(ModItems.UMBRELLA_TREE_SIGN.get());
        output.accept(ModItems.UMBRELLA_TREE_HANGING_SIGN.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_LOG.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_WOOD.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_PLANKS.get());
        output.accept(ModItems.STRIPPED_MOSSY_GLOWSHROOM_LOG.get());
        output.accept(ModItems.STRIPPED_MOSSY_GLOWSHROOM_WOOD.get());
        // The mossy glowshroom has no leaves entry; cap, hymenophore and fur follow the sapling,
        // again nineteen entries.
        output.accept(ModItems.MOSSY_GLOWSHROOM_SAPLING.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_CAP.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_HYMENOPHORE.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_FUR.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_STAIRS.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_SLAB.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_FENCE.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_FENCE_GATE.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_DOOR.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_TRAPDOOR.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_BUTTON.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_PRESSURE_PLATE.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_SIGN.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_HANGING_SIGN.get());
        output.accept(ModItems.JELLYSHROOM_LOG.get());
        output.accept(ModItems.JELLYSHROOM_WOOD.get());
        output.accept(ModItems.JELLYSHROOM_PLANKS.get());
        output.accept(ModItems.STRIPPED_JELLYSHROOM_LOG.get());
        output.accept(ModItems.STRIPPED_JELLYSHROOM_WOOD.get());
        // The jellyshroom has neither leaves nor sapling; its purple cap takes that slot, leaving
        // sixteen entries.
        output.accept(ModItems.JELLYSHROOM_CAP_PURPLE.get());
        output.accept(ModItems.JELLYSHROOM_STAIRS.get());
        output.accept(ModItems.JELLYSHROOM_SLAB.get());
        output.accept(ModItems.JELLYSHROOM_FENCE.get());
        output.accept(ModItems.JELLYSHROOM_FENCE_GATE.get());
        output.accept(ModItems.JELLYSHROOM_DOOR.get());
        output.accept(ModItems.JELLYSHROOM_TRAPDOOR.get());
        output.accept(ModItems.JELLYSHROOM_BUTTON.get());
        output.accept(ModItems.JELLYSHROOM_PRESSURE_PLATE.get());
        output.accept(ModItems.JELLYSHROOM_SIGN.get());
        output.accept(ModItems.JELLYSHROOM_HANGING_SIGN.get());
        output.accept(ModItems.END_LOTUS_LOG.get());
        output.accept(ModItems.END_LOTUS_WOOD.get());
        output.accept(ModItems.END_LOTUS_PLANKS.get());
        output.accept(ModItems.STRIPPED_END_LOTUS_LOG.get());
        output.accept(ModItems.STRIPPED_END_LOTUS_WOOD.get());
        // The end lotus has no leaves or sapling between stripped wood and stairs, fifteen entries
        // here; its stem and seed are in endTerrain.
        output.accept(ModItems.END_LOTUS_STAIRS.get());
        output.accept(ModItems.END_LOTUS_SLAB.get());
        output.accept(ModItems.END_LOTUS_FENCE.get());
        output.accept(ModItems.END_LOTUS_FENCE_GATE.get());
        output.accept(ModItems.END_LOTUS_DOOR.get());
        output.accept(ModItems.END_LOTUS_TRAPDOOR.get());
        output.accept(ModItems.END_LOTUS_BUTTON.get());
        output.accept(ModItems.END_LOTUS_PRESSURE_PLATE.get());
        output.accept(ModItems.END_LOTUS_SIGN.get());
        output.accept(ModItems.END_LOTUS_HANGING_SIGN.get());
    }

    /**
     * Writes the ru wood families in alphabetical order, ashen through wisteria; keep that order
     * when adding one. Each family uses the shared sequence from endWood, minus any leaves or
     * sapling listed in ruFlora, plus colour-variant leaves placed after the sapling. Two
     * unmatched leaf blocks close the list.
     */
    public static void ruWood(CreativeModeTab.Output output) {
        output.accept(ModItems.ASHEN_LOG.get());
        output.accept(ModItems.ASHEN_WOOD.get());
        output.accept(ModItems.ASHEN_PLANKS.get());
        output.accept(ModItems.STRIPPED_ASHEN_LOG.get());
        output.accept(ModItems.STRIPPED_ASHEN_WOOD.get());
        // Ashen has leaves but no sapling here, sixteen entries; the ashen sapling is in ruFlora.
        output.accept(ModItems.ASHEN_LEAVES.get());
        output.accept(ModItems.ASHEN_STAIRS.get());
        output.accept(ModItems.ASHEN_SLAB.get());
        output.accept(ModItems.ASHEN_FENCE.get());
        output.accept(ModItems.ASHEN_FENCE_GATE.get());
        output.accept(ModItems.ASHEN_DOOR.get());
        output.accept(ModItems.ASHEN_TRAPDOOR.get());
        output.accept(ModItems.ASHEN_BUTTON.get());
        output.accept(ModItems.ASHEN_PRESSURE_PLATE.get());
        output.accept(ModItems.ASHEN_SIGN.get());
        output.accept(ModItems.ASHEN_HANGING_SIGN.get());
        // Baobab starts the run of families with the full seventeen entries.
        output.accept(ModItems.BAOBAB_LOG.get());
        output.accept(ModItems.BAOBAB_WOOD.get());
        output.accept(ModItems.BAOBAB_PLANKS.get());
        output.accept(ModItems.STRIPPED_BAOBAB_LOG.get());
        output.accept(ModItems.STRIPPED_BAOBAB_WOOD.get());
        output.accept(ModItems.BAOBAB_LEAVES.get());
        output.accept(ModItems.BAOBAB_SAPLING.get());
        output.accept(ModItems.BAOBAB_STAIRS.get());
        output.accept(ModItems.BAOBAB_SLAB.get());
        output.accept(ModItems.BAOBAB_FENCE.get());
        output.accept(ModItems.BAOBAB_FENCE_GATE.get());
        output.accept(ModItems.BAOBAB_DOOR.get());
        output.accept(ModItems.BAOBAB_TRAPDOOR.get());
        output.accept(ModItems.BAOBAB_BUTTON.get());
        output.accept(ModItems.BAOBAB_PRESSURE_PLATE.get());
        output.accept(ModItems.BAOBAB_SIGN.get());
        output.accept(ModItems.BAOBAB_HANGING_SIGN.get());
        output.accept(ModItems.BLACKWOOD_LOG.get());
        output.accept(ModItems.BLACKWOOD_WOOD.get());
        output.accept(ModItems.BLACKWOOD_PLANKS.get());
        output.accept(ModItems.STRIPPED_BLACKWOOD_LOG.get());
        output.accept(ModItems.STRIPPED_BLACKWOOD_WOOD.get());
        output.accept(ModItems.BLACKWOOD_LEAVES.get());
        output.accept(ModItems.BLACKWOOD_SAPLING.get());
        output.accept(ModItems.BLACKWOOD_STAIRS.get());
        output.accept(ModItems.BLACKWOOD_SLAB.get());
        output.accept(ModItems.BLACKWOOD_FENCE.get());
        output.accept(ModItems.BLACKWOOD_FENCE_GATE.get());
        output.accept(ModItems.BLACKWOOD_DOOR.get());
        output.accept(ModItems.BLACKWOOD_TRAPDOOR.get());
        output.accept(ModItems.BLACKWOOD_BUTTON.get());
        output.accept(ModItems.BLACKWOOD_PRESSURE_PLATE.get());
        output.accept(ModItems.BLACKWOOD_SIGN.get());
        output.accept(ModItems.BLACKWOOD_HANGING_SIGN.get());
        output.accept(ModItems.BRIMWOOD_LOG.get());
        output.accept(ModItems.BRIMWOOD_WOOD.get());
        output.accept(ModItems.BRIMWOOD_PLANKS.get());
        output.accept(ModItems.STRIPPED_BRIMWOOD_LOG.get());
        output.accept(ModItems.STRIPPED_BRIMWOOD_WOOD.get());
        output.accept(ModItems.BRIMWOOD_LEAVES.get());
        output.accept(ModItems.BRIMWOOD_SAPLING.get());
        // Brimwood adds a magma log after its sapling, making eighteen entries.
        output.accept(ModItems.BRIMWOOD_LOG_MAGMA.get());
        output.accept(ModItems.BRIMWOOD_STAIRS.get());
        output.accept(ModItems.BRIMWOOD_SLAB.get());
        output.accept(ModItems.BRIMWOOD_FENCE.get());
        output.accept(ModItems.BRIMWOOD_FENCE_GATE.get());
        output.accept(ModItems.BRIMWOOD_DOOR.get());
        output.accept(ModItems.BRIMWOOD_TRAPDOOR.get());
        output.accept(ModItems.BRIMWOOD_BUTTON.get());
        output.accept(ModItems.BRIMWOOD_PRESSURE_PLATE.get());
        output.accept(ModItems.BRIMWOOD_SIGN.get());
        output.accept(ModItems.BRIMWOOD_HANGING_SIGN.get());
        output.accept(ModItems.COBALT_LOG.get());
        output.accept(ModItems.COBALT_WOOD.get());
        output.accept(ModItems.COBALT_PLANKS.get());
        output.accept(ModItems.STRIPPED_COBALT_LOG.get());
        output.accept(ModItems.STRIPPED_COBALT_WOOD.get());
        // Cobalt has webbing where other families have leaves, keeping seventeen entries.
        output.accept(ModItems.COBALT_WEBBING.get());
        output.accept(ModItems.COBALT_SAPLING.get());
        output.accept(ModItems.COBALT_STAIRS.get());
        output.accept(ModItems.COBALT_SLAB.get());
        output.accept(ModItems.COBALT_FENCE.get());
        output.accept(ModItems.COBALT_FENCE_GATE.get());
        output.accept(ModItems.COBALT_DOOR.get());
        output.accept(ModItems.COBALT_TRAPDOOR.get());
        output.accept(ModItems.COBALT_BUTTON.get());
        output.accept(ModItems.COBALT_PRESSURE_PLATE.get());
        output.accept(ModItems.COBALT_SIGN.get());
        output.accept(ModItems.COBALT_HANGING_SIGN.get());
        output.accept(ModItems.CYPRESS_LOG.get());
        output.accept(ModItems.CYPRESS_WOOD.get());
        output.accept(ModItems.CYPRESS_PLANKS.get());
        output.accept(ModItems.STRIPPED_CYPRESS_LOG.get());
        output.accept(ModItems.STRIPPED_CYPRESS_WOOD.get());
        output.accept(ModItems.CYPRESS_LEAVES.get());
        output.accept(ModItems.CYPRESS_SAPLING.get());
        output.accept(ModItems.CYPRESS_STAIRS.get());
        output.accept(ModItems.CYPRESS_SLAB.get());
        output.accept(ModItems.CYPRESS_FENCE.get());
        output.accept(ModItems.CYPRESS_FENCE_GATE.get());
        output.accept(ModItems.CYPRESS_DOOR.get());
        output.accept(ModItems.CYPRESS_TRAPDOOR.get());
        output.accept(ModItems.CYPRESS_BUTTON.get());
        output.accept(ModItems.CYPRESS_PRESSURE_PLATE.get());
        output.accept(ModItems.CYPRESS_SIGN.get());
        output.accept(ModItems.CYPRESS_HANGING_SIGN.get());

        // The dead family follows the blank line and still uses the full seventeen entries.
        output.accept(ModItems.DEAD_LOG.get());
        output.accept(ModItems.DEAD_WOOD.get());
        output.accept(ModItems.DEAD_PLANKS.get());
        output.accept(ModItems.STRIPPED_DEAD_LOG.get());
        output.accept(ModItems.STRIPPED_DEAD_WOOD.get());
        output.accept(ModItems.DEAD_LEAVES.get());
        output.accept(ModItems.DEAD_SAPLING.get());
        output.accept(ModItems.DEAD_STAIRS.get());
        output.accept(ModItems.DEAD_SLAB.get());
        output.accept(ModItems.DEAD_FENCE.get());
        output.accept(ModItems.DEAD_FENCE_GATE.get());
        output.accept(ModItems.DEAD_DOOR.get());
        output.accept(ModItems.DEAD_TRAPDOOR.get());
        output.accept(ModItems.DEAD_BUTTON.get());
        output.accept(ModItems.DEAD_PRESSURE_PLATE.get());
        output.accept(ModItems.DEAD_SIGN.get());
        output.accept(ModItems.DEAD_HANGING_SIGN.get());
        output.accept(ModItems.EUCALYPTUS_LOG.get());
        output.accept(ModItems.EUCALYPTUS_WOOD.get());
        output.accept(ModItems.EUCALYPTUS_PLANKS.get());
        output.accept(ModItems.STRIPPED_EUCALYPTUS_LOG.get());
        output.accept(ModItems.STRIPPED_EUCALYPTUS_WOOD.get());
        output.accept(ModItems.EUCALYPTUS_LEAVES.get());
        output.accept(ModItems.EUCALYPTUS_SAPLING.get());
        output.accept(ModItems.EUCALYPTUS_STAIRS.get());
        output.accept(ModItems.EUCALYPTUS_SLAB.get());
        output.accept(ModItems.EUCALYPTUS_FENCE.get());
        output.accept(ModItems.EUCALYPTUS_FENCE_GATE.get());
        output.accept(ModItems.EUCALYPTUS_DOOR.get());
        output.accept(ModItems.EUCALYPTUS_TRAPDOOR.get());
        output.accept(ModItems.EUCALYPTUS_BUTTON.get());
        output.accept(ModItems.EUCALYPTUS_PRESSURE_PLATE.get());
        output.accept(ModItems.EUCALYPTUS_SIGN.get());
        output.accept(ModItems.EUCALYPTUS_HANGING_SIGN.get());
        output.accept(ModItems.JOSHUA_LOG.get());
        output.accept(ModItems.JOSHUA_WOOD.get());
        output.accept(ModItems.JOSHUA_PLANKS.get());
        output.accept(ModItems.STRIPPED_JOSHUA_LOG.get());
        output.accept(ModItems.STRIPPED_JOSHUA_WOOD.get());
        // Joshua has no leaves entry, sixteen entries here; the joshua leaves are listed in
        // ruFlora.
        output.accept(ModItems.JOSHUA_SAPLING.get());
        output.accept(ModItems.JOSHUA_STAIRS.get());
        output.accept(ModItems.JOSHUA_SLAB.get());
        output.accept(ModItems.JOSHUA_FENCE.get());
        output.accept(ModItems.JOSHUA_FENCE_GATE.get());
        output.accept(ModItems.JOSHUA_DOOR.get());
        output.accept(ModItems.JOSHUA_TRAPDOOR.get());
        output.accept(ModItems.JOSHUA_BUTTON.get());
        output.accept(ModItems.JOSHUA_PRESSURE_PLATE.get());
        output.accept(ModItems.JOSHUA_SIGN.get());
        output.accept(ModItems.JOSHUA_HANGING_SIGN.get());
        output.accept(ModItems.KAPOK_LOG.get());
        output.accept(ModItems.KAPOK_WOOD.get());
        output.accept(ModItems.KAPOK_PLANKS.get());
        output.accept(ModItems.STRIPPED_KAPOK_LOG.get());
        output.accept(ModItems.STRIPPED_KAPOK_WOOD.get());
        output.accept(ModItems.KAPOK_LEAVES.get());
        output.accept(ModItems.KAPOK_SAPLING.get());
        output.accept(ModItems.KAPOK_STAIRS.get());
        output.accept(ModItems.KAPOK_SLAB.get());
        output.accept(ModItems.KAPOK_FENCE.get());
        output.accept(ModItems.KAPOK_FENCE_GATE.get());
        output.accept(ModItems.KAPOK_DOOR.get());
        output.accept(ModItems.KAPOK_TRAPDOOR.get());
        output.accept(ModItems.KAPOK_BUTTON.get());
        output.accept(ModItems.KAPOK_PRESSURE_PLATE.get());
        output.accept(ModItems.KAPOK_SIGN.get());
        output.accept(ModItems.KAPOK_HANGING_SIGN.get());
        output.accept(ModItems.LARCH_LOG.get());
        output.accept(ModItems.LARCH_WOOD.get());
        output.accept(ModItems.LARCH_PLANKS.get());
        output.accept(ModItems.STRIPPED_LARCH_LOG.get());
        output.accept(ModItems.STRIPPED_LARCH_WOOD.get());
        output.accept(ModItems.LARCH_LEAVES.get());
        output.accept(ModItems.LARCH_SAPLING.get());
        // Golden larch leaves follow the larch sapling, making eighteen entries; the golden larch
        // sapling is in ruFlora.
        output.accept(ModItems.GOLDEN_LARCH_LEAVES.get());
        output.accept(ModItems.LARCH_STAIRS.get());
        output.accept(ModItems.LARCH_SLAB.get());
        output.accept(ModItems.LARCH_FENCE.get());
        output.accept(ModItems.LARCH_FENCE_GATE.get());
        output.accept(ModItems.LARCH_DOOR.get());
        output.accept(ModItems.LARCH_TRAPDOOR.get());
        output.accept(ModItems.LARCH_BUTTON.get());
        output.accept(ModItems.LARCH_PRESSURE_PLATE.get());
        output.accept(ModItems.LARCH_SIGN.get());
        output.accept(ModItems.LARCH_HANGING_SIGN.get());
        output.accept(ModItems.MAGNOLIA_LOG.get());
        output.accept(ModItems.MAGNOLIA_WOOD.get());
        output.accept(ModItems.MAGNOLIA_PLANKS.get());
        output.accept(ModItems.STRIPPED_MAGNOLIA_LOG.get());
        output.accept(ModItems.STRIPPED_MAGNOLIA_WOOD.get());
        output.accept(ModItems.MAGNOLIA_LEAVES.get());
        output.accept(ModItems.MAGNOLIA_SAPLING.get());
        // Three coloured magnolia leaves follow the sapling, making twenty entries; their saplings
        // are in ruFlora.
        output.accept(ModItems.BLUE_MAGNOLIA_LEAVES.get());
        output.accept(ModItems.PINK_MAGNOLIA_LEAVES.get());
        output.accept(ModItems.WHITE_MAGNOLIA_LEAVES.get());
        output.accept(ModItems.MAGNOLIA_STAIRS.get());
        output.accept(ModItems.MAGNOLIA_SLAB.get());
        output.accept(ModItems.MAGNOLIA_FENCE.get());
        output.accept(ModItems.MAGNOLIA_FENCE_GATE.get());
        output.accept(ModItems.MAGNOLIA_DOOR.get());
        output.accept(ModItems.MAGNOLIA_TRAPDOOR.get());
        output.accept(ModItems.MAGNOLIA_BUTTON.get());
        output.accept(ModItems.MAGNOLIA_PRESSURE_PLATE.get());
        output.accept(ModItems.MAGNOLIA_SIGN.get());
        output.accept(ModItems.MAGNOLIA_HANGING_SIGN.get());
        output.accept(ModItems.MAPLE_LOG.get());
        output.accept(ModItems.MAPLE_WOOD.get());
        output.accept(ModItems.MAPLE_PLANKS.get());
        output.accept(ModItems.STRIPPED_MAPLE_LOG.get());
        output.accept(ModItems.STRIPPED_MAPLE_WOOD.get());
        output.accept(ModItems.MAPLE_LEAVES.get());
        output.accept(ModItems.MAPLE_SAPLING.get());
        // Red and orange maple leaves follow the sapling, making nineteen entries; their saplings
        // are in ruFlora.
        output.accept(ModItems.RED_MAPLE_LEAVES.get());
        output.accept(ModItems.ORANGE_MAPLE_LEAVES.get());
        output.accept(ModItems.MAPLE_STAIRS.get());
        output.accept(ModItems.MAPLE_SLAB.get());
        output.accept(ModItems.MAPLE_FENCE.get());
        output.accept(ModItems.MAPLE_FENCE_GATE.get());
        output.accept(ModItems.MAPLE_DOOR.get());
        output.accept(ModItems.MAPLE_TRAPDOOR.get());
        output.accept(ModItems.MAPLE_BUTTON.get());
        output.accept(ModItems.MAPLE_PRESSURE_PLATE.get());
        output.accept(ModItems.MAPLE_SIGN.get());
        output.accept(ModItems.MAPLE_HANGING_SIGN.get());
        output.accept(ModItems.PALM_LOG.get());
        output.accept(ModItems.PALM_WOOD.get());
        output.accept(ModItems.PALM_PLANKS.get());
        output.accept(ModItems.STRIPPED_PALM_LOG.get());
        output.accept(ModItems.STRIPPED_PALM_WOOD.get());
        output.accept(ModItems.PALM_LEAVES.get());
        output.accept(ModItems.PALM_SAPLING.get());
        output.accept(ModItems.PALM_STAIRS.get());
        output.accept(ModItems.PALM_SLAB.get());
        output.accept(ModItems.PALM_FENCE.get());
        output.accept(ModItems.PALM_FENCE_GATE.get());
        output.accept(ModItems.PALM_DOOR.get());
        output.accept(ModItems.PALM_TRAPDOOR.get());
        output.accept(ModItems.PALM_BUTTON.get());
        output.accept(ModItems.PALM_PRESSURE_PLATE.get());
        output.accept(ModItems.PALM_SIGN.get());
        output.accept(ModItems.PALM_HANGING_SIGN.get());
        output.accept(ModItems.PINE_LOG.get());
        output.accept(ModItems.PINE_WOOD.get());
        output.accept(ModItems.PINE_PLANKS.get());
        output.accept(ModItems.STRIPPED_PINE_LOG.get());
        output.accept(ModItems.STRIPPED_PINE_WOOD.get());
        output.accept(ModItems.PINE_LEAVES.get());
        output.accept(ModItems.PINE_SAPLING.get());
        output.accept(ModItems.PINE_STAIRS.get());
        output.accept(ModItems.PINE_SLAB.get());
        output.accept(ModItems.PINE_FENCE.get());
        output.accept(ModItems.PINE_FENCE_GATE.get());
        output.accept(ModItems.PINE_DOOR.get());
        output.accept(ModItems.PINE_TRAPDOOR.get());
        output.accept(ModItems.PINE_BUTTON.get());
        output.accept(ModItems.PINE_PRESSURE_PLATE.get());
        output.accept(ModItems.PINE_SIGN.get());
        output.accept(ModItems.PINE_HANGING_SIGN.get());
        output.accept(ModItems.REDWOOD_LOG.get());
        output.accept(ModItems.REDWOOD_WOOD.get());
        output.accept(ModItems.REDWOOD_PLANKS.get());
        output.accept(ModItems.STRIPPED_REDWOOD_LOG.get());
        output.accept(ModItems.STRIPPED_REDWOOD_WOOD.get());
        output.accept(ModItems.REDWOOD_LEAVES.get());
        output.accept(ModItems.REDWOOD_SAPLING.get());
        output.accept(ModItems.REDWOOD_STAIRS.get());
        output.accept(ModItems.REDWOOD_SLAB.get());
        output.accept(ModItems.REDWOOD_FENCE.get());
        output.accept(ModItems.REDWOOD_FENCE_GATE.get());
        output.accept(ModItems.REDWOOD_DOOR.get());
        output.accept(ModItems.REDWOOD_TRAPDOOR.get());
        output.accept(ModItems.REDWOOD_BUTTON.get());
        output.accept(ModItems.REDWOOD_PRESSURE_PLATE.get());
        output.accept(ModItems.REDWOOD_SIGN.get());
        output.accept(ModItems.REDWOOD_HANGING_SIGN.get());
        output.accept(ModItems.SILVER_BIRCH_LOG.get());
        output.accept(ModItems.SILVER_BIRCH_WOOD.get());
        output.accept(ModItems.SILVER_BIRCH_PLANKS.get());
        output.accept(ModItems.STRIPPED_SILVER_BIRCH_LOG.get());
        output.accept(ModItems.STRIPPED_SILVER_BIRCH_WOOD.get());
        // Silver birch has leaves but no sapling here, sixteen entries; the silver birch sapling
        // is in ruFlora.
        output.accept(ModItems.SILVER_BIRCH_LEAVES.get());
        output.accept(ModItems.SILVER_BIRCH_STAIRS.get());
        output.accept(ModItems.SILVER_BIRCH_SLAB.get());
        output.accept(ModItems.SILVER_BIRCH_FENCE.get());
        output.accept(ModItems.SILVER_BIRCH_FENCE_GATE.get());
        output.accept(ModItems.SILVER_BIRCH_DOOR.get());
        output.accept(ModItems.SILVER_BIRCH_TRAPDOOR.get());
        output.accept(ModItems.SILVER_BIRCH_BUTTON.get());
        output.accept(ModItems.SILVER_BIRCH_PRESSURE_PLATE.get());
        output.accept(ModItems.SILVER_BIRCH_SIGN.get());
        output.accept(ModItems.SILVER_BIRCH_HANGING_SIGN.get());
        output.accept(ModItems.SMALL_OAK_LOG.get());
        output.accept(ModItems.SMALL_OAK_WOOD.get());
        output.accept(ModItems.SMALL_OAK_PLANKS.get());
        output.accept(ModItems.STRIPPED_SMALL_OAK_LOG.get());
        output.accept(ModItems.STRIPPED_SMALL_OAK_WOOD.get());
        // Small oak has neither leaves nor sapling, so stairs follow straight after the stripped
        // wood, fifteen entries.
        output.accept(ModItems.SMALL_OAK_STAIRS.get());
        output.accept(ModItems.SMALL_OAK_SLAB.get());
        output.accept(ModItems.SMALL_OAK_FENCE.get());
        output.accept(ModItems.SMALL_OAK_FENCE_GATE.get());
        output.accept(ModItems.SMALL_OAK_DOOR.get());
        output.accept(ModItems.SMALL_OAK_TRAPDOOR.get());
        output.accept(ModItems.SMALL_OAK_BUTTON.get());
        output.accept(ModItems.SMALL_OAK_PRESSURE_PLATE.get());
        output.accept(ModItems.SMALL_OAK_SIGN.get());
        output.accept(ModItems.SMALL_OAK_HANGING_SIGN.get());
        output.accept(ModItems.SOCOTRA_LOG.get());
        output.accept(ModItems.SOCOTRA_WOOD.get());
        output.accept(ModItems.SOCOTRA_PLANKS.get());
        output.accept(ModItems.STRIPPED_SOCOTRA_LOG.get());
        output.accept(ModItems.STRIPPED_SOCOTRA_WOOD.get());
        output.accept(ModItems.SOCOTRA_LEAVES.get());
        output.accept(ModItems.SOCOTRA_SAPLING.get());
        output.accept(ModItems.SOCOTRA_STAIRS.get());
        output.accept(ModItems.SOCOTRA_SLAB.get());
        output.accept(ModItems.SOCOTRA_FENCE.get());
        output.accept(ModItems.SOCOTRA_FENCE_GATE.get());
        output.accept(ModItems.SOCOTRA_DOOR.get());
        output.accept(ModItems.SOCOTRA_TRAPDOOR.get());
        output.accept(ModItems.SOCOTRA_BUTTON.get());
        output.accept(ModItems.SOCOTRA_PRESSURE_PLATE.get());
        output.accept(ModItems.SOCOTRA_SIGN.get());
        output.accept(ModItems.SOCOTRA_HANGING_SIGN.get());
        output.accept(ModItems.WILLOW_LOG.get());
        output.accept(ModItems.WILLOW_WOOD.get());
        output.accept(ModItems.WILLOW_PLANKS.get());
        output.accept(ModItems.STRIPPED_WILLOW_LOG.get());
        output.accept(ModItems.STRIPPED_WILLOW_WOOD.get());
        output.accept(ModItems.WILLOW_LEAVES.get());
        output.accept(ModItems.WILLOW_SAPLING.get());
        output.accept(ModItems.WILLOW_STAIRS.get());
        output.accept(ModItems.WILLOW_SLAB.get());
        output.accept(ModItems.WILLOW_FENCE.get());
        output.accept(ModItems.WILLOW_FENCE_GATE.get());
        output.accept(ModItems.WILLOW_DOOR.get());
        output.accept(ModItems.WILLOW_TRAPDOOR.get());
        output.accept(ModItems.WILLOW_BUTTON.get());
        output.accept(ModItems.WILLOW_PRESSURE_PLATE.get());
        output.accept(ModItems.WILLOW_SIGN.get());
        output.accept(ModItems.WILLOW_HANGING_SIGN.get());
        output.accept(ModItems.WISTERIA_LOG.get());
        output.accept(ModItems.WISTERIA_WOOD.get());
        output.accept(ModItems.WISTERIA_PLANKS.get());
        output.accept(ModItems.STRIPPED_WISTERIA_LOG.get());
        output.accept(ModItems.STRIPPED_WISTERIA_WOOD.get());
        output.accept(ModItems.WISTERIA_LEAVES.get());
        output.accept(ModItems.WISTERIA_SAPLING.get());
        // Sky, lavender and salmon wisteria leaves follow the sapling, making twenty entries;
        // their saplings are in ruFlora.
        output.accept(ModItems.SKY_WISTERIA_LEAVES.get());
        output.accept(ModItems.LAVENDER_WISTERIA_LEAVES.get());
        output.accept(ModItems.SALMON_WISTERIA_LEAVES.get());
        output.accept(ModItems.WISTERIA_STAIRS.get());
        output.accept(ModItems.WISTERIA_SLAB.get());
        output.accept(ModItems.WISTERIA_FENCE.get());
        output.accept(ModItems.WISTERIA_FENCE_GATE.get());
        output.accept(ModItems.WISTERIA_DOOR.get());
        output.accept(ModItems.WISTERIA_TRAPDOOR.get());
        output.accept(ModItems.WISTERIA_BUTTON.get());
        output.accept(ModItems.WISTERIA_PRESSURE_PLATE.get());
        output.accept(ModItems.WISTERIA_SIGN.get());
        output.accept(ModItems.WISTERIA_HANGING_SIGN.get());
        // These two leaf blocks have no wood family in this method; the dead pine and flowering
        // saplings that go with them are in ruFlora.
        output.accept(ModItems.DEAD_PINE_LEAVES.get());
        output.accept(ModItems.FLOWERING_LEAVES.get());
    }

    /**
     * Writes the ru plants and ground blocks in a fixed order: flowers, grasses, bioshrooms,
     * shrubs, a long vines group, ground blocks, then grass blocks and their plants. Several
     * saplings and leaves for families in ruWood live here rather than there.
     */
    public static void ruFlora(CreativeModeTab.Output output) {
        // The flowers run in alphabetical order from aster to yellow lupine; keep it when adding
        // one.
        output.accept(ModItems.ASTER.get());
        output.accept(ModItems.BLEEDING_HEART.get());
        output.accept(ModItems.BLUE_LUPINE.get());
        output.accept(ModItems.DAISY.get());
        output.accept(ModItems.FELICIA_DAISY.get());
        output.accept(ModItems.FIREWEED.get());
        output.accept(ModItems.HIBISCUS.get());
        output.accept(ModItems.HYSSOP.get());
        output.accept(ModItems.MALLOW.get());
        output.accept(ModItems.PINK_LUPINE.get());
        output.accept(ModItems.POPPY_BUSH.get());
        output.accept(ModItems.PURPLE_LUPINE.get());
        output.accept(ModItems.RED_LUPINE.get());
        output.accept(ModItems.SALMON_POPPY.get());
        output.accept(ModItems.SALMON_POPPY_BUSH.get());
        output.accept(ModItems.TSUBAKI.get());
        output.accept(ModItems.WARATAH.get());
        output.accept(ModItems.WHITE_SNOWBELLE.get());
        output.accept(ModItems.WHITE_TRILLIUM.get());
        output.accept(ModItems.WILTING_TRILLIUM.get());
        output.accept(ModItems.YELLOW_LUPINE.get());
        // Grasses and tall plants start here, after the last flower.
        output.accept(ModItems.BLADED_GRASS.get());
        output.accept(ModItems.SANDY_GRASS.get());
        output.accept(ModItems.FROZEN_GRASS.get());
        output.accept(ModItems.GRASS_SPROUTS.get());
        output.accept(ModItems.ASHEN_GRASS.get());
        output.accept(ModItems.SMALL_DESERT_SHRUB.get());
        output.accept(ModItems.STEPPE_GRASS.get());
        output.accept(ModItems.DEAD_STEPPE_SHRUB.get());
        output.accept(ModItems.SAGUARO_CACTUS_FLOWER.get());
        output.accept(ModItems.BARLEY.get());
        output.accept(ModItems.BLADED_TALL_GRASS.get());
        output.accept(ModItems.ELEPHANT_EAR.get());
        output.accept(ModItems.TASSEL.get());
        output.accept(ModItems.DAY_LILY.get());
        output.accept(ModItems.CORPSE_FLOWER.get());
        output.accept(ModItems.MYCOTOXIC_DAISY.get());
        output.accept(ModItems.GLISTER_BULB.get());
        output.accept(ModItems.GLISTER_SPIRE.get());
        output.accept(ModItems.TALL_COBALT_EARLIGHT.get());
        output.accept(ModItems.WINDSWEPT_GRASS.get());
        output.accept(ModItems.MEADOW_SAGE.get());
        // Bioshrooms
        output.accept(ModItems.BLUE_BIOSHROOM.get());
        // The short bioshrooms come blue, pink, green, yellow, and the tall ones below repeat that
        // colour order.
        output.accept(ModItems.PINK_BIOSHROOM.get());
        output.accept(ModItems.GREEN_BIOSHROOM.get());
        output.accept(ModItems.YELLOW_BIOSHROOM.get());
        output.accept(ModItems.TALL_BLUE_BIOSHROOM.get());
        output.accept(ModItems.TALL_PINK_BIOSHROOM.get());
        output.accept(ModItems.TALL_GREEN_BIOSHROOM.get());
        output.accept(ModItems.TALL_YELLOW_BIOSHROOM.get());
        // Shrubs
        output.accept(ModItems.ACACIA_SHRUB.get());
        output.accept(ModItems.ASHEN_SHRUB.get());
        output.accept(ModItems.BAOBAB_SHRUB.get());
        output.accept(ModItems.BIRCH_SHRUB.get());
        output.accept(ModItems.BLACKWOOD_SHRUB.get());
        output.accept(ModItems.BLUE_MAGNOLIA_SHRUB.get());
        output.accept(ModItems.BRIMWOOD_SHRUB.get());
        output.accept(ModItems.CYPRESS_SHRUB.get());
        output.accept(ModItems.DARK_OAK_SHRUB.get());
        output.accept(ModItems.DEAD_PINE_SHRUB.get());
        output.accept(ModItems.EUCALYPTUS_SHRUB.get());
        output.accept(ModItems.FLOWERING_SHRUB.get());
        output.accept(ModItems.GOLDEN_LARCH_SHRUB.get());
        output.accept(ModItems.JOSHUA_SHRUB.get());
        output.accept(ModItems.JUNGLE_SHRUB.get());
        output.accept(ModItems.KAPOK_SHRUB.get());
        output.accept(ModItems.LARCH_SHRUB.get());
        output.accept(ModItems.LAVENDER_WISTERIA_SHRUB.get());
        output.accept(ModItems.MAGNOLIA_SHRUB.get());
        output.accept(ModItems.MAPLE_SHRUB.get());
        output.accept(ModItems.OAK_SHRUB.get());
        output.accept(ModItems.ORANGE_MAPLE_SHRUB.get());
        output.accept(ModItems.PALM_SHRUB.get());
        output.accept(ModItems.PINE_SHRUB.get());
        output.accept(ModItems.PINK_MAGNOLIA_SHRUB.get());
        output.accept(ModItems.RED_MAPLE_SHRUB.get());
        output.accept(ModItems.REDWOOD_SHRUB.get());
        output.accept(ModItems.SALMON_WISTERIA_SHRUB.get());
        output.accept(ModItems.SILVER_BIRCH_SHRUB.get());
        output.accept(ModItems.SKY_WISTERIA_SHRUB.get());
        output.accept(ModItems.SOCOTRA_SHRUB.get());
        output.accept(ModItems.SPRUCE_SHRUB.get());
        output.accept(ModItems.WHITE_MAGNOLIA_SHRUB.get());
        output.accept(ModItems.WILLOW_SHRUB.get());
        // Vines
        output.accept(ModItems.WISTERIA_VINES.get());
        output.accept(ModItems.HANGING_EARLIGHT.get());
        output.accept(ModItems.DROPLEAF.get());
        output.accept(ModItems.SPANISH_MOSS.get());
        output.accept(ModItems.KAPOK_VINES.get());
        output.accept(ModItems.GLISTERING_IVY.get());
        // After the vines the same group goes on with ground cover, the coneflowers and leaf
        // litter.
        output.accept(ModItems.CLOVER.get());
        output.accept(ModItems.ORANGE_CONEFLOWER.get());
        output.accept(ModItems.PURPLE_CONEFLOWER.get());
        output.accept(ModItems.MYCOTOXIC_MUSHROOMS.get());
        output.accept(ModItems.FLOWERING_LILY_PAD.get());
        output.accept(ModItems.MAPLE_LEAF_LITTER.get());
        output.accept(ModItems.RED_MAPLE_LEAF_LITTER.get());
        output.accept(ModItems.ORANGE_MAPLE_LEAF_LITTER.get());
        output.accept(ModItems.SILVER_BIRCH_LEAF_LITTER.get());
        // Apple oak leaves and sapling appear only here; ruWood has no apple oak family.
        output.accept(ModItems.APPLE_OAK_LEAVES.get());
        output.accept(ModItems.APPLE_OAK_SAPLING.get());
        // The saplings from here to the sky wisteria sapling pair with leaves in ruWood:
        // flowering, ashen, dead pine, golden larch, red and orange maple, silver birch, the three
        // magnolias and the three wisterias.
        output.accept(ModItems.FLOWERING_SAPLING.get());
        output.accept(ModItems.ASHEN_SAPLING.get());
        output.accept(ModItems.DEAD_PINE_SAPLING.get());
        output.accept(ModItems.GOLDEN_LARCH_SAPLING.get());
        output.accept(ModItems.RED_MAPLE_SAPLING.get());
        output.accept(ModItems.ORANGE_MAPLE_SAPLING.get());
        output.accept(ModItems.SILVER_BIRCH_SAPLING.get());
        output.accept(ModItems.BLUE_MAGNOLIA_SAPLING.get());
        output.accept(ModItems.PINK_MAGNOLIA_SAPLING.get());
        output.accept(ModItems.WHITE_MAGNOLIA_SAPLING.get());
        output.accept(ModItems.LAVENDER_WISTERIA_SAPLING.get());
        output.accept(ModItems.SALMON_WISTERIA_SAPLING.get());
        output.accept(ModItems.SKY_WISTERIA_SAPLING.get());
        // The three magnolia flower blocks keep the blue, pink, white order of the magnolia
        // saplings just above.
        output.accept(ModItems.BLUE_MAGNOLIA_FLOWERS.get());
        output.accept(ModItems.PINK_MAGNOLIA_FLOWERS.get());
        output.accept(ModItems.WHITE_MAGNOLIA_FLOWERS.get());
        output.accept(ModItems.HYACINTH_FLOWERS.get());
        // Ground blocks
        output.accept(ModItems.PEAT_DIRT.get());
        output.accept(ModItems.PEAT_COARSE_DIRT.get());
        output.accept(ModItems.SILT_DIRT.get());
        output.accept(ModItems.SILT_COARSE_DIRT.get());
        output.accept(ModItems.ASHEN_DIRT.get());
        output.accept(ModItems.PEAT_PODZOL.get());
        output.accept(ModItems.SILT_PODZOL.get());
        output.accept(ModItems.ARGILLITE.get());
        output.accept(ModItems.MOSSY_STONE.get());
        output.accept(ModItems.COBALT_OBSIDIAN.get());
        output.accept(ModItems.PEAT_MUD.get());
        // The plain bioshroom blocks come blue, pink, yellow, green, the same order as the stems
        // further down.
        output.accept(ModItems.BLUE_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.PINK_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.YELLOW_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.GREEN_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.OVERGROWN_BONE_BLOCK.get());
        output.accept(ModItems.GLISTERING_WART.get());
        output.accept(ModItems.CHALK.get());
        output.accept(ModItems.CHALK_BRICKS.get());
        output.accept(ModItems.POLISHED_CHALK.get());
        output.accept(ModItems.BLACKSTONE_CLUSTER.get());
        // The glowing bioshroom blocks come pink, yellow, blue, green, an order different from the
        // plain blocks above.
        output.accept(ModItems.GLOWING_PINK_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.GLOWING_YELLOW_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.GLOWING_BLUE_BIOSHROOM_BLOCK.get());
        output.accept(ModItems.GLOWING_GREEN_BIOSHROOM_BLOCK.get());
        // The chalk pillar, stairs and slabs follow the chalk, chalk bricks and polished chalk,
        // each shape listed for the three chalk kinds in that order.
        output.accept(ModItems.CHALK_PILLAR.get());
        output.accept(ModItems.CHALK_STAIRS.get());
        output.accept(ModItems.CHALK_BRICK_STAIRS.get());
        output.accept(ModItems.POLISHED_CHALK_STAIRS.get());
        output.accept(ModItems.CHALK_SLAB.get());
        output.accept(ModItems.CHALK_BRICK_SLAB.get());
        output.accept(ModItems.POLISHED_CHALK_SLAB.get());
        // Grass blocks and nylium
        output.accept(ModItems.PEAT_GRASS_BLOCK.get());
        output.accept(ModItems.SILT_GRASS_BLOCK.get());
        output.accept(ModItems.ARGILLITE_GRASS_BLOCK.get());
        output.accept(ModItems.STONE_GRASS_BLOCK.get());
        output.accept(ModItems.CHALK_GRASS_BLOCK.get());
        output.accept(ModItems.BRIMSPROUT_NYLIUM.get());
        output.accept(ModItems.COBALT_NYLIUM.get());
        output.accept(ModItems.GLISTERING_NYLIUM.get());
        output.accept(ModItems.MYCOTOXIC_MOSS.get());
        output.accept(ModItems.VIRIDESCENT_NYLIUM.get());
        output.accept(ModItems.DEEPSLATE_VIRIDESCENT_NYLIUM.get());
        output.accept(ModItems.PRISMOSS.get());
        output.accept(ModItems.DEEPSLATE_PRISMOSS.get());
        output.accept(ModItems.COBALT_EARLIGHT.get());
        output.accept(ModItems.COBALT_ROOTS.get());
        output.accept(ModItems.MYCOTOXIC_GRASS.get());
        output.accept(ModItems.GLISTERING_SPROUT.get());
        output.accept(ModItems.GLISTERING_FERN.get());
        output.accept(ModItems.GLISTERING_BLOOM.get());
        // The bioshroom stems keep the blue, pink, yellow, green order of the plain bioshroom
        // blocks.
        output.accept(ModItems.BLUE_BIOSHROOM_STEM.get());
        output.accept(ModItems.PINK_BIOSHROOM_STEM.get());
        output.accept(ModItems.YELLOW_BIOSHROOM_STEM.get());
        output.accept(ModItems.GREEN_BIOSHROOM_STEM.get());
        output.accept(ModItems.DORCEL.get());
        output.accept(ModItems.CATTAIL.get());
        output.accept(ModItems.SAGUARO_CACTUS.get());
        output.accept(ModItems.BARREL_CACTUS.get());
        output.accept(ModItems.JOSHUA_BEARD.get());
        output.accept(ModItems.PALM_BEARD.get());
        // The joshua leaves are listed here, which is why the joshua family in ruWood has no
        // leaves entry.
        output.accept(ModItems.JOSHUA_LEAVES.get());
        output.accept(ModItems.HYACINTH_BLOOM.get());
        output.accept(ModItems.DUCKWEED.get());
        output.accept(ModItems.BRIMSPROUT.get());
        output.accept(ModItems.ASH.get());
        output.accept(ModItems.ASH_VENT.get());
        output.accept(ModItems.TALL_HYACINTH_STOCK.get());
        output.accept(ModItems.ICICLE.get());
        output.accept(ModItems.SALMONBERRY_BUSH.get());
        output.accept(ModItems.DUSKTRAP.get());
        output.accept(ModItems.PRISMOSS_SPROUT.get());
        output.accept(ModItems.PRISMARITE_CLUSTER.get());
        output.accept(ModItems.CAVE_HYSSOP.get());
        output.accept(ModItems.LARGE_PRISMARITE_CLUSTER.get());
        output.accept(ModItems.HANGING_PRISMARITE.get());
        output.accept(ModItems.ICE_CRYSTAL_CLUSTER.get());
        output.accept(ModItems.LARGE_ICE_CRYSTAL_CLUSTER.get());
        // The sculk plants close the list, after the ice crystal clusters.
        output.accept(ModItems.SCULK_BLOSSOM.get());
        output.accept(ModItems.SCULK_TENDRIL.get());
        output.accept(ModItems.HANGING_SCULK_TENDRIL.get());
        output.accept(ModItems.SCULK_JAWS.get());
    }

    /**
     * Writes boats as pairs, each plain boat followed by its chest boat. The ten end families come
     * first in endWood order, then all twenty-one ru families in an order of their own, then
     * crimson and warped. That makes 33 pairs, 66 boat entries, and one last entry that is not a
     * boat: the mounted end portal frame.
     */
    public static void boats(CreativeModeTab.Output output) {
        // The end families begin with the dragon tree and keep the family order of endWood.
        output.accept(ModItems.DRAGON_TREE_BOAT.get());
        output.accept(ModItems.DRAGON_TREE_CHEST_BOAT.get());
        output.accept(ModItems.HELIX_TREE_BOAT.get());
        output.accept(ModItems.HELIX_TREE_CHEST_BOAT.get());
        output.accept(ModItems.LACUGROVE_BOAT.get());
        output.accept(ModItems.LACUGROVE_CHEST_BOAT.get());
        output.accept(ModItems.PYTHADENDRON_BOAT.get());
        output.accept(ModItems.PYTHADENDRON_CHEST_BOAT.get());
        output.accept(ModItems.LUCERNIA_BOAT.get());
        output.accept(ModItems.LUCERNIA_CHEST_BOAT.get());
        output.accept(ModItems.TENANEA_BOAT.get());
        output.accept(ModItems.TENANEA_CHEST_BOAT.get());
        output.accept(ModItems.UMBRELLA_TREE_BOAT.get());
        output.accept(ModItems.UMBRELLA_TREE_CHEST_BOAT.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_BOAT.get());
        output.accept(ModItems.MOSSY_GLOWSHROOM_CHEST_BOAT.get());
        output.accept(ModItems.JELLYSHROOM_BOAT.get());
        output.accept(ModItems.JELLYSHROOM_CHEST_BOAT.get());
        output.accept(ModItems.END_LOTUS_BOAT.get());
        output.accept(ModItems.END_LOTUS_CHEST_BOAT.get());
        // The ru families start here with blackwood; their order here differs from the
        // alphabetical order of ruWood.
        output.accept(ModItems.BLACKWOOD_BOAT.get());
        output.accept(ModItems.BLACKWOOD_CHEST_BOAT.get());
        output.accept(ModItems.BRIMWOOD_BOAT.get());
        output.accept(ModItems.BRIMWOOD_CHEST_BOAT.get());
        output.accept(ModItems.COBALT_BOAT.get());
        output.accept(ModItems.COBALT_CHEST_BOAT.get());
        output.accept(ModItems.JOSHUA_BOAT.get());
        output.accept(ModItems.JOSHUA_CHEST_BOAT.get());
        output.accept(ModItems.MAGNOLIA_BOAT.get());
        output.accept(ModItems.MAGNOLIA_CHEST_BOAT.get());
        output.accept(ModItems.MAPLE_BOAT.get());
        output.accept(ModItems.MAPLE_CHEST_BOAT.get());
        output.accept(ModItems.PALM_BOAT.get());
        output.accept(ModItems.PALM_CHEST_BOAT.get());
        output.accept(ModItems.PINE_BOAT.get());
        output.accept(ModItems.PINE_CHEST_BOAT.get());
        output.accept(ModItems.REDWOOD_BOAT.get());
        output.accept(ModItems.REDWOOD_CHEST_BOAT.get());
        output.accept(ModItems.WILLOW_BOAT.get());
        output.accept(ModItems.WILLOW_CHEST_BOAT.get());
        output.accept(ModItems.WISTERIA_BOAT.get());
        output.accept(ModItems.WISTERIA_CHEST_BOAT.get());
        output.accept(ModItems.LARCH_BOAT.get());
        output.accept(ModItems.LARCH_CHEST_BOAT.get());
        output.accept(ModItems.DEAD_BOAT.get());
        output.accept(ModItems.DEAD_CHEST_BOAT.get());
        output.accept(ModItems.EUCALYPTUS_BOAT.get());
        output.accept(ModItems.EUCALYPTUS_CHEST_BOAT.get());
        output.accept(ModItems.ASHEN_BOAT.get());
        output.accept(ModItems.ASHEN_CHEST_BOAT.get());
        output.accept(ModItems.SILVER_BIRCH_BOAT.get());
        output.accept(ModItems.SILVER_BIRCH_CHEST_BOAT.get());
        output.accept(ModItems.SMALL_OAK_BOAT.get());
        output.accept(ModItems.SMALL_OAK_CHEST_BOAT.get());
        output.accept(ModItems.BAOBAB_BOAT.get());
        output.accept(ModItems.BAOBAB_CHEST_BOAT.get());
        output.accept(ModItems.CYPRESS_BOAT.get());
        output.accept(ModItems.CYPRESS_CHEST_BOAT.get());
        output.accept(ModItems.KAPOK_BOAT.get());
        output.accept(ModItems.KAPOK_CHEST_BOAT.get());
        output.accept(ModItems.SOCOTRA_BOAT.get());
        output.accept(ModItems.SOCOTRA_CHEST_BOAT.get());
        // Crimson and warped boats sit after every modded wood family.
        output.accept(ModItems.CRIMSON_BOAT.get());
        output.accept(ModItems.CRIMSON_CHEST_BOAT.get());
        output.accept(ModItems.WARPED_BOAT.get());
        output.accept(ModItems.WARPED_CHEST_BOAT.get());
        // The mounted end portal frame is the final entry of this output, after the last boat
        // pair.
        output.accept(ModItems.MOUNTED_END_PORTAL_FRAME.get());
    }

    /**
     * Writes archeology blocks in a fixed order: dig blocks, vases, the archeology table, rotten
     * wood, cracked and infested mud bricks, then fossils. The brushes and the artifact from the
     * same item source are placed in the main tab, not here.
     */
    public static void archeology(CreativeModeTab.Output output) {
        output.accept(ModArcheologyItems.FOSSILIFEROUS_DIRT.get());
        output.accept(ModArcheologyItems.SUSPICIOUS_DIRT.get());
        output.accept(ModArcheologyItems.SUSPICIOUS_RED_SAND.get());
        // Vases come in pairs, the loot vase before its plain vase, for the plain, creeper and
        // green kinds.
        output.accept(ModArcheologyItems.LOOT_VASE.get());
        output.accept(ModArcheologyItems.VASE.get());
        output.accept(ModArcheologyItems.LOOT_VASE_CREEPER.get());
        output.accept(ModArcheologyItems.VASE_CREEPER.get());
        output.accept(ModArcheologyItems.LOOT_VASE_GREEN.get());
        output.accept(ModArcheologyItems.VASE_GREEN.get());
        output.accept(ModArcheologyItems.ARCHEOLOGY_TABLE.get());
        output.accept(ModArcheologyItems.CHISELED_BONE_BLOCK.get());
        // The rotten wood set lists log, planks, slab, stairs, fence, gate, trapdoor, door and
        // pressure plate, with the trapdoor before the door, unlike the shared sequence the wood
        // families use.
        output.accept(ModArcheologyItems.ROTTEN_LOG.get());
        output.accept(ModArcheologyItems.ROTTEN_PLANKS.get());
        output.accept(ModArcheologyItems.ROTTEN_SLAB.get());
        output.accept(ModArcheologyItems.ROTTEN_STAIRS.get());
        output.accept(ModArcheologyItems.ROTTEN_FENCE.get());
        output.accept(ModArcheologyItems.ROTTEN_FENCE_GATE.get());
        output.accept(ModArcheologyItems.ROTTEN_TRAPDOOR.get());
        output.accept(ModArcheologyItems.ROTTEN_DOOR.get());
        output.accept(ModArcheologyItems.ROTTEN_PRESSURE_PLATE.get());
        // The cracked mud bricks come before their slab and stairs, with the infested bricks after
        // them.
        output.accept(ModArcheologyItems.CRACKED_MUD_BRICKS.get());
        output.accept(ModArcheologyItems.CRACKED_MUD_BRICK_SLAB.get());
        output.accept(ModArcheologyItems.CRACKED_MUD_BRICK_STAIRS.get());
        output.accept(ModArcheologyItems.INFESTED_MUD_BRICKS.get());
        // Fossils come in threes, whole skeleton then head then body, for seven animals: villager,
        // ocelot, guardian, sheep, chicken, creeper, wolf, 21 entries.
        output.accept(ModArcheologyItems.VILLAGER_FOSSIL.get());
        output.accept(ModArcheologyItems.VILLAGER_FOSSIL_HEAD.get());
        output.accept(ModArcheologyItems.VILLAGER_FOSSIL_BODY.get());
        output.accept(ModArcheologyItems.OCELOT_FOSSIL.get());
        output.accept(ModArcheologyItems.OCELOT_FOSSIL_HEAD.get());
        output.accept(ModArcheologyItems.OCELOT_FOSSIL_BODY.get());
        output.accept(ModArcheologyItems.GUARDIAN_FOSSIL.get());
        output.accept(ModArcheologyItems.GUARDIAN_FOSSIL_HEAD.get());
        output.accept(ModArcheologyItems.GUARDIAN_FOSSIL_BODY.get());
        output.accept(ModArcheologyItems.SHEEP_FOSSIL.get());
        output.accept(ModArcheologyItems.SHEEP_FOSSIL_HEAD.get());
        output.accept(ModArcheologyItems.SHEEP_FOSSIL_BODY.get());
        output.accept(ModArcheologyItems.CHICKEN_FOSSIL.get());
        output.accept(ModArcheologyItems.CHICKEN_FOSSIL_HEAD.get());
        output.accept(ModArcheologyItems.CHICKEN_FOSSIL_BODY.get());
        output.accept(ModArcheologyItems.CREEPER_FOSSIL.get());
        output.accept(ModArcheologyItems.CREEPER_FOSSIL_HEAD.get());
        output.accept(ModArcheologyItems.CREEPER_FOSSIL_BODY.get());
        output.accept(ModArcheologyItems.WOLF_FOSSIL.get());
        output.accept(ModArcheologyItems.WOLF_FOSSIL_HEAD.get());
        // The wolf fossil body is the last entry, closing the final fossil group.
        output.accept(ModArcheologyItems.WOLF_FOSSIL_BODY.get());
    }

}
