// Stand-in for Minecraft's record EquipmentTable: a loot table that equips a mob and per-slot drop chances.
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public record EquipmentTable(ResourceKey<LootTable> lootTable, Map<EquipmentSlot, Float> slotDropChances) {
    public EquipmentTable(ResourceKey<LootTable> lootTable, float dropChance) {
        this(lootTable, java.util.Arrays.stream(EquipmentSlot.values())
                .collect(java.util.stream.Collectors.toMap(s -> s, s -> dropChance)));
    }
}
