/*
 * Registers one biome modifier codec under the name "set_spawn_weight" in the exfilcraft
 * namespace. A biome modifier JSON whose type is exfilcraft:set_spawn_weight is then decoded by
 * SetSpawnWeightBiomeModifier.CODEC. The entry only takes effect once BIOME_MODIFIERS is
 * registered on the mod event bus.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.worldgen.inject.SetSpawnWeightBiomeModifier;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the custom ExfilCraft biome modifier serializers.
 */
public final class ModBiomeModifiers {

    /**
     * The private constructor makes this a static-only holder.
     */
    private ModBiomeModifiers() {}

    /** The {@code neoforge:biome_modifier_serializers} registry. */
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(
                    NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "exfilcraft");

    /**
     * The supplier hands the registry the existing codec instance rather than building a new one.
     */
    public static final Supplier<MapCodec<SetSpawnWeightBiomeModifier>> SET_SPAWN_WEIGHT =
            BIOME_MODIFIERS.register("set_spawn_weight", () -> SetSpawnWeightBiomeModifier.CODEC);
}
