package com.renrito.exfilcraft.shop;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.json.ShopItem;
import com.renrito.exfilcraft.data.json.StarterItem;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * What the Trader sells the home buyer for levels: the merged shop list,
 * deduplicated by item id.
 *
 * <ol>
 *   <li>The Raid Map and the Raid Compass at their configured prices
 *       (gated by the {@code traderSells*} toggles).</li>
 *   <li>{@link StarterItem} datapack entries, free.</li>
 *   <li>{@link ShopItem} datapack entries.</li>
 * </ol>
 */
public final class PlotShopCatalog {
    private PlotShopCatalog() {
    }

    /** Category for the raid essentials (maps and the starter kit). */
    public static final String CAT_RAID_GEAR = "raid_gear";

    public record Entry(Item item, int costLevels, int qty, String category) {
        public String id() {
            return BuiltInRegistries.ITEM.getKey(item).toString();
        }
    }

    /**
     * Rebuilt from config and datapack loaders on every call. An id that is put again keeps its
     * first position but takes the later entry's values.
     */
    public static Map<String, Entry> build() {
        // LinkedHashMap so insertion order survives.
        Map<String, Entry> out = new LinkedHashMap<>();

        // The two maps the Trader carries, each with a config price + toggle.
        if (ExfilCraftConfig.TRADER_SELLS_RAID_MAP.get()) {
            Item map = ModItems.RAID_MAP.get();
            out.put(id(map), new Entry(map, ExfilCraftConfig.TRADER_RAID_MAP_COST.get(), 1, CAT_RAID_GEAR));
        }
        if (ExfilCraftConfig.TRADER_SELLS_RAID_COMPASS.get()) {
            Item compass = ModItems.RAID_COMPASS.get();
            out.put(id(compass), new Entry(compass, ExfilCraftConfig.TRADER_RAID_COMPASS_COST.get(), 1, CAT_RAID_GEAR));
        }

        // Starter kit: 0 levels, at least one of each.
        for (StarterItem si : StarterItem.LOADER.values().values()) {
            // Ids that do not resolve are logged and skipped rather than failing the build.
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(si.item())).orElse(null);
            if (item == null) {
                ExfilCraft.LOGGER.warn("Starter kit shop: unknown item id '{}', skipping", si.item());
                continue;
            }
            // Counts of 0 or below are raised to 1.
            out.put(id(item), new Entry(item, 0, Math.max(1, si.count()), CAT_RAID_GEAR));
        }

        // Full catalog: everything else, from the ShopItem datapack. Later entry wins a collision.
        for (ShopItem si : ShopItem.LOADER.values().values()) {
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(si.item())).orElse(null);
            if (item == null) {
                ExfilCraft.LOGGER.warn("Plot shop datapack item references unknown id '{}', skipping", si.item());
                continue;
            }
            // A ShopItem with the same id as a starter or raid entry replaces its price, quantity
            // and category.
            out.put(id(item), new Entry(item, si.costLevels(), Math.max(1, si.qty()), si.category()));
        }

        return out;
    }

    /** Ordered list of the built entries. */
    public static List<Entry> entries() {
        // A fresh list each call, so changing it does not touch the catalog.
        return new ArrayList<>(build().values());
    }

    /** Item ids from the starter-kit JSON that resolve to a registered item. */
    public static Set<String> starterItemIds() {
        // Still lists starter ids whose entry a ShopItem later replaced.
        Set<String> ids = new HashSet<>();
        for (StarterItem si : StarterItem.LOADER.values().values()) {
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(si.item())).orElse(null);
            if (item != null) ids.add(id(item));
        }
        return ids;
    }

    /** Texture path for the item: {@code <namespace>:textures/item/<path>.png}. */
    public static String iconTexture(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        // The path is derived from the item id alone. Whether the file exists is not checked.
        return id.getNamespace() + ":textures/item/" + id.getPath() + ".png";
    }

    private static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }
}
