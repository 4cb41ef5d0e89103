/*
 * Registers one villager profession, the Lumberjack, through a deferred register under the
 * exfilcraft namespace. Its key is built separately so that code can refer to the profession
 * without resolving the supplier. Both the held and the acquirable job-site predicates accept only
 * the table saw POI.
 */
package com.renrito.exfilcraft.registry;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Villager professions. The Lumberjack takes its job site at the table saw.
 */
public final class ModVillagerProfessions {
    private ModVillagerProfessions() {
    }

    /**
     * LUMBERJACK_PROFESSION resolves only after this register has been attached to the mod event
     * bus.
     */
    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "exfilcraft");

    /**
     * Its path, "lumberjack", is reused below as the registration name, so the key and the
     * registered entry share one id.
     */
    public static final ResourceKey<VillagerProfession> LUMBERJACK = ResourceKey.create(
            Registries.VILLAGER_PROFESSION, Identifier.fromNamespaceAndPath("exfilcraft", "lumberjack"));

    /**
     * Reading the name from LUMBERJACK keeps the registration name and the key in step. The empty
     * sets, the null and the empty map fill the remaining constructor slots with nothing.
     */
    public static final Supplier<VillagerProfession> LUMBERJACK_PROFESSION =
            PROFESSIONS.register(LUMBERJACK.identifier().getPath(), () -> new VillagerProfession(
                    Component.translatable("entity.exfilcraft.villager.lumberjack"),
                    heldJob -> heldJob.is(ModPoiTypes.TABLE_SAW_KEY),
                    workPlace -> workPlace.is(ModPoiTypes.TABLE_SAW_KEY),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    null,
                    Int2ObjectMap.ofEntries()));
}
