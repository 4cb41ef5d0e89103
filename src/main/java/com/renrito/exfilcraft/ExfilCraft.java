/*
 * Entry point of the mod. The constructor registers the common config and attaches every deferred
 * register to the mod event bus, bootstraps the archaeology, quest and schematic registries, adds
 * client-only hooks on the client, and subscribes three listeners. Two listeners handle
 * ModifyDefaultComponentsEvent. The normal-priority one sets stack sizes, food and armor
 * durability. The lowest-priority one then cuts max damage by a configured percentage, so it works
 * on values the first one already set, such as wolf armor's 240. Common setup queues block wiring
 * work and can also set a Netty read-timeout system property.
 */
package com.renrito.exfilcraft;

import com.renrito.exfilcraft.block.PatternedBedCauldron;
import com.renrito.exfilcraft.block.TorchflowerLight;
import com.renrito.exfilcraft.client.AuctionTradeClient;
import com.renrito.exfilcraft.client.BackpackClient;
import com.renrito.exfilcraft.client.ClientConfigScreen;
import com.renrito.exfilcraft.client.DisenchantClient;
import com.renrito.exfilcraft.client.FletchingClient;
import com.renrito.exfilcraft.client.KilnClient;
import com.renrito.exfilcraft.client.PlotVillagerClient;
import com.renrito.exfilcraft.client.RepairsmithClient;
import com.renrito.exfilcraft.client.TableSawClient;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.fletching.FletchingBookType;
import com.renrito.exfilcraft.quest.QuestObjectiveTypes;
import com.renrito.exfilcraft.quest.QuestRewardTypes;
import com.renrito.exfilcraft.registry.ModArcheologyBlockEntities;
import com.renrito.exfilcraft.registry.ModArcheologyBlocks;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBiomeModifiers;
import com.renrito.exfilcraft.registry.ModBiomeSources;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModChunkGenerators;
import com.renrito.exfilcraft.registry.ModCreativeTabs;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModFeatures;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModLootConditions;
import com.renrito.exfilcraft.registry.ModLootEntries;
import com.renrito.exfilcraft.registry.ModLootModifiers;
import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.registry.ModParticles;
import com.renrito.exfilcraft.registry.ModPoiTypes;
import com.renrito.exfilcraft.registry.ModPotions;
import com.renrito.exfilcraft.registry.ModRecipeBookCategories;
import com.renrito.exfilcraft.registry.ModRecipes;
import com.renrito.exfilcraft.registry.ModSignBlockEntities;
import com.renrito.exfilcraft.registry.ModStructurePlacements;
import com.renrito.exfilcraft.registry.ModSurfaceConditions;
import com.renrito.exfilcraft.registry.ModTreePlacers;
import com.renrito.exfilcraft.registry.ModVanillaTabs;
import com.renrito.exfilcraft.registry.ModVillagerProfessions;
import com.renrito.exfilcraft.schematic.roll.TraitScales;
import com.renrito.exfilcraft.schematic.trait.TraitEffectTypes;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

import org.slf4j.Logger;

/**
 * The loader finds this class through the annotation and calls the constructor with the mod's
 * event bus and container.
 */
@Mod(ExfilCraft.MOD_ID)
public class ExfilCraft {

    public static final String MOD_ID = "exfilcraft";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This replaces wolf armor's default max damage. The reduction pass runs after it, so with a
     * 25 percent cut wolf armor ends at 240 - 60 = 180.
     */
    private static final int WOLF_ARMOR_DURABILITY = 240;
    /**
     * This is compared against the registry path only, so a golden_ item from any namespace is
     * skipped by the reduction unless it is in the allow list.
     */
    private static final String GOLD_PREFIX = "golden_";

