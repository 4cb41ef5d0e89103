// Stand-in for Minecraft's class BlockLootSubProvider: the game's block loot data, in its plainest form, for the
// stand-in's vanilla blocks (host support; the mod ships its own blocks' tables as data).
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootTable;

public final class BlockLootSubProvider {
    private BlockLootSubProvider() {
    }

    /**
     * Registers a table for every vanilla block with its own loot table and an item that places it: the item, once
     * (a door or tall plant from its lower half, a bed from its head), two for a double slab, and a ripe crop's
     * produce beside its seed. Suspicious blocks drop nothing. Tables a data pack ships replace these.
     */
    public static void bindVanillaBlockLoot(Registry<LootTable> tables) {
        Map<Block, Item> placers = new HashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem placer) placers.putIfAbsent(placer.getBlock(), item);
        }
        Map<Block, Item> produce = Map.of(Blocks.WHEAT, Items.WHEAT, Blocks.BEETROOTS, Items.BEETROOT,
                Blocks.CARROTS, Items.CARROT, Blocks.POTATOES, Items.POTATO);
        for (Block block : BuiltInRegistries.BLOCK) {
            var id = BuiltInRegistries.BLOCK.getKey(block);
            ResourceKey<LootTable> own = ResourceKey.create(Registries.LOOT_TABLE, id.withPrefix("blocks/"));
            Item item = placers.get(block);
            if (!id.getNamespace().equals("minecraft") || item == null || block instanceof BrushableBlock
                    || !block.getLootTable().map(own::equals).orElse(false)) {
                continue;
            }
            JsonObject table = new JsonObject();
            table.addProperty("type", "minecraft:block");
            table.add("pools", pools(block, item, produce.get(block)));
            Registry.register(tables, own, LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, table).getOrThrow());
        }
    }

    // The item's pool (only from the half or part that drops), a second for a double slab, the produce of a ripe crop.
    private static JsonArray pools(Block block, Item item, Item produce) {
        String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
        Map<String, String> from = Map.of();
        boolean slab = false;
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            var values = property.getPossibleValues().stream().map(v -> name(property, v)).toList();
            if (property.getName().equals("half") && values.contains("lower")) from = Map.of("half", "lower");
            if (property.getName().equals("part") && values.contains("head")) from = Map.of("part", "head");
            slab |= property.getName().equals("type") && values.contains("double");
        }
        JsonArray pools = new JsonArray();
        pools.add(pool(block, itemId, from));
        if (slab) pools.add(pool(block, itemId, Map.of("type", "double")));
        if (produce != null && block instanceof CropBlock crop) {
            pools.add(pool(block, BuiltInRegistries.ITEM.getKey(produce).toString(),
                    Map.of("age", String.valueOf(crop.getMaxAge()))));
        }
        return pools;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Object value) {
        return property.getName((T) value);
    }

    // {"rolls": 1, "entries": [{"type": "minecraft:item", "name": <item>, "conditions": [<block_state_property>]}]}
    private static JsonObject pool(Block block, String itemId, Map<String, String> when) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", itemId);
        if (!when.isEmpty()) {
            JsonObject condition = new JsonObject();
            condition.addProperty("condition", "minecraft:block_state_property");
            condition.addProperty("block", BuiltInRegistries.BLOCK.getKey(block).toString());
            JsonObject properties = new JsonObject();
            when.forEach(properties::addProperty);
            condition.add("properties", properties);
            JsonArray conditions = new JsonArray();
            conditions.add(condition);
            entry.add("conditions", conditions);
        }
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        pool.add("entries", entries);
        return pool;
    }
}
