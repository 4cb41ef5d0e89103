package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.item.BoomerangItem;
import com.renrito.exfilcraft.item.BreedingKibbleItem;
import com.renrito.exfilcraft.item.ButcherKnifeItem;
import com.renrito.exfilcraft.item.CapeItem;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.item.ContractItem;
import com.renrito.exfilcraft.item.CrypticSchematicItem;
import com.renrito.exfilcraft.item.EchoAxeItem;
import com.renrito.exfilcraft.item.EchoHoeItem;
import com.renrito.exfilcraft.item.EchoMaterials;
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
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registered items.
 */
public final class ModItems {

    /**
     * Every field below holds a deferred handle for the "exfilcraft" namespace. Calling get() on
     * one works only after this register has been attached to the mod event bus and has run.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    /** One rarity for everything premium. */
    public static final Rarity PREMIUM = Rarity.EPIC;
    /**
     * Only the cosmetic cape names use this colour. The Rebirth Sigil sets LIGHT_PURPLE on its
     * own.
     */
    private static final ChatFormatting PREMIUM_COLOUR = ChatFormatting.LIGHT_PURPLE;


    // ---- Echo boomerang ----------------------------------------------------
    public static final DeferredItem<BoomerangItem> ECHO_BOOMERANG =
            ITEMS.registerItem("echo_boomerang",
                    p -> new BoomerangItem(echoName(BoomerangItem.materialProperties(
                            p, EchoMaterials.ECHO_TOOL, 1.0), "Echo Boomerang")));

    // ---- Shields -----------------------------------------------------------
    public static final DeferredItem<Item> WOODEN_SHIELD = ITEMS.registerItem("wooden_shield",
            p -> new TieredShieldItem(shieldProps(p, 112, ItemTags.WOODEN_TOOL_MATERIALS)));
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
     * Of the vanilla tiers, only the netherite shield is marked fireResistant.
     */
    public static final DeferredItem<Item> NETHERITE_SHIELD = ITEMS.registerItem("netherite_shield",
            p -> new TieredShieldItem(shieldProps(p, 828, ItemTags.NETHERITE_TOOL_MATERIALS).fireResistant()));
    /**
     * This uses the same number as the netherite shield, but it repairs with
     * ModItemTags.ECHO_REPAIR and is not marked fireResistant.
     */
    public static final DeferredItem<Item> ECHO_SHIELD = ITEMS.registerItem("echo_shield",
            p -> new TieredShieldItem(
                    echoName(shieldProps(p, 828, ModItemTags.ECHO_REPAIR), "Echo Shield")));

