/*
 * Registers one loot condition type, "exfilcraft:players_nearby", whose codec is
 * PlayersNearbyCondition.MAP_CODEC. A loot table that names this condition type by id is decoded
 * with that codec.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.schematic.trait.condition.PlayersNearbyCondition;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom loot condition registrations.
 */
public final class ModLootConditions {

    private ModLootConditions() {}

    public static final DeferredRegister<MapCodec<? extends LootItemCondition>> LOOT_CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "exfilcraft");

    /**
     * The supplier returns the existing static codec rather than building a new one, so every call
     * yields the same instance.
     */
    public static final Supplier<MapCodec<PlayersNearbyCondition>> PLAYERS_NEARBY =
            LOOT_CONDITIONS.register("players_nearby", () -> PlayersNearbyCondition.MAP_CODEC);
}
