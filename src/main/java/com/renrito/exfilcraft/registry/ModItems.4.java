package com.renrito.exfilcraft.registry;
import com.renrito.exfilcraft.item.BoltItem;
import com.renrito.exfilcraft.item.BoomerangItem;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.EchoArrowItem;
import com.renrito.exfilcraft.item.EchoAxeItem;
import com.renrito.exfilcraft.item.EchoFoods;
import com.renrito.exfilcraft.item.EchoHoeItem;
import com.renrito.exfilcraft.item.EchoMaterials;
import com.renrito.exfilcraft.item.EchoPickaxeItem;
import com.renrito.exfilcraft.item.EchoShovelItem;
import com.renrito.exfilcraft.item.EchoStaffItem;
import com.renrito.exfilcraft.item.EnderiteMaterials;
import com.renrito.exfilcraft.item.GreatswordItem;
import com.renrito.exfilcraft.item.HatchetItem;
import com.renrito.exfilcraft.item.QuiverItem;
import com.renrito.exfilcraft.item.ReinforcedTippedArrowItem;
import com.renrito.exfilcraft.item.SpectralBoltItem;
import com.renrito.exfilcraft.item.TieredShieldItem;
import com.renrito.exfilcraft.item.TippedBoltItem;
import com.renrito.exfilcraft.item.WarhammerItem;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.equipment.ArmorType;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Declared before every entry below. The other static fields call ITEMS while the class
     * initialises, which runs top to bottom, so moving this lower would leave it null for them.
     * Every id registered here lands in the exfilcraft namespace.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    public static final DeferredItem<EchoPickaxeItem> ECHO_PICKAXE =
            ITEMS.registerItem("echo_pickaxe", p -> new EchoPickaxeItem(
                    echoProps(p.pickaxe(EchoMaterials.ECHO_TOOL, 1.0F, -2.8F), "Echo Pickaxe")));

    /**
     * The field name and the registry id differ. Worlds, recipes and tags refer to the id
     * echo_axe.
     */
    public static final DeferredItem<EchoAxeItem> ECHO_TOOL_AXE =
            ITEMS.registerItem("echo_axe", p -> new EchoAxeItem(
                    echoProps(p, "Echo Axe")));

    public static final DeferredItem<EchoShovelItem> ECHO_SHOVEL =
            ITEMS.registerItem("echo_shovel", p -> new EchoShovelItem(
                    echoProps(p, "Echo Shovel")));

    public static final DeferredItem<EchoHoeItem> ECHO_HOE =
            ITEMS.registerItem("echo_hoe", p -> new EchoHoeItem(
                    echoProps(p, "Echo Hoe")));

    /**
     * These lists are only the icons cycled, in this order, in the empty base and addition slots
     * of the smithing screen. What can actually be upgraded is decided by smithing recipes. The
     * enderite template below uses the same layout.
     */
    private static SmithingTemplateItem echoUpgradeTemplate(Item.Properties p) {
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
     * Shorthand fixed to the echo_upgrade tier.
     */
    private static net.minecraft.network.chat.MutableComponent templateLine(String key) {
        return templateLine("echo_upgrade", key);
    }

    /**
     * Builds keys such as item.exfilcraft.smithing_template.enderite_upgrade.ingredients. Each key
     * needs a language file entry, or the raw key is shown.
     */
    private static net.minecraft.network.chat.MutableComponent templateLine(String tier, String key) {
        return Component.translatable("item.exfilcraft.smithing_template."
                + tier + "." + key);
    }

    /**
     * Points at vanilla sprites, so "helmet" gives minecraft:container/slot/helmet.
     */
    private static net.minecraft.resources.Identifier vanillaSlot(String name) {
        return net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/" + name);
    }

    public static final DeferredItem<EchoArrowItem> ECHO_ARROW =
            ITEMS.registerItem("echo_arrow", p -> new EchoArrowItem(p));

    /**
     * The 0.125 duration scale gives one eighth of the potion's duration on hit, so a 480-second
     * effect lasts 60 seconds. Contents start empty, and any potion comes from the stack's own
     * component. The item also carries the NO_TRADE marker and a forced glint.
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
     * Contents live in the bundle component, so each quiver stays a single item. It starts with an
     * empty contents value rather than none, so the component is present on a fresh quiver.
     */
    public static final DeferredItem<QuiverItem> QUIVER =
            ITEMS.registerItem("quiver", p ->
                    new QuiverItem(p.stacksTo(1)
                            .component(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY)));

    public static final DeferredItem<BoltItem> BOLT =
            ITEMS.registerItem("bolt", p -> new BoltItem(p));

    /**
     * Uses the same one-eighth duration scale as the reinforced tipped arrow, so a 480-second
     * potion gives 60 seconds.
     */
    public static final DeferredItem<TippedBoltItem> TIPPED_BOLT =
            ITEMS.registerItem("tipped_bolt", p -> new TippedBoltItem(
                    p.component(DataComponents.POTION_CONTENTS,
                            net.minecraft.world.item.alchemy.PotionContents.EMPTY)
                            .component(DataComponents.POTION_DURATION_SCALE, 0.125F)));

    public static final DeferredItem<SpectralBoltItem> SPECTRAL_BOLT =
            ITEMS.registerItem("spectral_bolt", p -> new SpectralBoltItem(p));

    /**
     * Setting a durability also limits the stack to one, so neither the bow nor the crossbow needs
     * stacksTo.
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
    public static final DeferredItem<Item> ECHO_APPLE =
            ITEMS.registerItem("echo_apple", p -> new Item(p
                    .food(EchoFoods.ECHO_APPLE, EchoFoods.ECHO_APPLE_CONSUMABLE)
                    .rarity(Rarity.RARE)));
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
     * The attack speed offset applies to the player's base of 4.0, so -2.4 gives 1.6 swings per
     * second. The pickaxes' -2.8 gives 1.2.
     */
    public static final DeferredItem<Item> ECHO_SWORD =
            ITEMS.registerItem("echo_sword", p -> new Item(
                    echoProps(p.sword(EchoMaterials.ECHO_TOOL, 3.0F, -2.4F), "Echo Sword")));
    /**
     * The echo and enderite spears share these nine values and differ only by material, so
     * changing one set without the other breaks that match.
     */
    public static final DeferredItem<Item> ECHO_SPEAR =
            ITEMS.registerItem("echo_spear", p -> new Item(echoProps(
                    p.spear(EchoMaterials.ECHO_TOOL,
                            1.15F, 1.2F, 0.4F,
                            2.5F, 9.0F,
                            5.5F, 5.1F, 8.75F, 4.6F),
                    "Echo Spear")));
  /**
   * The staff skips echoProps, so it gets no literal name, and its name comes from the translation
   * file. Stack size, durability and repair tag are all set here directly.
   */
  public static final DeferredItem<EchoStaffItem> ECHO_STAFF = ITEMS.registerItem("echo_staff", p ->
      new EchoStaffItem(p.stacksTo(1).durability(384).rarity(Rarity.RARE)
          .repairable(ModItemTags.ECHO_STAFF_REPAIR)
          .attributes(EchoStaffItem.createAttributes()), EchoStaffItem.Variant.ECHO));
    public static final DeferredItem<HatchetItem> ECHO_HATCHET =
            ITEMS.registerItem("echo_hatchet", p -> new HatchetItem(echoProps(
                    HatchetItem.materialProperties(p, EchoMaterials.ECHO_TOOL, 0.5),
                    "Echo Hatchet")));
    /**
     * fireResistant keeps a dropped heart from burning up in fire or lava.
     */
    public static final DeferredItem<Item> DRAGON_HEART =
        ITEMS.registerItem("dragon_heart", p -> new Item(p
            .stacksTo(16)
                .rarity(Rarity.EPIC)
                .fireResistant()));

  public static final DeferredItem<Item> ENDERITE_UPGRADE_TEMPLATE =
      ITEMS.registerItem("enderite_upgrade_template", p ->
          enderiteUpgradeTemplate(p.stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> ENDERITE_INGOT =
            ITEMS.registerSimpleItem("enderite_ingot");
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
     * Uses enderiteName, not enderiteProps, so this line does not force a stack size of 1; that is
     * left to DaggerItem.materialProperties. The greatsword, warhammer and boomerang below follow
     * the same pattern.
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
     * shieldProps sets a durability, which also limits the stack to one. Repairs take items from
     * the ENDERITE_REPAIR tag.
     */
    public static final DeferredItem<Item> ENDERITE_SHIELD =
            ITEMS.registerItem("enderite_shield",
                    p -> new TieredShieldItem(enderiteName(
                            shieldProps(p, 828, ModItemTags.ENDERITE_REPAIR), "Enderite Shield")));
    public static final DeferredItem<Item> ENDERITE_PICKAXE =
            ITEMS.registerItem("enderite_pickaxe", p -> new Item(enderiteProps(
                    p.pickaxe(EnderiteMaterials.ENDERITE_TOOL, 1.0F, -2.8F), "Enderite Pickaxe")));
    /**
     * Adds a 5.0 damage bonus on top of the material, and -3.0 gives 1.0 swing per second.
     */
    public static final DeferredItem<AxeItem> ENDERITE_AXE =
            ITEMS.registerItem("enderite_axe", p -> new AxeItem(
                    EnderiteMaterials.ENDERITE_TOOL, 5.0F, -3.0F,
                    enderiteProps(p, "Enderite Axe")));
    public static final DeferredItem<ShovelItem> ENDERITE_SHOVEL =
            ITEMS.registerItem("enderite_shovel", p -> new ShovelItem(
                    EnderiteMaterials.ENDERITE_TOOL, 1.5F, -3.0F,
                    enderiteProps(p, "Enderite Shovel")));
    /**
     * The -4.0 damage offsets the material's bonus. A 0.0 speed offset keeps the full 4.0 swings
     * per second.
     */
    public static final DeferredItem<HoeItem> ENDERITE_HOE =
            ITEMS.registerItem("enderite_hoe", p -> new HoeItem(
                    EnderiteMaterials.ENDERITE_TOOL, -4.0F, 0.0F,
                    enderiteProps(p, "Enderite Hoe")));

    private static Item.Properties enderiteArmor(Item.Properties p, ArmorType type, String name) {
        return enderiteProps(p.humanoidArmor(EnderiteMaterials.ENDERITE_ARMOR, type), name);
    }

    /**
     * Every enderite armour piece and tool built through here is limited to a stack of one.
     */
    private static Item.Properties enderiteProps(Item.Properties p, String name) {
        return enderiteName(p.stacksTo(1), name);
    }

    /**
     * ITEM_NAME is only the base name, so an anvil rename still replaces it. Because it is a
     * literal, it shows in English whatever the client language is. Dark aqua sets enderite apart
     * from echo's light purple.
     */
    private static Item.Properties enderiteName(Item.Properties p, String name) {
        return p.component(net.minecraft.core.component.DataComponents.ITEM_NAME,
                Component.literal(name).withStyle(ChatFormatting.DARK_AQUA));
    }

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
        return p.durability(ArmorType.BODY.getDurability(material.durability()));
    }

    private static Item.Properties echoArmor(Item.Properties p, ArmorType type, String name) {
        return echoProps(p.humanoidArmor(EchoMaterials.ECHO_ARMOR, type), name);
    }

    private static Item.Properties echoProps(Item.Properties p, String name) {
        return echoName(p.stacksTo(1), name);
    }

    private static Item.Properties echoName(Item.Properties p, String name) {
        return p.component(DataComponents.ITEM_NAME,
                Component.literal(name).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    // Offhand shield properties: durability, repair tag, blocking behaviour and break sound.
    private static Item.Properties shieldProps(
            Item.Properties p,
            int durability,
            TagKey<Item> repairMaterial
    ) {
        // The attack-blocking component needs a registry context to resolve the BYPASSES_SHIELD
        // tag, so it is built through delayedComponent rather than up front. The values match the
        // vanilla shield. Blocking starts after 0.25 s and covers a 90 degree arc. Within it, all
        // damage of every type is cancelled (0 base plus 1.0 times the damage). A hit of at least
        // 3 damage costs 1 plus the damage in durability, so a 5-damage hit takes 6. Damage types
        // in the bypass tag go through the block.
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
     * ModBlocks.MOUNTED_END_PORTAL_FRAME.get() runs inside the factory, only when item
     * registration fires, after blocks are registered. Calling it during field initialisation
     * would fail. useBlockDescriptionPrefix makes the item use the block's translation key.
     */
    public static final DeferredItem<BlockItem> MOUNTED_END_PORTAL_FRAME =
            ITEMS.registerItem("mounted_end_portal_frame",
                    p -> new BlockItem(ModBlocks.MOUNTED_END_PORTAL_FRAME.get(),
                            p.useBlockDescriptionPrefix()));

    /** The four base echo tools. */
    public static java.util.List<net.minecraft.world.item.Item> echoTools() {
        return java.util.List.of(
                ECHO_PICKAXE.get(), ECHO_TOOL_AXE.get(), ECHO_SHOVEL.get(), ECHO_HOE.get());
    }

    /** Stamps the quest-item marker onto item properties. */
    public static Item.Properties questProps(Item.Properties p) {
        return p.component(ModDataComponents.QUEST_ITEM.get(), true);
    }

    /** A plain item marked as a quest token. */
    private static Item questToken(Item.Properties p) {
        return new Item(questProps(p));
    }

    // GRASS BLOCK PLACEABLES
    public static final DeferredItem<BlockItem> AMBER_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.AMBER_GRASS);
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
    public static final DeferredItem<BlockItem> LUTEBUS = ITEMS.registerSimpleBlockItem(ModBlocks.LUTEBUS);
    public static final DeferredItem<BlockItem> ORANGO = ITEMS.registerSimpleBlockItem(ModBlocks.ORANGO);

    public static final DeferredItem<BlockItem> BLOOMING_COOKSONIA = ITEMS.registerSimpleBlockItem(ModBlocks.BLOOMING_COOKSONIA);

    public static final DeferredItem<BlockItem> SALTEAGO = ITEMS.registerSimpleBlockItem(ModBlocks.SALTEAGO);
    public static final DeferredItem<BlockItem> VAIOLUSH_FERN = ITEMS.registerSimpleBlockItem(ModBlocks.VAIOLUSH_FERN);
}