    public ExfilCraft(IEventBus modBus, ModContainer modContainer) {
        // This is the config that onReduceDurability and onCommonSetup read, with get() calls at
        // event time.
        modContainer.registerConfig(ModConfig.Type.COMMON, ExfilCraftConfig.SPEC);

        // Each register call only attaches a deferred register to the mod bus; its entries are
        // created later, when the bus fires registry events.
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.register(modBus);

        ModDataComponents.COMPONENTS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModPotions.POTIONS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModPoiTypes.POI_TYPES.register(modBus);
        ModVillagerProfessions.PROFESSIONS.register(modBus);
        ModAttachments.ATTACHMENTS.register(modBus);

        // Archaeology: blocks, items and block entities.
        ModArcheologyBlocks.bootstrap();
        ModArcheologyItems.bootstrap();
        ModArcheologyBlockEntities.bootstrap();

        // Quest objective and reward types.
        QuestObjectiveTypes.bootstrap();
        QuestRewardTypes.bootstrap();

        // Schematic trait effect types and scales.
        TraitEffectTypes.bootstrap();
        TraitScales.bootstrap();

        ModCreativeTabs.TABS.register(modBus);
        // The event type for this listener comes from the parameter of the method reference.
        modBus.addListener(ModVanillaTabs::onBuildTabContents);
        ModChunkGenerators.CHUNK_GENERATORS.register(modBus);
        ModStructurePlacements.STRUCTURE_PLACEMENTS.register(modBus);
        ModBiomeSources.BIOME_SOURCES.register(modBus);
        ModBiomeModifiers.BIOME_MODIFIERS.register(modBus);
        ModSurfaceConditions.MATERIAL_CONDITIONS.register(modBus);
        ModFeatures.FEATURES.register(modBus);
        ModTreePlacers.FOLIAGE_PLACERS.register(modBus);
        ModTreePlacers.TRUNK_PLACERS.register(modBus);
        ModTreePlacers.ROOT_PLACERS.register(modBus);
        ModTreePlacers.TREE_DECORATORS.register(modBus);
        ModTreePlacers.BLOCK_STATE_PROVIDERS.register(modBus);
        ModSignBlockEntities.register(modBus);
        ModLootModifiers.LOOT_MODIFIER_SERIALIZERS.register(modBus);
        ModLootConditions.LOOT_CONDITIONS.register(modBus);
        ModLootEntries.LOOT_ENTRIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        ModRecipes.TYPES.register(modBus);
        ModRecipeBookCategories.CATEGORIES.register(modBus);

        // Client classes are only referenced inside this branch, so a dedicated server never runs
        // their register calls.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            ClientConfigScreen.register(modContainer);
            RepairsmithClient.register(modBus);
            DisenchantClient.register(modBus);
            PlotVillagerClient.register(modBus);
            AuctionTradeClient.register(modBus);
            FletchingClient.register(modBus);
            TableSawClient.register(modBus);
            KilnClient.register(modBus);
            BackpackClient.register(modBus);
        }