    // ---- Wolf armour -------------------------------------------------------
    public static final DeferredItem<Item> LEATHER_WOLF_ARMOR = ITEMS.registerItem("leather_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.LEATHER)));
    public static final DeferredItem<Item> COPPER_WOLF_ARMOR = ITEMS.registerItem("copper_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.COPPER)));
    public static final DeferredItem<Item> IRON_WOLF_ARMOR = ITEMS.registerItem("iron_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.IRON)));
    public static final DeferredItem<Item> GOLDEN_WOLF_ARMOR = ITEMS.registerItem("golden_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.GOLD)));
    public static final DeferredItem<Item> DIAMOND_WOLF_ARMOR = ITEMS.registerItem("diamond_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.DIAMOND)));
    /**
     * As with the shield, only the netherite tier among the vanilla materials is fire resistant.
     */
    public static final DeferredItem<Item> NETHERITE_WOLF_ARMOR = ITEMS.registerItem("netherite_wolf_armor",
            p -> new Item(p.wolfArmor(WolfArmorMaterials.NETHERITE).fireResistant()));
    public static final DeferredItem<Item> ECHO_WOLF_ARMOR = ITEMS.registerItem("echo_wolf_armor",
            p -> new Item(echoName(p.wolfArmor(WolfArmorMaterials.ECHO), "Echo Wolf Armor")));
    public static final DeferredItem<Item> ENDERITE_WOLF_ARMOR = ITEMS.registerItem("enderite_wolf_armor",
            p -> new Item(enderiteName(p.wolfArmor(WolfArmorMaterials.ENDERITE), "Enderite Wolf Armor")));

    // ---- Horse / nautilus barding ------------------------------------------
    public static final DeferredItem<Item> ECHO_HORSE_ARMOR = ITEMS.registerItem("echo_horse_armor",
            p -> new Item(echoName(barding(p, EchoMaterials.ECHO_ARMOR).horseArmor(EchoMaterials.ECHO_ARMOR), "Echo Horse Armor")));
    /**
     * The same armour material is passed to both barding and horseArmor.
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
     * The entity type is resolved only when the item is built. The entity registry must already
     * hold ARCHEVOKER by then, or this get() fails.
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
     * The registry id and the shown name differ here. This item is shown as "Legendary Weapon
     * Pattern", and ids, recipes and tags must use "weapon_blueprint".
     */
    public static final DeferredItem<Item> WEAPON_BLUEPRINT = ITEMS.registerItem("weapon_blueprint",
            p -> new Item(questProps(p).stacksTo(1)
                    .component(DataComponents.ITEM_NAME,
                            Component.literal("Legendary Weapon Pattern").withStyle(ChatFormatting.GOLD))));
    /**
     * The id is "suppliers_map" but the shown name is "Supplier's Route".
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
     * A constructor reference passes the properties through unchanged, so any stack size or
     * component comes from the item class itself.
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
    public static final DeferredItem<UnidentifiedBookItem> UNIDENTIFIED_BOOK_2 = registerBook("unidentified_book_2", 2);
    public static final DeferredItem<UnidentifiedBookItem> UNIDENTIFIED_BOOK_3 = registerBook("unidentified_book_3", 3);

    /**
     * Each tier becomes its own item, and the tier number is handed to UnidentifiedBookItem as it
     * stands.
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
    public static final DeferredItem<Item> STURDY_BONES      = registerCollectible("sturdy_bones",      "Sturdy Bones");
    public static final DeferredItem<Item> GLARING_EYE       = registerCollectible("glaring_eye",       "Glaring Eye");
    /** Rancid Flesh — edible; eating it has an 80% chance to give Hunger. */
    public static final DeferredItem<Item> RANCID_FLESH = registerCollectible("rancid_flesh", "Rancid Flesh",
            p -> p.food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.125f).build(),
                    net.minecraft.world.item.component.Consumables.defaultFood().onConsume(
                            new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.HUNGER, 750, 0), 0.8f))
                            .build()));
    /**
     * Only the factory differs from a plain collectible; identity leaves the properties as the
     * shared collectible setup built them.
     */
    public static final DeferredItem<Item> REINFORCED_ARROWS = registerCollectible("reinforced_arrows",
            "Reinforced Arrows", java.util.function.UnaryOperator.identity(),
            com.renrito.exfilcraft.item.ReinforcedArrowItem::new);
    /** Glowing Pearl — stacks to 16, behaviour in GlowingPearlItem. */
    public static final DeferredItem<Item> GLOWING_PEARL = registerCollectible("glowing_pearl",
            "Glowing Pearl", p -> p.stacksTo(16), com.renrito.exfilcraft.item.GlowingPearlItem::new);
    public static final DeferredItem<Item> STRENGTHENED_STRING = registerCollectible("strengthened_string", "Strengthened String");
    public static final DeferredItem<Item> SHARPENED_FLINT     = registerCollectible("sharpened_flint", "Sharpened Flint");

    /** Collectible: NO_TRADE, glint, gold display name. */
    private static DeferredItem<Item> registerCollectible(String id, String name) {
        // The overloads chain down to one builder. This one applies no extra properties and uses
        // Item::new as the factory.
        return registerCollectible(id, name, java.util.function.UnaryOperator.identity());
    }

    /** Collectible with item-properties customisation (e.g. stack size). */
    private static DeferredItem<Item> registerCollectible(String id, String name,
            java.util.function.UnaryOperator<Item.Properties> configure) {
        // This overload keeps Item::new but lets the caller adjust the properties, for example the
        // stack size.
        return registerCollectible(id, name, configure, Item::new);
    }

    /** Collectible with a custom {@link Item} factory instead of the default {@code Item::new}. */
    private static DeferredItem<Item> registerCollectible(String id, String name,
            java.util.function.UnaryOperator<Item.Properties> configure,
            java.util.function.Function<Item.Properties, Item> factory) {
        // The NO_TRADE flag, the glint and the gold ITEM_NAME are set before configure runs. A
        // configure step can therefore replace any of them, since a later component of the same
        // type overwrites the earlier one. The factory receives the properties only after
        // configure has run.
        return ITEMS.registerItem(id, p -> factory.apply(configure.apply(p
                .component(ModDataComponents.NO_TRADE.get(), true)
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                .component(DataComponents.ITEM_NAME,
                        Component.literal(name).withStyle(ChatFormatting.GOLD)))));
    }

    // ---- Faction capes: the tier-0 cape per faction -----------------------
    private static String tierKey(Faction f, int tier) { return f.id() + "_" + tier; }

    /**
     * Static fields initialise in the order written, and this call registers through ITEMS. Every
     * map field built by a register method must therefore stay below ITEMS, or the loop would hit
     * a null ITEMS while the class loads.
     */
    public static final Map<Faction, DeferredItem<CapeItem>> FACTION_CAPES = registerCapes();
    private static Map<Faction, DeferredItem<CapeItem>> registerCapes() {
        // Every Faction gets an entry, so FACTION_CAPES.get never returns null for a non-null
        // faction.
        java.util.EnumMap<Faction, DeferredItem<CapeItem>> m = new java.util.EnumMap<>(Faction.class);
        for (Faction f : Faction.values()) {
            // The base cape is named with the faction's display name and has no tier numeral. It
            // is built with tier 0.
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
    private static Map<String, DeferredItem<CapeItem>> registerTierCapes() {
        // Insertion order is kept: factions in enum order, and within each faction, tiers in
        // ascending order.
        java.util.LinkedHashMap<String, DeferredItem<CapeItem>> m = new java.util.LinkedHashMap<>();
        for (Faction f : Faction.values()) {
            // Tiers run from 1 to count() inclusive; tier 0 lives in FACTION_CAPES. If count() is
            // 0 or less, no tier capes are registered, and capeFor returns null for every tier
            // other than 0.
            for (int tier = 1; tier <= com.renrito.exfilcraft.faction.CapeTiers.count(); tier++) {
                // The lambda runs later, when the register builds the item. It cannot capture the
                // loop variable tier, which changes, so each pass captures its own final copy.
                final int t = tier;
                // The map key and the registry id use different formats. For tier 2 the key is the
                // faction id plus "_2", from tierKey, while the item id is the faction id plus
                // "_cape_2". Always look up TIER_CAPES through tierKey, not by item id.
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
        // Tier 0 is read from FACTION_CAPES, which holds every Faction, so for a non-null faction
        // this never returns null. A null faction fails here, because the map returns null and
        // get() is then called on it.
        if (tier == 0) return FACTION_CAPES.get(f).get();
        // Negative tiers, and tiers above CapeTiers.count(), have no key in the map and give null.
        // A null faction fails earlier, inside tierKey.
        DeferredItem<CapeItem> d = TIER_CAPES.get(tierKey(f, tier));
        return d == null ? null : d.get();
    }

    /**
     * This is the base cape for a faction, the same as capeFor(f, 0).
     */
    public static Item capeFor(Faction f) { return capeFor(f, 0); }

    // ---- Cosmetic capes: one item per CosmeticCapes entry, keyed by cape id ----
    public static final Map<String, DeferredItem<CapeItem>> COSMETIC_CAPES = registerCosmeticCapes();
    private static Map<String, DeferredItem<CapeItem>> registerCosmeticCapes() {
        java.util.LinkedHashMap<String, DeferredItem<CapeItem>> m = new java.util.LinkedHashMap<>();
        for (com.renrito.exfilcraft.item.CosmeticCapes.Cape c
            : com.renrito.exfilcraft.item.CosmeticCapes.all()) {
            // Entries are stored under c.id() but registered as c.itemId(). If two entries share
            // an id(), both items are still registered, but only the later one stays in the map.
            // These capes pass the cape id to CapeItem, not a faction and tier.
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
    private static Map<Contract, DeferredItem<ContractItem>> registerContracts() {
        // Every Contract gets an entry, so contractItem never finds a missing key for a non-null
        // contract.
        java.util.EnumMap<Contract, DeferredItem<ContractItem>> m =
                new java.util.EnumMap<>(Contract.class);
        for (Contract c : Contract.values()) {
            // The registry id comes from c.itemId(), while the map is keyed by the enum constant
            // itself.
            m.put(c, ITEMS.registerItem(c.itemId(), p -> new ContractItem(
                    p.stacksTo(1), c)));
        }
        return m;
    }
    /**
     * This resolves the holder, so it must only run after registration. A null contract makes the
     * map lookup return null, which then fails.
     */
    public static Item contractItem(Contract c) { return CONTRACTS.get(c).get(); }
    /** The Contract an item IS, or null if it isn't one. */
    public static Contract contractFor(Item item) {
        // This is a linear scan that compares item instances by identity. It resolves every
        // contract holder, so it must only run after registration. A null or non-contract item
        // falls through and returns null.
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
     * The field name differs from the registry id "echo_axe". Unlike the pickaxe, the axe, shovel
     * and hoe pass p straight to echoProps with no tool attributes set here.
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
}
