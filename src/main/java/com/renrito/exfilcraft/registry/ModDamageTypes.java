/*
 * Defines resource keys for four damage types in the "exfilcraft" namespace. The keys carry no
 * damage data themselves; that data comes from the data-driven damage type registry at runtime.
 */
package com.renrito.exfilcraft.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Resource keys for the mod's custom damage types.
 */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    /**
     * Resolving a key needs the level's registry access and a damage type entry in data under the
     * same path, for example raid_suffocation.
     */
    public static final ResourceKey<DamageType> RAID_SUFFOCATION = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "raid_suffocation"));

    public static final ResourceKey<DamageType> RU_DORCEL = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "ru_dorcel"));

    public static final ResourceKey<DamageType> RU_DUSKTRAP = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "ru_dusktrap"));

    public static final ResourceKey<DamageType> SCULK_JAWS = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "sculk_jaws"));
}
