/*
 * Registers one loot pool entry type, "exfilcraft:silverfish", whose codec is
 * SilverfishLootEntry.MAP_CODEC. A loot pool entry that names this type by id is decoded with that
 * codec.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.loot.SilverfishLootEntry;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom loot pool entry registrations.
 */
public final class ModLootEntries {

    private ModLootEntries() {}

    public static final DeferredRegister<MapCodec<? extends LootPoolEntryContainer>> LOOT_ENTRIES =
            DeferredRegister.create(Registries.LOOT_POOL_ENTRY_TYPE, "exfilcraft");

    /**
     * The lambda reads the static codec only when the registry asks for it, and it returns the
     * same instance each time.
     */
    public static final Supplier<MapCodec<SilverfishLootEntry>> SILVERFISH =
            LOOT_ENTRIES.register("silverfish", () -> SilverfishLootEntry.MAP_CODEC);
}
