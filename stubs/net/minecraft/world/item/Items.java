// Stand-in for Minecraft's class Items: the vanilla items the mod names, registered by id when the class loads.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new AirItem(props("air")));
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item ANCIENT_DEBRIS = item("ancient_debris");
    public static final Item ANDESITE = item("andesite");
    public static final Item ARMOR_STAND = register("armor_stand", new ArmorStandItem(props("armor_stand").stacksTo(16)));
    public static final Item ARROW = register("arrow", new ArrowItem(props("arrow")));
    public static final Item BASALT = item("basalt");
    public static final Item BEETROOT = item("beetroot");
    public static final Item BEETROOT_SEEDS = item("beetroot_seeds", "beetroots");
    public static final Item BIRCH_LOG = item("birch_log");
    public static final Item BLACKSTONE = item("blackstone");
    public static final Item BLAZE_ROD = item("blaze_rod");
    public static final Item BONE = item("bone");
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(props("bone_meal")));
    public static final Item BOOK = register("book", new Item(props("book")));
    public static final Item BOOKSHELF = item("bookshelf");
    public static final Item BOW = register("bow", new BowItem(tool(props("bow"), 384, 1)));
    public static final Item BOWL = item("bowl");
    public static final Item BREAD = register("bread", new Item(props("bread").food(new net.minecraft.world.food.FoodProperties(5, 6.0F, false))));
    public static final Item BRUSH = register("brush", new Item(tool(props("brush"), 64, 0)));
    public static final Item CALCITE = item("calcite");
    public static final Item CARROT = item("carrot", "carrots");
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", new Item(armor(props("chainmail_boots"), 195, 12, EquipmentSlot.FEET, "chainmail", 1.0, 0.0)));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", new Item(armor(props("chainmail_chestplate"), 240, 12, EquipmentSlot.CHEST, "chainmail", 5.0, 0.0)));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", new Item(armor(props("chainmail_helmet"), 165, 12, EquipmentSlot.HEAD, "chainmail", 2.0, 0.0)));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", new Item(armor(props("chainmail_leggings"), 225, 12, EquipmentSlot.LEGS, "chainmail", 4.0, 0.0)));
    public static final Item CHERRY_LOG = item("cherry_log");
    public static final Item CHISELED_QUARTZ_BLOCK = item("chiseled_quartz_block");
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(props("chorus_fruit").food(new net.minecraft.world.food.FoodProperties(4, 2.4F, true), net.minecraft.world.item.component.Consumables.defaultFood().onConsume(new net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect()).build())));
    public static final Item CLOCK = item("clock");
    public static final Item COAL = item("coal");
    public static final Item COAST_ARMOR_TRIM_SMITHING_TEMPLATE = register("coast_armor_trim_smithing_template", new SmithingTemplateItem(props("coast_armor_trim_smithing_template")));
    public static final Item COBBLESTONE = item("cobblestone");
    public static final Item COBWEB = item("cobweb");
    public static final Item COCOA_BEANS = item("cocoa_beans", "cocoa");
    public static final Item COMPASS = item("compass");
    public static final Item COOKED_BEEF = item("cooked_beef");
    public static final Item COOKED_COD = item("cooked_cod");
    public static final Item COOKED_MUTTON = item("cooked_mutton");
    public static final Item COOKED_PORKCHOP = item("cooked_porkchop");
    public static final Item COOKED_SALMON = item("cooked_salmon");
    public static final Item COPPER_AXE = register("copper_axe", new AxeItem(ToolMaterial.COPPER, 7.0F, -3.1F, miningTool(tool(props("copper_axe"), 190, 13), 7.0, -3.1)));
    public static final Item COPPER_BOOTS = register("copper_boots", new Item(armor(props("copper_boots"), 143, 13, EquipmentSlot.FEET, "copper", 1.0, 0.0)));
    public static final Item COPPER_CHESTPLATE = register("copper_chestplate", new Item(armor(props("copper_chestplate"), 176, 13, EquipmentSlot.CHEST, "copper", 4.0, 0.0)));
    public static final Item COPPER_HELMET = register("copper_helmet", new Item(armor(props("copper_helmet"), 121, 13, EquipmentSlot.HEAD, "copper", 2.0, 0.0)));
    public static final Item COPPER_HOE = register("copper_hoe", new HoeItem(ToolMaterial.COPPER, 0.0F, -2.0F, miningTool(tool(props("copper_hoe"), 190, 13), 0.0, -2.0)));
    public static final Item COPPER_HORSE_ARMOR = register("copper_horse_armor", new Item(props("copper_horse_armor").stacksTo(1)));
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item COPPER_LEGGINGS = register("copper_leggings", new Item(armor(props("copper_leggings"), 165, 13, EquipmentSlot.LEGS, "copper", 3.0, 0.0)));
    public static final Item COPPER_NAUTILUS_ARMOR = register("copper_nautilus_armor", new Item(props("copper_nautilus_armor").stacksTo(1)));
    public static final Item COPPER_PICKAXE = register("copper_pickaxe", new Item(miningTool(tool(props("copper_pickaxe"), 190, 13), 2.0, -2.8)));
    public static final Item COPPER_SHOVEL = register("copper_shovel", new ShovelItem(ToolMaterial.COPPER, 2.5F, -3.0F, miningTool(tool(props("copper_shovel"), 190, 13), 2.5, -3.0)));
    public static final Item COPPER_SPEAR = register("copper_spear", new Item(weapon(tool(props("copper_spear"), 190, 13), 3.0, -2.6)));
    public static final Item COPPER_SWORD = register("copper_sword", new Item(sword(tool(props("copper_sword"), 190, 13), 4.0, -2.4)));
    public static final Item CRIMSON_STEM = item("crimson_stem");
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(tool(props("crossbow"), 465, 1)));
    public static final Item DIAMOND = item("diamond");
    public static final Item DIAMOND_AXE = register("diamond_axe", new AxeItem(ToolMaterial.DIAMOND, 9.0F, -3.1F, miningTool(tool(props("diamond_axe"), 1561, 10), 9.0, -3.1)));
    public static final Item DIAMOND_BLOCK = item("diamond_block");
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(armor(props("diamond_boots"), 429, 10, EquipmentSlot.FEET, "diamond", 3.0, 2.0)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(armor(props("diamond_chestplate"), 528, 10, EquipmentSlot.CHEST, "diamond", 8.0, 2.0)));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(armor(props("diamond_helmet"), 363, 10, EquipmentSlot.HEAD, "diamond", 3.0, 2.0)));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new HoeItem(ToolMaterial.DIAMOND, 0.0F, 0.0F, miningTool(tool(props("diamond_hoe"), 1561, 10), 0.0, 0.0)));
    public static final Item DIAMOND_HORSE_ARMOR = register("diamond_horse_armor", new Item(props("diamond_horse_armor").stacksTo(1)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item(armor(props("diamond_leggings"), 495, 10, EquipmentSlot.LEGS, "diamond", 6.0, 2.0)));
    public static final Item DIAMOND_NAUTILUS_ARMOR = register("diamond_nautilus_armor", new Item(props("diamond_nautilus_armor").stacksTo(1)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(miningTool(tool(props("diamond_pickaxe"), 1561, 10), 4.0, -2.8)));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new ShovelItem(ToolMaterial.DIAMOND, 4.5F, -3.0F, miningTool(tool(props("diamond_shovel"), 1561, 10), 4.5, -3.0)));
    public static final Item DIAMOND_SPEAR = register("diamond_spear", new Item(weapon(tool(props("diamond_spear"), 1561, 10), 5.0, -2.6)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(sword(tool(props("diamond_sword"), 1561, 10), 6.0, -2.4)));
    public static final Item DIORITE = item("diorite");
    public static final Item DIRT = item("dirt");
    public static final Item DUNE_ARMOR_TRIM_SMITHING_TEMPLATE = register("dune_armor_trim_smithing_template", new SmithingTemplateItem(props("dune_armor_trim_smithing_template")));
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item ELYTRA = register("elytra", new Item(tool(props("elytra"), 432, 0)));
    public static final Item EMERALD = item("emerald");
    public static final Item EMERALD_BLOCK = item("emerald_block");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(props("enchanted_book").stacksTo(1)));
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple");
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(props("ender_pearl").stacksTo(16)));
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item EYE_ARMOR_TRIM_SMITHING_TEMPLATE = register("eye_armor_trim_smithing_template", new SmithingTemplateItem(props("eye_armor_trim_smithing_template")));
    public static final Item FEATHER = item("feather");
    public static final Item FERMENTED_SPIDER_EYE = item("fermented_spider_eye");
    public static final Item FILLED_MAP = register("filled_map", new MapItem(props("filled_map")));
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item FIRE_CHARGE = register("fire_charge", new FireChargeItem(props("fire_charge")));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(tool(props("fishing_rod"), 64, 1)));
    public static final Item FLINT = item("flint");
    public static final Item GHAST_TEAR = item("ghast_tear");
    public static final Item GLISTERING_MELON_SLICE = item("glistering_melon_slice");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item GLOW_INK_SAC = item("glow_ink_sac");
    public static final Item GLOW_ITEM_FRAME = register("glow_item_frame", new HangingEntityItem(props("glow_item_frame")));
    public static final Item GOAT_HORN = register("goat_horn", new Item(props("goat_horn").stacksTo(1)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(props("golden_apple").food(
            new net.minecraft.world.food.FoodProperties(4, 9.6F, true),
            net.minecraft.world.item.component.Consumables.defaultFood().onConsume(
                    new net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect(java.util.List.of(
                            new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.REGENERATION, 100, 1),
                            new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.ABSORPTION, 2400, 0))))
                    .build())));
    public static final Item GOLDEN_AXE = register("golden_axe", new AxeItem(ToolMaterial.GOLD, 6.0F, -3.1F, miningTool(tool(props("golden_axe"), 32, 22), 6.0, -3.1)));
    public static final Item GOLDEN_BOOTS = register("golden_boots", new Item(armor(props("golden_boots"), 91, 22, EquipmentSlot.FEET, "gold", 1.0, 0.0)));
    public static final Item GOLDEN_CARROT = item("golden_carrot");
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", new Item(armor(props("golden_chestplate"), 112, 22, EquipmentSlot.CHEST, "gold", 5.0, 0.0)));
    public static final Item GOLDEN_HELMET = register("golden_helmet", new Item(armor(props("golden_helmet"), 77, 22, EquipmentSlot.HEAD, "gold", 2.0, 0.0)));
    public static final Item GOLDEN_HOE = register("golden_hoe", new HoeItem(ToolMaterial.GOLD, 0.0F, -3.0F, miningTool(tool(props("golden_hoe"), 32, 22), 0.0, -3.0)));
    public static final Item GOLDEN_HORSE_ARMOR = register("golden_horse_armor", new Item(props("golden_horse_armor").stacksTo(1)));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", new Item(armor(props("golden_leggings"), 105, 22, EquipmentSlot.LEGS, "gold", 3.0, 0.0)));
    public static final Item GOLDEN_NAUTILUS_ARMOR = register("golden_nautilus_armor", new Item(props("golden_nautilus_armor").stacksTo(1)));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new Item(miningTool(tool(props("golden_pickaxe"), 32, 22), 1.0, -2.8)));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new ShovelItem(ToolMaterial.GOLD, 1.5F, -3.0F, miningTool(tool(props("golden_shovel"), 32, 22), 1.5, -3.0)));
    public static final Item GOLDEN_SPEAR = register("golden_spear", new Item(weapon(tool(props("golden_spear"), 32, 22), 2.0, -2.6)));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item(sword(tool(props("golden_sword"), 32, 22), 3.0, -2.4)));
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GRANITE = item("granite");
    public static final Item GRAVEL = item("gravel");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item HONEYCOMB = item("honeycomb");
    public static final Item HOST_ARMOR_TRIM_SMITHING_TEMPLATE = register("host_armor_trim_smithing_template", new SmithingTemplateItem(props("host_armor_trim_smithing_template")));
    public static final Item INK_SAC = item("ink_sac");
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(ToolMaterial.IRON, 8.0F, -3.1F, miningTool(tool(props("iron_axe"), 250, 14), 8.0, -3.1)));
    public static final Item IRON_BARS = item("iron_bars");
    public static final Item IRON_BLOCK = item("iron_block");
    public static final Item IRON_BOOTS = register("iron_boots", new Item(armor(props("iron_boots"), 195, 14, EquipmentSlot.FEET, "iron", 2.0, 0.0)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(armor(props("iron_chestplate"), 240, 14, EquipmentSlot.CHEST, "iron", 6.0, 0.0)));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(armor(props("iron_helmet"), 165, 14, EquipmentSlot.HEAD, "iron", 2.0, 0.0)));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(ToolMaterial.IRON, 0.0F, -1.0F, miningTool(tool(props("iron_hoe"), 250, 14), 0.0, -1.0)));
    public static final Item IRON_HORSE_ARMOR = register("iron_horse_armor", new Item(props("iron_horse_armor").stacksTo(1)));
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item(armor(props("iron_leggings"), 225, 14, EquipmentSlot.LEGS, "iron", 5.0, 0.0)));
    public static final Item IRON_NAUTILUS_ARMOR = register("iron_nautilus_armor", new Item(props("iron_nautilus_armor").stacksTo(1)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(miningTool(tool(props("iron_pickaxe"), 250, 14), 3.0, -2.8)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(ToolMaterial.IRON, 3.5F, -3.0F, miningTool(tool(props("iron_shovel"), 250, 14), 3.5, -3.0)));
    public static final Item IRON_SPEAR = register("iron_spear", new Item(weapon(tool(props("iron_spear"), 250, 14), 4.0, -2.6)));
    public static final Item IRON_SWORD = register("iron_sword", new Item(sword(tool(props("iron_sword"), 250, 14), 5.0, -2.4)));
    public static final Item ITEM_FRAME = register("item_frame", new HangingEntityItem(props("item_frame")));
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item LEAD = item("lead");
    public static final Item LEATHER = item("leather");
    public static final Item LEATHER_BOOTS = register("leather_boots", new Item(armor(props("leather_boots"), 65, 15, EquipmentSlot.FEET, "leather", 1.0, 0.0)));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new Item(armor(props("leather_chestplate"), 80, 15, EquipmentSlot.CHEST, "leather", 3.0, 0.0)));
    public static final Item LEATHER_HELMET = register("leather_helmet", new Item(armor(props("leather_helmet"), 55, 15, EquipmentSlot.HEAD, "leather", 1.0, 0.0)));
    public static final Item LEATHER_HORSE_ARMOR = register("leather_horse_armor", new Item(props("leather_horse_armor").stacksTo(1)));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new Item(armor(props("leather_leggings"), 75, 15, EquipmentSlot.LEGS, "leather", 2.0, 0.0)));
    public static final Item LODESTONE = item("lodestone");
    public static final Item LOOM = item("loom");
    public static final Item MACE = register("mace", new Item(tool(props("mace"), 500, 15)));
    public static final Item MAGMA_CREAM = item("magma_cream");
    public static final Item MANGROVE_LOG = item("mangrove_log");
    public static final Item MAP = register("map", new MapItem(props("map")));
    public static final Item MELON_SEEDS = item("melon_seeds", "melon_stem");
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NAUTILUS_SHELL = item("nautilus_shell");
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(ToolMaterial.NETHERITE, 10.0F, -3.1F, miningTool(tool(props("netherite_axe"), 2031, 15), 10.0, -3.1)));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item(armor(props("netherite_boots"), 481, 15, EquipmentSlot.FEET, "netherite", 3.0, 3.0)));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new HoeItem(ToolMaterial.NETHERITE, 0.0F, 1.0F, miningTool(tool(props("netherite_hoe"), 2031, 15), 0.0, 1.0)));
    public static final Item NETHERITE_HORSE_ARMOR = register("netherite_horse_armor", new Item(props("netherite_horse_armor").stacksTo(1)));
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHERITE_NAUTILUS_ARMOR = register("netherite_nautilus_armor", new Item(props("netherite_nautilus_armor").stacksTo(1)));
    public static final Item NETHERITE_SPEAR = register("netherite_spear", new Item(weapon(tool(props("netherite_spear"), 2031, 15), 6.0, -2.6)));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(sword(tool(props("netherite_sword"), 2031, 15), 7.0, -2.4)));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new SmithingTemplateItem(props("netherite_upgrade_smithing_template")));
    public static final Item NETHERRACK = item("netherrack");
    public static final Item NETHER_WART = item("nether_wart");
    public static final Item OAK_LOG = item("oak_log");
    public static final Item OAK_PLANKS = item("oak_planks");
    public static final Item OMINOUS_TRIAL_KEY = item("ominous_trial_key");
    public static final Item PAINTING = register("painting", new HangingEntityItem(props("painting")));
    public static final Item PALE_OAK_LOG = item("pale_oak_log");
    public static final Item PAPER = item("paper");
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane");
    public static final Item PITCHER_POD = item("pitcher_pod", "pitcher_crop");
    public static final Item PLAYER_HEAD = item("player_head");
    public static final Item POLISHED_BLACKSTONE_BRICKS = item("polished_blackstone_bricks");
    public static final Item POPPY = item("poppy");
    public static final Item POTATO = item("potato", "potatoes");
    public static final Item POTION = register("potion", new PotionItem(props("potion").stacksTo(1)
            .component(net.minecraft.core.component.DataComponents.CONSUMABLE, net.minecraft.world.item.component.Consumables.DEFAULT_DRINK)));
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = item("prismarine_shard");
    public static final Item PUMPKIN = item("pumpkin");
    public static final Item PUMPKIN_SEEDS = item("pumpkin_seeds", "pumpkin_stem");
    public static final Item QUARTZ = item("quartz");
    public static final Item QUARTZ_BLOCK = item("quartz_block");
    public static final Item RABBIT_FOOT = item("rabbit_foot");
    public static final Item RABBIT_HIDE = item("rabbit_hide");
    public static final Item RAISER_ARMOR_TRIM_SMITHING_TEMPLATE = register("raiser_armor_trim_smithing_template", new SmithingTemplateItem(props("raiser_armor_trim_smithing_template")));
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item REDSTONE = item("redstone", "redstone_wire");
    public static final Item RESIN_CLUMP = item("resin_clump");
    public static final Item RIB_ARMOR_TRIM_SMITHING_TEMPLATE = register("rib_armor_trim_smithing_template", new SmithingTemplateItem(props("rib_armor_trim_smithing_template")));
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item SADDLE = register("saddle", new Item(props("saddle").stacksTo(1)));
    public static final Item SAND = item("sand");
    public static final Item SANDSTONE = item("sandstone");
    public static final Item SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE = register("sentry_armor_trim_smithing_template", new SmithingTemplateItem(props("sentry_armor_trim_smithing_template")));
    public static final Item SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE = register("shaper_armor_trim_smithing_template", new SmithingTemplateItem(props("shaper_armor_trim_smithing_template")));
    public static final Item SHEARS = register("shears", new Item(tool(props("shears"), 238, 0)));
    // A shield blocks frontal attacks fully (damage reduction factor 1 within 90 degrees).
    public static final Item SHIELD = register("shield", new ShieldItem(tool(props("shield"), 336, 0)
            .component(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS, new net.minecraft.world.item.component.BlocksAttacks(
                    0.25F, 1.0F, java.util.List.of(new net.minecraft.world.item.component.BlocksAttacks.DamageReduction(
                            90.0F, java.util.Optional.empty(), 0.0F, 1.0F)),
                    new net.minecraft.world.item.component.BlocksAttacks.ItemDamageFunction(3.0F, 1.0F, 1.0F),
                    java.util.Optional.empty(), java.util.Optional.empty(), java.util.Optional.empty()))));
    public static final Item SHULKER_SHELL = item("shulker_shell");
    public static final Item SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE = register("silence_armor_trim_smithing_template", new SmithingTemplateItem(props("silence_armor_trim_smithing_template")));
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item SMOKER = item("smoker");
    public static final Item SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE = register("snout_armor_trim_smithing_template", new SmithingTemplateItem(props("snout_armor_trim_smithing_template")));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new ArrowItem(props("spectral_arrow")));
    public static final Item SPIDER_EYE = item("spider_eye");
    public static final Item SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE = register("spire_armor_trim_smithing_template", new SmithingTemplateItem(props("spire_armor_trim_smithing_template")));
    public static final Item SPLASH_POTION = register("splash_potion", new SplashPotionItem(props("splash_potion").stacksTo(1)));
    public static final Item SPRUCE_LOG = item("spruce_log");
    public static final Item STONE = item("stone");
    public static final Item STONE_AXE = register("stone_axe", new AxeItem(ToolMaterial.STONE, 7.0F, -3.1F, miningTool(tool(props("stone_axe"), 131, 5), 7.0, -3.1)));
    public static final Item STONE_HOE = register("stone_hoe", new HoeItem(ToolMaterial.STONE, 0.0F, -2.0F, miningTool(tool(props("stone_hoe"), 131, 5), 0.0, -2.0)));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item(miningTool(tool(props("stone_pickaxe"), 131, 5), 2.0, -2.8)));
    public static final Item STONE_SHOVEL = register("stone_shovel", new ShovelItem(ToolMaterial.STONE, 2.5F, -3.0F, miningTool(tool(props("stone_shovel"), 131, 5), 2.5, -3.0)));
    public static final Item STONE_SPEAR = register("stone_spear", new Item(weapon(tool(props("stone_spear"), 131, 5), 3.0, -2.6)));
    public static final Item STONE_SWORD = register("stone_sword", new Item(sword(tool(props("stone_sword"), 131, 5), 4.0, -2.4)));
    public static final Item STRING = item("string", "tripwire");
    public static final Item SUGAR_CANE = item("sugar_cane");
    public static final Item SWEET_BERRIES = item("sweet_berries", "sweet_berry_bush");
    public static final Item TARGET = item("target");
    public static final Item TIDE_ARMOR_TRIM_SMITHING_TEMPLATE = register("tide_armor_trim_smithing_template", new SmithingTemplateItem(props("tide_armor_trim_smithing_template")));
    public static final Item TIPPED_ARROW = register("tipped_arrow", new ArrowItem(props("tipped_arrow")));
    public static final Item TNT = item("tnt");
    public static final Item TORCHFLOWER_SEEDS = item("torchflower_seeds", "torchflower_crop");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(props("totem_of_undying").stacksTo(1)));
    public static final Item TRIAL_KEY = item("trial_key");
    public static final Item TRIDENT = register("trident", new Item(tool(props("trident"), 250, 1)));
    public static final Item TROPICAL_FISH = item("tropical_fish");
    public static final Item TURTLE_SCUTE = item("turtle_scute");
    public static final Item VEX_ARMOR_TRIM_SMITHING_TEMPLATE = register("vex_armor_trim_smithing_template", new SmithingTemplateItem(props("vex_armor_trim_smithing_template")));
    public static final Item WARD_ARMOR_TRIM_SMITHING_TEMPLATE = register("ward_armor_trim_smithing_template", new SmithingTemplateItem(props("ward_armor_trim_smithing_template")));
    public static final Item WARPED_STEM = item("warped_stem");
    public static final Item WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE = register("wayfinder_armor_trim_smithing_template", new SmithingTemplateItem(props("wayfinder_armor_trim_smithing_template")));
    public static final Item WHEAT = register("wheat", new Item(props("wheat")));
    public static final Item WHEAT_SEEDS = item("wheat_seeds", "wheat");
    public static final Item WILD_ARMOR_TRIM_SMITHING_TEMPLATE = register("wild_armor_trim_smithing_template", new SmithingTemplateItem(props("wild_armor_trim_smithing_template")));
    public static final Item WOLF_ARMOR = register("wolf_armor", new Item(tool(props("wolf_armor"), 64, 0)));
    public static final Item WRITTEN_BOOK = register("written_book", new WrittenBookItem(props("written_book").stacksTo(16)));
    public static final Item WOODEN_SPEAR = register("wooden_spear", new Item(weapon(tool(props("wooden_spear"), 59, 15), 2.0, -2.6)));
    public static final Item WARPED_FUNGUS_ON_A_STICK = register("warped_fungus_on_a_stick", new Item(tool(props("warped_fungus_on_a_stick"), 100, 0)));
    public static final Item STICK = item("stick");
    public static final Item APPLE = item("apple");
    public static final Item BUCKET = register("bucket", new BucketItem(net.minecraft.world.level.material.Fluids.EMPTY, props("bucket").stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(net.minecraft.world.level.material.Fluids.WATER, props("water_bucket").stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(net.minecraft.world.level.material.Fluids.LAVA, props("lava_bucket").stacksTo(1)));
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item EGG = register("egg", new Item(props("egg").stacksTo(16)));
    public static final Item SNOWBALL = register("snowball", new Item(props("snowball").stacksTo(16)));
    public static final Item LINGERING_POTION = register("lingering_potion", new Item(props("lingering_potion").stacksTo(1)));
    public static final Item SPYGLASS = register("spyglass", new SpyglassItem(props("spyglass").stacksTo(1)));
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item BEEF = item("beef");
    public static final Item PORKCHOP = item("porkchop");
    public static final Item CHICKEN = item("chicken");
    public static final Item COD = item("cod");
    public static final Item SALMON = item("salmon");
    public static final Item MUTTON = item("mutton");
    public static final Item COOKED_CHICKEN = item("cooked_chicken");
    public static final Item BAKED_POTATO = item("baked_potato");
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item(sword(tool(props("wooden_sword"), 59, 15), 3.0, -2.4)));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item(miningTool(tool(props("wooden_pickaxe"), 59, 15), 1.0, -2.8)));
    public static final Item WOODEN_AXE = register("wooden_axe", new AxeItem(ToolMaterial.WOOD, 6.0F, -3.1F, miningTool(tool(props("wooden_axe"), 59, 15), 6.0, -3.1)));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new ShovelItem(ToolMaterial.WOOD, 1.5F, -3.0F, miningTool(tool(props("wooden_shovel"), 59, 15), 1.5, -3.0)));
    public static final Item WOODEN_HOE = register("wooden_hoe", new HoeItem(ToolMaterial.WOOD, 0.0F, -3.0F, miningTool(tool(props("wooden_hoe"), 59, 15), 0.0, -3.0)));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(miningTool(tool(props("netherite_pickaxe"), 2031, 15), 5.0, -2.8)));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new ShovelItem(ToolMaterial.NETHERITE, 5.5F, -3.0F, miningTool(tool(props("netherite_shovel"), 2031, 15), 5.5, -3.0)));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(armor(props("netherite_helmet"), 407, 15, EquipmentSlot.HEAD, "netherite", 3.0, 3.0)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item(armor(props("netherite_chestplate"), 592, 15, EquipmentSlot.CHEST, "netherite", 8.0, 3.0)));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item(armor(props("netherite_leggings"), 555, 15, EquipmentSlot.LEGS, "netherite", 6.0, 3.0)));
    public static final Item TURTLE_HELMET = register("turtle_helmet", new Item(armor(props("turtle_helmet"), 275, 9, EquipmentSlot.HEAD, "turtle", 2.0, 0.0)));
    public static final Item CARROT_ON_A_STICK = register("carrot_on_a_stick", new Item(tool(props("carrot_on_a_stick"), 25, 0)));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new FlintAndSteelItem(tool(props("flint_and_steel"), 64, 0)));
    public static final Item MINECART = register("minecart", new MinecartItem(props("minecart").stacksTo(1)));
    public static final Item OAK_BOAT = register("oak_boat", new BoatItem(null, props("oak_boat").stacksTo(1)));
    public static final Item ENDER_EYE = register("ender_eye", new EnderEyeItem(props("ender_eye")));
    public static final Item END_CRYSTAL = register("end_crystal", new EndCrystalItem(props("end_crystal")));
    public static final Item BUNDLE = register("bundle", new BundleItem(props("bundle").stacksTo(1)
            .component(net.minecraft.core.component.DataComponents.BUNDLE_CONTENTS, net.minecraft.world.item.component.BundleContents.EMPTY)));
    public static final Item OAK_SIGN = register("oak_sign", new SignItem(blockNamed("oak_sign"), blockNamed("oak_wall_sign"), props("oak_sign").stacksTo(16)));
    public static final Item TORCH = item("torch");
    public static final Item CHEST = item("chest");
    public static final Item BARREL = item("barrel");
    public static final Item CRAFTING_TABLE = item("crafting_table");
    public static final Item FURNACE = item("furnace");
    public static final Item ENCHANTING_TABLE = item("enchanting_table");
    public static final Item ANVIL = item("anvil");
    public static final Item GRINDSTONE = item("grindstone");
    public static final Item SMITHING_TABLE = item("smithing_table");
    public static final Item CARTOGRAPHY_TABLE = item("cartography_table");
    public static final Item COMPOSTER = item("composter");
    public static final Item STONECUTTER = item("stonecutter");
    public static final Item LAPIS_BLOCK = item("lapis_block");
    public static final Item GOLD_BLOCK = item("gold_block");
    public static final Item NETHERITE_BLOCK = item("netherite_block");
    public static final Item EMERALD_ORE = item("emerald_ore");
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(props("suspicious_stew").stacksTo(1)));
    public static final Item MUSHROOM_STEW = register("mushroom_stew", new Item(props("mushroom_stew").stacksTo(1)));
    public static final Item COOKIE = item("cookie");
    public static final Item CAKE = register("cake", new Item(props("cake").stacksTo(1)));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(props("honey_bottle").stacksTo(16)));
    public static final Item MILK_BUCKET = register("milk_bucket", new Item(props("milk_bucket").stacksTo(1).usingConvertsTo(BUCKET)
            .component(net.minecraft.core.component.DataComponents.CONSUMABLE, net.minecraft.world.item.component.Consumables.defaultDrink()
                    .onConsume(new net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect()).build())));
    public static final Item DRIED_KELP = item("dried_kelp");
    public static final Item KELP = item("kelp", "kelp");
    public static final Item SEAGRASS = item("seagrass");
    public static final Item LILY_PAD = item("lily_pad");
    public static final Item VILLAGER_SPAWN_EGG = register("villager_spawn_egg", new SpawnEggItem(props("villager_spawn_egg")));
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(props("zombie_spawn_egg")));
    public static final Item AXOLOTL_BUCKET = register("axolotl_bucket", new MobBucketItem(props("axolotl_bucket").stacksTo(1)));
    public static final Item TROPICAL_FISH_BUCKET = register("tropical_fish_bucket", new MobBucketItem(props("tropical_fish_bucket").stacksTo(1)));
    public static final Item COD_BUCKET = register("cod_bucket", new MobBucketItem(props("cod_bucket").stacksTo(1)));
    public static final Item SALMON_BUCKET = register("salmon_bucket", new MobBucketItem(props("salmon_bucket").stacksTo(1)));
    public static final Item PUFFERFISH = item("pufferfish");
    public static final Item PUFFERFISH_BUCKET = register("pufferfish_bucket", new MobBucketItem(props("pufferfish_bucket").stacksTo(1)));
    public static final Item WHITE_BANNER = register("white_banner", new BannerItem(blockNamed("white_banner"), props("white_banner").stacksTo(16), DyeColor.WHITE));
    public static final Item ORANGE_BANNER = register("orange_banner", new BannerItem(blockNamed("orange_banner"), props("orange_banner").stacksTo(16), DyeColor.ORANGE));
    public static final Item MAGENTA_BANNER = register("magenta_banner", new BannerItem(blockNamed("magenta_banner"), props("magenta_banner").stacksTo(16), DyeColor.MAGENTA));
    public static final Item LIGHT_BLUE_BANNER = register("light_blue_banner", new BannerItem(blockNamed("light_blue_banner"), props("light_blue_banner").stacksTo(16), DyeColor.LIGHT_BLUE));
    public static final Item YELLOW_BANNER = register("yellow_banner", new BannerItem(blockNamed("yellow_banner"), props("yellow_banner").stacksTo(16), DyeColor.YELLOW));
    public static final Item LIME_BANNER = register("lime_banner", new BannerItem(blockNamed("lime_banner"), props("lime_banner").stacksTo(16), DyeColor.LIME));
    public static final Item PINK_BANNER = register("pink_banner", new BannerItem(blockNamed("pink_banner"), props("pink_banner").stacksTo(16), DyeColor.PINK));
    public static final Item GRAY_BANNER = register("gray_banner", new BannerItem(blockNamed("gray_banner"), props("gray_banner").stacksTo(16), DyeColor.GRAY));
    public static final Item LIGHT_GRAY_BANNER = register("light_gray_banner", new BannerItem(blockNamed("light_gray_banner"), props("light_gray_banner").stacksTo(16), DyeColor.LIGHT_GRAY));
    public static final Item CYAN_BANNER = register("cyan_banner", new BannerItem(blockNamed("cyan_banner"), props("cyan_banner").stacksTo(16), DyeColor.CYAN));
    public static final Item PURPLE_BANNER = register("purple_banner", new BannerItem(blockNamed("purple_banner"), props("purple_banner").stacksTo(16), DyeColor.PURPLE));
    public static final Item BLUE_BANNER = register("blue_banner", new BannerItem(blockNamed("blue_banner"), props("blue_banner").stacksTo(16), DyeColor.BLUE));
    public static final Item BROWN_BANNER = register("brown_banner", new BannerItem(blockNamed("brown_banner"), props("brown_banner").stacksTo(16), DyeColor.BROWN));
    public static final Item GREEN_BANNER = register("green_banner", new BannerItem(blockNamed("green_banner"), props("green_banner").stacksTo(16), DyeColor.GREEN));
    public static final Item RED_BANNER = register("red_banner", new BannerItem(blockNamed("red_banner"), props("red_banner").stacksTo(16), DyeColor.RED));
    public static final Item BLACK_BANNER = register("black_banner", new BannerItem(blockNamed("black_banner"), props("black_banner").stacksTo(16), DyeColor.BLACK));
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item DRAGON_BREATH = item("dragon_breath");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item SUGAR = item("sugar");
    public static final Item GLOWSTONE = item("glowstone");
    public static final Item OBSIDIAN = item("obsidian");
    public static final Item END_STONE = item("end_stone");
    public static final Item GLASS = item("glass");
    public static final Item WHITE_WOOL = item("white_wool");
    public static final Item RED_BED = item("red_bed");
    public static final Item WHITE_BED = item("white_bed");
    public static final Item ORANGE_BED = item("orange_bed");
    public static final Item MAGENTA_BED = item("magenta_bed");
    public static final Item LIGHT_BLUE_BED = item("light_blue_bed");
    public static final Item YELLOW_BED = item("yellow_bed");
    public static final Item LIME_BED = item("lime_bed");
    public static final Item PINK_BED = item("pink_bed");
    public static final Item GRAY_BED = item("gray_bed");
    public static final Item LIGHT_GRAY_BED = item("light_gray_bed");
    public static final Item CYAN_BED = item("cyan_bed");
    public static final Item PURPLE_BED = item("purple_bed");
    public static final Item BLUE_BED = item("blue_bed");
    public static final Item BROWN_BED = item("brown_bed");
    public static final Item GREEN_BED = item("green_bed");
    public static final Item BLACK_BED = item("black_bed");
    public static final Item SKELETON_SKULL = item("skeleton_skull");
    public static final Item ZOMBIE_HEAD = item("zombie_head");
    public static final Item CREEPER_HEAD = item("creeper_head");
    public static final Item WITHER_SKELETON_SKULL = item("wither_skeleton_skull");
    public static final Item DRAGON_HEAD = item("dragon_head");
    public static final Item DRAGON_EGG = item("dragon_egg");
    public static final Item PIGLIN_HEAD = item("piglin_head");
    public static final Item WARDEN_SPAWN_EGG = register("warden_spawn_egg", new SpawnEggItem(props("warden_spawn_egg")));
    public static final Item MUSIC_DISC_13 = register("music_disc_13", new Item(props("music_disc_13").stacksTo(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item(props("music_disc_cat").stacksTo(1)));
    public static final Item OMINOUS_BOTTLE = register("ominous_bottle", new Item(props("ominous_bottle").stacksTo(16)));
    public static final Item WIND_CHARGE = register("wind_charge", new Item(props("wind_charge").stacksTo(16)));
    public static final Item BREEZE_ROD = item("breeze_rod");
    public static final Item HEAVY_CORE = item("heavy_core");
    public static final Item ARMADILLO_SCUTE = item("armadillo_scute");
    public static final Item RECOVERY_COMPASS = register("recovery_compass", new Item(props("recovery_compass").stacksTo(1)));
    public static final Item DISC_FRAGMENT_5 = item("disc_fragment_5");
    public static final Item SNIFFER_EGG = item("sniffer_egg");
    public static final Item TURTLE_EGG = item("turtle_egg");
    public static final Item IRON_ORE = item("iron_ore");
    public static final Item GOLD_ORE = item("gold_ore");
    public static final Item DIAMOND_ORE = item("diamond_ore");
    public static final Item COAL_ORE = item("coal_ore");
    public static final Item DEEPSLATE = item("deepslate");
    public static final Item TUFF = item("tuff");
    public static final Item MOSS_BLOCK = item("moss_block");
    public static final Item GRASS_BLOCK = item("grass_block");
    public static final Item SHORT_GRASS = item("short_grass");
    public static final Item CLAY_BALL = item("clay_ball");
    public static final Item BRICK = item("brick");
    public static final Item NETHER_BRICK = item("nether_brick");
    public static final Item FLOWER_POT = item("flower_pot");
    public static final Item DECORATED_POT = item("decorated_pot");
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(props("writable_book").stacksTo(1)));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", new Item(props("knowledge_book").stacksTo(1)));
    public static final Item DEBUG_STICK = item("debug_stick");
    public static final Item BARRIER = item("barrier");
    public static final Item STRUCTURE_VOID = item("structure_void");
    public static final Item LIGHT = item("light");
    public static final Item SPONGE = item("sponge");
    public static final Item BEACON = item("beacon");
    public static final Item CONDUIT = item("conduit");
    public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(blockNamed("shulker_box"), props("shulker_box").stacksTo(1)));
    public static final Item ENDER_CHEST = item("ender_chest");
    public static final Item HOPPER = item("hopper");
    public static final Item DROPPER = item("dropper");
    public static final Item DISPENSER = item("dispenser");
    public static final Item OBSERVER = item("observer");
    public static final Item PISTON = item("piston");
    public static final Item LEVER = item("lever");
    public static final Item REDSTONE_TORCH = item("redstone_torch");
    public static final Item REPEATER = item("repeater");
    public static final Item COMPARATOR = item("comparator");
    public static final Item RAIL = item("rail");
    public static final Item BLAST_FURNACE = item("blast_furnace");
    public static final Item CAMPFIRE = item("campfire");
    public static final Item LANTERN = item("lantern");
    public static final Item BELL = item("bell");
    public static final Item BEEHIVE = item("beehive");
    public static final Item SCAFFOLDING = item("scaffolding");
    public static final Item LADDER = item("ladder");
    public static final Item IRON_DOOR = item("iron_door");
    public static final Item OAK_DOOR = item("oak_door");
    public static final Item IRON_TRAPDOOR = item("iron_trapdoor");
    public static final Item OAK_TRAPDOOR = item("oak_trapdoor");
    public static final Item CHAIN = item("chain");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item STONE_BRICKS = item("stone_bricks");
    public static final Item SMOOTH_STONE = item("smooth_stone");
    public static final Item COBBLED_DEEPSLATE = item("cobbled_deepslate");
    public static final Item BLACK_WOOL = item("black_wool");
    public static final Item ZOMBIE_HORSE_SPAWN_EGG = register("zombie_horse_spawn_egg", new SpawnEggItem(props("zombie_horse_spawn_egg")));

    /** The sixteen banners, one per dye colour. */
    public static final ColoredSet<Item> BANNER = new ColoredSet<>(
            WHITE_BANNER,
            ORANGE_BANNER,
            MAGENTA_BANNER,
            LIGHT_BLUE_BANNER,
            YELLOW_BANNER,
            LIME_BANNER,
            PINK_BANNER,
            GRAY_BANNER,
            LIGHT_GRAY_BANNER,
            CYAN_BANNER,
            PURPLE_BANNER,
            BLUE_BANNER,
            BROWN_BANNER,
            GREEN_BANNER,
            RED_BANNER,
            BLACK_BANNER);

    private static Item.Properties props(String id) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id)));
    }

    private static Item.Properties tool(Item.Properties p, int durability, int enchantability) {
        p.durability(durability);
        return enchantability > 0 ? p.component(net.minecraft.core.component.DataComponents.ENCHANTABLE,
                new Enchantable(enchantability)) : p;
    }

    private static Item.Properties weapon(Item.Properties p, double damage, double speed) {
        return p.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, damage,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, speed,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
    }

    // A sword: a hit wears it by one.
    private static Item.Properties sword(Item.Properties p, double damage, double speed) {
        return weapon(p, damage, speed).component(net.minecraft.core.component.DataComponents.WEAPON, new Weapon(1));
    }

    // A pickaxe, axe, shovel or hoe: a block broken wears it by one.
    private static Item.Properties miningTool(Item.Properties p, double damage, double speed) {
        return weapon(p, damage, speed).component(net.minecraft.core.component.DataComponents.TOOL, new Tool(1));
    }

    private static Item.Properties armor(Item.Properties p, int durability, int enchantability, EquipmentSlot slot,
            String asset, double defense, double toughness) {
        tool(p, durability, enchantability);
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        Identifier modifierId = Identifier.withDefaultNamespace("armor." + slot.getName());
        p.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(modifierId, defense, AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(modifierId, toughness,
                        AttributeModifier.Operation.ADD_VALUE), group)
                .build());
        return p.component(net.minecraft.core.component.DataComponents.EQUIPPABLE, new net.minecraft.world.item.equipment.Equippable(
                slot, java.util.Optional.of(ResourceKey.create(net.minecraft.world.item.equipment.EquipmentAssets.ROOT_ID,
                        Identifier.withDefaultNamespace(asset)))));
    }

    // A block item when a block of that id (or of the placed block's id) is registered, else a plain item.
    private static Item item(String id) {
        return item(id, id);
    }

    private static Item item(String id, String blockId) {
        Block block = blockNamed(blockId);
        return register(id, block != null ? new BlockItem(block, props(id)) : new Item(props(id)));
    }

    private static Block blockNamed(String id) {
        Block air = Blocks.AIR; // makes sure the vanilla blocks are registered first
        Block found = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id));
        return found == null || found == air ? null : found;
    }

    private static <T extends Item> T register(String id, T item) {
        net.minecraft.core.Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), item);
        return item;
    }

    /** The item "minecraft:air" that empty stacks report. */
    private static final class AirItem extends Item {
        AirItem(Item.Properties properties) {
            super(properties);
        }
    }

    // Last, after the fields: every other vanilla block a player can hold gets its block item (shulker boxes stack
    // to one); the forms never held (air, fluids, fire, the gateway, wall-hung, potted and attached forms, a filled
    // cauldron) get none.
    static {
        java.util.Set<Block> placed = new java.util.HashSet<>();
        for (Item item : BuiltInRegistries.ITEM) if (item instanceof BlockItem b) placed.add(b.getBlock());
        java.util.Set<String> neverHeld = java.util.Set.of("air", "cave_air", "void_air", "water", "lava", "fire",
                "soul_fire", "end_gateway", "water_cauldron", "powder_snow", "bamboo_sapling");
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            String path = id.getPath();
            if (!id.getNamespace().equals("minecraft") || placed.contains(block) || BuiltInRegistries.ITEM.containsKey(id)
                    || neverHeld.contains(path) || path.startsWith("potted_") || path.startsWith("attached_")
                    || path.contains("wall_")) continue;
            register(path, new BlockItem(block, block instanceof net.minecraft.world.level.block.ShulkerBoxBlock
                    ? props(path).stacksTo(1) : props(path)));
        }
    }
}
