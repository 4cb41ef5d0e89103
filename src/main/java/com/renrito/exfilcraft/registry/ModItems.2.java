package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.entity.fish.FishCatalog;
import com.renrito.exfilcraft.item.BoomerangItem;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.EchoMaterials;
import com.renrito.exfilcraft.item.GreatswordItem;
import com.renrito.exfilcraft.item.HatchetItem;
import com.renrito.exfilcraft.item.WarhammerItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the spawn eggs, fish items, food, buckets, and weapon and tool items,
 * and offers lookup helpers for the fish registries.
 */
public final class ModItems {

    /**
     * Every item below is registered under the "exfilcraft" namespace, so "end_fish" becomes
     * exfilcraft:end_fish. Entries are created only when the register fires, not when these fields
     * initialise.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    // -------------------------------------------------------------------------
    // Entity spawn eggs
    // -------------------------------------------------------------------------

    public static final DeferredItem<SpawnEggItem> PLOT_VILLAGER_SPAWN_EGG =
            ITEMS.registerItem("plot_villager_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(ModEntities.PLOT_VILLAGER.get())));

    /**
     * Each spawn egg calls ModEntities.X.get() inside the factory lambda. The entity holder is
     * therefore read only when the register builds the item, not when this class initialises.
     * Hoisting the get() into the field initialiser would read it before it is bound.
     */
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
     * Cooking raises End Fish from 2 to 5 nutrition and from 0.1 to 0.6 saturation.
     */
    public static final DeferredItem<Item> COOKED_END_FISH =
            ITEMS.registerItem("cooked_end_fish",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(5).saturationModifier(0.6f).build())));

    /**
     * Mob buckets place water and release ModEntities.END_FISH when emptied. stacksTo(1) keeps
     * each filled bucket in its own slot, as with vanilla fish buckets.
     */
    public static final DeferredItem<MobBucketItem> END_FISH_BUCKET =
            ITEMS.registerItem("end_fish_bucket",
                    p -> new MobBucketItem(ModEntities.END_FISH.get(),
                            Fluids.WATER,
                            SoundEvents.BUCKET_EMPTY_FISH,
                            p.stacksTo(1)));

    /**
     * Cubozoa uses the same water fluid and fish emptying sound as the End Fish bucket.
     */
    public static final DeferredItem<MobBucketItem> CUBOZOA_BUCKET =
            ITEMS.registerItem("cubozoa_bucket",
                    p -> new MobBucketItem(ModEntities.CUBOZOA.get(),
                            Fluids.WATER,
                            SoundEvents.BUCKET_EMPTY_FISH,
                            p.stacksTo(1)));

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
     * registerSimpleBlockItem takes its id from the block holder, so the item id always matches
     * the block id.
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
     * usingConvertsTo leaves a bowl in place of the eaten item. With no Consumables argument, this
     * dish eats at the default speed. Fish fingers pass 0.8 seconds, half the default 1.6, so they
     * are eaten twice as fast.
     */
    public static final DeferredItem<Item> SASHIMI =
            ITEMS.registerItem("sashimi",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(5).saturationModifier(0.5f).build())
                            .usingConvertsTo(Items.BOWL)));

    public static final DeferredItem<Item> FISH_STEW =
            ITEMS.registerItem("fish_stew",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(7).saturationModifier(0.6f).build())
                            .usingConvertsTo(Items.BOWL)));

    // -------------------------------------------------------------------------
    // Generated fish catalog — raw, cooked (if cookable), bucket, spawn egg per FishCatalog row
    // -------------------------------------------------------------------------

    private static Map<String, DeferredItem<Item>> registerFishItems() {
        // LinkedHashMap keeps FishCatalog.ALL order, so iterating FISH follows the catalog. Each
        // id becomes a registry name, so catalog ids must be unique. A repeated id would also
        // overwrite the earlier map entry.
        Map<String, DeferredItem<Item>> map = new LinkedHashMap<>();
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // The raw item is registered under the bare catalog id. Raw saturation is fixed at 0.1
            // whatever the row's nutrition; only the nutrition comes from the row.
            map.put(row.id(), ITEMS.registerItem(row.id(),
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(row.nutrition())
                            .saturationModifier(0.1f)
                            .build()))));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Maps raw nutrition to cooked food. 1 gives 4 nutrition at 0.5 saturation, 2 gives 5 at 0.6,
     * and any other value, including 0, negatives and 3 or more, gives 6. Saturation is 0.5 for
     * any value of 1 or below, so a raw value of 0 cooks to 6 nutrition at 0.5.
     */
    private static FoodProperties cookedFishFood(int rawNutrition) {
        int nutrition = rawNutrition == 1 ? 4 : rawNutrition == 2 ? 5 : 6;
        float saturation = rawNutrition <= 1 ? 0.5f : 0.6f;
        return new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturation)
                .build();
    }

    /**
     * Holds entries only for cookable rows, keyed by the raw id, not by the "cooked_" registry
     * name. A row with nutrition 2 registers "cooked_<id>" with 5 nutrition and 0.6 saturation.
     */
    private static Map<String, DeferredItem<Item>> registerCookedFishItems() {
        Map<String, DeferredItem<Item>> map = new LinkedHashMap<>();
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // Rows that are not cookable get no cooked item at all, so cookedFishItem throws for
            // their ids.
            if (!row.cookable()) continue;
            map.put(row.id(), ITEMS.registerItem(
                    "cooked_" + row.id(),
                    p -> new Item(p.food(cookedFishFood(row.nutrition())))));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Every catalog row gets a bucket named "<id>_bucket", whether or not it is cookable. fishType
     * is called inside the factory, so the entity type is looked up only when the item is built.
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
     * Every row gets a spawn egg named "<id>_spawn_egg". The entity lookup is deferred the same
     * way as for buckets.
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
     * Static fields initialise in textual order. These four maps must stay below ITEMS, or
     * registerItem would run on a null register. FishCatalog.ALL must already be filled when this
     * class loads, because each helper reads it once, here.
     */
    public static final Map<String, DeferredItem<Item>> FISH = registerFishItems();

    public static final Map<String, DeferredItem<Item>> COOKED_FISH = registerCookedFishItems();

    public static final Map<String, DeferredItem<MobBucketItem>> FISH_BUCKETS = registerFishBuckets();

    public static final Map<String, DeferredItem<SpawnEggItem>> FISH_SPAWN_EGGS = registerFishSpawnEggs();

    /**
     * Returns the raw item for a catalog id. Unknown ids, and a null id, throw
     * IllegalArgumentException rather than returning null. The returned Item is only available
     * once the register has built its entries.
     */
    public static Item fishItem(String id) {
        DeferredItem<Item> item = FISH.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown fish id: " + id);
        }
        return item.get();
    }

    /**
     * Throws for ids missing from the catalog and also for catalog ids whose row is not cookable.
     * The message names the cooked map, not the catalog.
     */
    public static Item cookedFishItem(String id) {
        DeferredItem<Item> item = COOKED_FISH.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown cooked fish id: " + id);
        }
        return item.get();
    }

    /**
     * Keyed by the raw catalog id, not by the "_bucket" registry name. Unknown or null ids throw
     * IllegalArgumentException.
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

    public static final DeferredItem<HatchetItem> STONE_HATCHET = ITEMS.registerItem(
            "stone_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.STONE, 2.0)));

    public static final DeferredItem<HatchetItem> COPPER_HATCHET = ITEMS.registerItem(
            "copper_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.COPPER, 2.0)));

    public static final DeferredItem<HatchetItem> GOLDEN_HATCHET = ITEMS.registerItem(
            "golden_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.GOLD, 3.0)));

    /**
     * Hatchet values fall from 3.0 for gold to 0.5 for netherite. Wood, stone and copper share
     * 2.0.
     */
    public static final DeferredItem<HatchetItem> IRON_HATCHET = ITEMS.registerItem(
            "iron_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.IRON, 1.5)));

    public static final DeferredItem<HatchetItem> DIAMOND_HATCHET = ITEMS.registerItem(
            "diamond_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.DIAMOND, 1.0)));

    /**
     * fireResistant is chained after materialProperties so it adds to the tier properties rather
     * than being replaced by them. Only the netherite entries in each weapon family chain it.
     */
    public static final DeferredItem<HatchetItem> NETHERITE_HATCHET = ITEMS.registerItem(
            "netherite_hatchet", p -> new HatchetItem(HatchetItem.materialProperties(p, ToolMaterial.NETHERITE, 0.5).fireResistant()));

    // -------------------------------------------------------------------------
    // Daggers.
    // -------------------------------------------------------------------------

    public static final DeferredItem<Item> HANDLE =
            ITEMS.registerSimpleItem("handle");

    /**
     * The two numbers after the material are passed unchanged to DaggerItem.materialProperties.
     * Their effect is defined there, not here.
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
     * Netherite and echo daggers pass the same -0.5 and 96, so they differ only in material, name
     * and fire resistance.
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
     * Every greatsword passes 5.0 whatever the material, so tiers differ only through
     * ToolMaterial.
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
     * Every warhammer passes 6.0 across tiers, so tier differences come from ToolMaterial alone.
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
     * Boomerangs all pass 1.0, and there is no echo boomerang.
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
}