        // These two listeners use default priority, so both run before the lowest-priority
        // durability listener.
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onModifyDefaultComponents);

        // Runs last so the reduction applies on top of the other default-component changes.
        modBus.addListener(EventPriority.LOWEST, this::onReduceDurability);

        LOGGER.info("ExfilCraft loading");
    }

    /**
     * Default component tweaks: items carrying {@code JUKEBOX_PLAYABLE} stack to 16,
     * wolf armor durability, smithing template stack size, glistering melon food,
     * and horse/nautilus armor durability.
     */
    private void onModifyDefaultComponents(ModifyDefaultComponentsEvent event) {
        // The predicate sees each item's default components, so any item with JUKEBOX_PLAYABLE
        // matches, whatever its namespace.
        event.modifyMatching(
                (item, components) -> components.has(DataComponents.JUKEBOX_PLAYABLE),
                builder -> builder.set(DataComponents.MAX_STACK_SIZE, 16));
        event.modify(Items.WOLF_ARMOR,
                builder -> builder.set(DataComponents.MAX_DAMAGE, WOLF_ARMOR_DURABILITY));
        // The netherite upgrade template becomes unstackable.
        event.modify(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE,
                builder -> builder.set(DataComponents.MAX_STACK_SIZE, 1));
        event.modify(Items.GLISTERING_MELON_SLICE, builder -> builder
                .set(DataComponents.FOOD,
                        new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F).build())
                .set(DataComponents.CONSUMABLE, Consumables.defaultFood()
                        .onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                                new MobEffectInstance(MobEffects.REGENERATION, 100, 0),
                                new MobEffectInstance(MobEffects.ABSORPTION, 1200, 0))))
                        .build()));

        // Horse and nautilus armor get the body-slot durability of their armor material,
        // start undamaged and stack to 1.
        bardingDurability(event, ArmorMaterials.LEATHER, Items.LEATHER_HORSE_ARMOR);
        bardingDurability(event, ArmorMaterials.COPPER,
                Items.COPPER_HORSE_ARMOR, Items.COPPER_NAUTILUS_ARMOR);
        bardingDurability(event, ArmorMaterials.IRON,
                Items.IRON_HORSE_ARMOR, Items.IRON_NAUTILUS_ARMOR);
        bardingDurability(event, ArmorMaterials.GOLD,
                Items.GOLDEN_HORSE_ARMOR, Items.GOLDEN_NAUTILUS_ARMOR);
        bardingDurability(event, ArmorMaterials.DIAMOND,
                Items.DIAMOND_HORSE_ARMOR, Items.DIAMOND_NAUTILUS_ARMOR);
        bardingDurability(event, ArmorMaterials.NETHERITE,
                Items.NETHERITE_HORSE_ARMOR, Items.NETHERITE_NAUTILUS_ARMOR);
    }

    /**
     * Every item passed for one material gets the same max damage. It also gets DAMAGE 0, so new
     * stacks start undamaged, and a stack size of 1. An empty varargs list changes nothing.
     */
    private static void bardingDurability(ModifyDefaultComponentsEvent event,
            ArmorMaterial material, Item... items) {
        // The base durability of the material is scaled by the body-slot factor. The result is
        // computed once, before the loop, and each item's lambda captures it.
        int durability = ArmorType.BODY.getDurability(material.durability());
        for (Item item : items) {
            event.modify(item, builder -> builder
                    .set(DataComponents.MAX_DAMAGE, durability)
                    .set(DataComponents.DAMAGE, 0)
                    .set(DataComponents.MAX_STACK_SIZE, 1));
        }
    }

    /**
     * Durability reduction: items with a max damage above 1 lose the configured
     * percentage of it. Items whose path starts with {@code golden_} are skipped
     * unless listed in {@link #REDUCED_DESPITE_GOLD}; items in
     * {@link #NEVER_REDUCED} are always skipped.
     */
    /** Golden items that are still reduced. */
    private static final Set<Identifier> REDUCED_DESPITE_GOLD = Set.of(
            vanilla("golden_helmet"), vanilla("golden_chestplate"),
            vanilla("golden_leggings"), vanilla("golden_boots"),
            vanilla("golden_horse_armor"), vanilla("golden_nautilus_armor"),
            ours("golden_shield"), ours("golden_dagger"), ours("golden_wolf_armor"));

    /** Items whose durability is never reduced. */
    private static final Set<Identifier> NEVER_REDUCED = Set.of(
            ours("butcher_knife"));

    /**
     * Builds an identifier in this mod's namespace. The static sets above call it during class
     * initialization; this is safe because MOD_ID is a compile-time constant.
     */
    private static Identifier ours(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Builds an identifier in the vanilla namespace for the allow list of golden items.
     */
    private static Identifier vanilla(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }

    /**
     * The predicate decides which items match and records each new value in the map. The builder
     * step only reads that map. Because of this split, the builder never has to work out the cut
     * again.
     */
    private void onReduceDurability(ModifyDefaultComponentsEvent event) {
        // The percentage is read once per event, so every item is cut by the same amount.
        int percent = ExfilCraftConfig.DURABILITY_REDUCTION_PERCENT.get();
        // Zero or a negative percent turns the feature off, and no item is touched.
        if (percent <= 0) {
            return;
        }
        // Each reduced value is computed from the item's current max damage and
        // remembered per item for the builder step.
        Map<Item, Integer> cut = new HashMap<>();
        // Only items for which the predicate returns true reach the builder lambda below.
        event.modifyMatching(
                (item, components) -> {
                    // Items with no MAX_DAMAGE cannot be damaged. Items with max damage 0 or 1
                    // have nothing to cut, so all of these are left alone.
                    Integer max = components.get(DataComponents.MAX_DAMAGE);
                    if (max == null || max <= 1) {
                        return false;
                    }
                    // If an item has no registry key, both exclusion checks are skipped and the
                    // item is still cut.
                    Identifier id = BuiltInRegistries.ITEM.getKey(item);
                    if (id != null) {
                        // The never-reduced list wins over everything else, including the golden
                        // rule.
                        if (NEVER_REDUCED.contains(id)) {
                            return false;
                        }
                        // Example: golden_sword is skipped, while golden_helmet is in the allow
                        // list and still reduced.
                        if (id.getPath().startsWith(GOLD_PREFIX)
                                && !REDUCED_DESPITE_GOLD.contains(id)) {
                            return false;
                        }
                    }
                    // Integer division truncates the amount removed. For max 240 at 25 percent,
                    // 240 - 60 = 180. For max 33 at 10 percent, 33 - 3 = 30. Math.max keeps at
                    // least 1 when the percent is 100 or more, so max 50 at 100 percent becomes 1,
                    // not 0.
                    int reduced = Math.max(1, max - (max * percent / 100));
                    // When the truncated cut is 0 the value would not change, so the item is not
                    // matched. For example, max 5 at 10 percent gives 50 / 100 = 0.
                    if (reduced == max) {
                        return false;
                    }
                    // This stores the value that the builder lambda applies for this item.
                    cut.put(item, reduced);
                    return true;
                },
                (builder, lookup, item) -> {
                    // The value is looked up by item. Only items the predicate stored have their
                    // MAX_DAMAGE replaced.
                    Integer reduced = cut.get(item);
                    if (reduced != null) {
                        builder.set(DataComponents.MAX_DAMAGE, reduced);
                    }
                });
    }

    /**
     * The three queued tasks run after the parallel setup phase, one after another in the order
     * they are queued.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(TorchflowerLight::apply);
        event.enqueueWork(ModBlocks::wirePottedSaplings);
        event.enqueueWork(PatternedBedCauldron::register);
        LOGGER.info("Fletching recipe book type: {}",
                FletchingBookType.FLETCHING);

        // Lenient client timeouts: set the Netty read timeout to the keep-alive
        // window plus 30 seconds, unless the property is already set.
        if (!ExfilCraftConfig.LENIENT_CLIENT_TIMEOUTS.get()) {
            // When lenient timeouts are off, the system property is left exactly as it was.
            return;
        }
        // A value already present, for example one passed as a JVM -D flag, takes precedence, and
        // the config is ignored.
        if (System.getProperty("neoforge.readTimeout") != null) {
            return;
        }
        // This adds 30 seconds to the keep-alive window. For example, a 60-second window gives a
        // read timeout of 90.
        int readTimeout = ExfilCraftConfig.CLIENT_TIMEOUT_SECONDS.get() + 30;
        System.setProperty("neoforge.readTimeout", Integer.toString(readTimeout));
        // The keep-alive value is read from the config again for the log, so the log shows both
        // the window and the derived timeout.
        LOGGER.info("ExfilCraft: lenient client timeouts on — keep-alive window {}s, Netty read timeout {}s",
                ExfilCraftConfig.CLIENT_TIMEOUT_SECONDS.get(), readTimeout);
    }
}
