/*
 * Accessor interface for TrialSpawnerStateData's private fields. It can replace the next spawn
 * data, and it can read or replace the loot table used when the spawner ejects rewards.
 */
package com.renrito.exfilcraft.mixin;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerStateData;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TrialSpawnerStateData.class)
public interface TrialSpawnerStateDataAccessor {

    /**
     * Takes an Optional; passing an empty one leaves no next spawn entry set.
     */
    @Accessor("nextSpawnData")
    void exfilcraft$setNextSpawnData(Optional<SpawnData> nextSpawnData);

    /**
     * The setter and the getter below share the ejectingLootTable field, so a written key is read
     * back by the getter.
     */
    @Accessor("ejectingLootTable")
    void exfilcraft$setEjectingLootTable(Optional<ResourceKey<LootTable>> ejectingLootTable);

    @Accessor("ejectingLootTable")
    Optional<ResourceKey<LootTable>> exfilcraft$getEjectingLootTable();
}
