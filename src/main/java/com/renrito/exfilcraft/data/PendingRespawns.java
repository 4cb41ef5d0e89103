/*
 * Holds the entities waiting to respawn in a map keyed by entity UUID and stores that map with the
 * overworld's saved data. Entries are written as a list under "entries" and read back through the
 * private list constructor. Every mutator calls setDirty only when the map actually changes.
 * entries() hands out a copy, so callers can remove items while they loop over it.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

/**
 * Entities awaiting respawn, persisted in the overworld SavedData as one full NBT entry per
 * entity keyed by UUID.
 */
public final class PendingRespawns extends SavedData {
    private static final String ID = "exfilcraft_pending_respawns";

    /**
     * One entity awaiting respawn.
     * entity: the mob's full NBT; due: the time it is due; pos and yaw: where and how to place it;
     * residentOwner and residentPlot: optional resident data (plot defaults to -1).
     */
    public record Entry(
            ResourceKey<Level> dim,
            UUID id,
            CompoundTag entity,
            long due,
            Vec3 pos,
            float yaw,
            Optional<UUID> residentOwner,
            int residentPlot
    ) {
        /**
         * A missing yaw decodes as 0, a missing residentPlot as -1 and a missing residentOwner as
         * empty. The other five fields are required.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.codec(Registries.DIMENSION).fieldOf("dim").forGetter(Entry::dim),
                UUIDUtil.CODEC.fieldOf("id").forGetter(Entry::id),
                CompoundTag.CODEC.fieldOf("entity").forGetter(Entry::entity),
                Codec.LONG.fieldOf("due").forGetter(Entry::due),
                Vec3.CODEC.fieldOf("pos").forGetter(Entry::pos),
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(Entry::yaw),
                UUIDUtil.CODEC.optionalFieldOf("residentOwner").forGetter(Entry::residentOwner),
                Codec.INT.optionalFieldOf("residentPlot", -1).forGetter(Entry::residentPlot)
        ).apply(i, Entry::new));
    }

    /**
     * The "entries" key is required here. On write, the values are copied to a list in map order.
     */
    private static final Codec<PendingRespawns> CODEC =
            Entry.CODEC.listOf().fieldOf("entries").codec().xmap(PendingRespawns::new, d -> List.copyOf(d.byId.values()));

    private static final SavedDataType<PendingRespawns> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), PendingRespawns::new, CODEC, DataFixTypes.LEVEL);

    /**
     * LinkedHashMap keeps insertion order, so entries are saved and returned in the order they
     * were first added.
     */
    private final Map<UUID, Entry> byId = new LinkedHashMap<>();

    public PendingRespawns() {
    }

    private PendingRespawns(List<Entry> entries) {
        // If an id appears twice, the later entry wins but keeps the earlier position. Loading
        // [A(id1), B(id2), C(id1)] gives id1→C, id2→B.
        for (Entry e : entries) {
            byId.put(e.id(), e);
        }
    }

    public static PendingRespawns get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isEmpty() {
        return byId.isEmpty();
    }

    public boolean has(UUID id) {
        return id != null && byId.containsKey(id);
    }

    /**
     * An entry with an id already present replaces the old one and keeps its place in the order.
     */
    public void add(Entry e) {
        byId.put(e.id(), e);
        setDirty();
    }

    public void remove(UUID id) {
        // The record is marked dirty only when something was removed, so removing an unknown or
        // null id leaves it clean.
        if (id != null && byId.remove(id) != null) {
            setDirty();
        }
    }

    /**
     * This returns a snapshot, so calling remove while looping over the result does not disturb
     * the iteration.
     */
    public List<Entry> entries() {
        return new ArrayList<>(byId.values());
    }

    /** Drops every entry in the given dimension. */
    public void forgetDimension(ResourceKey<Level> dim) {
        // removeIf on the values view deletes the matching map entries in place and reports
        // whether any were removed.
        if (byId.values().removeIf(e -> e.dim().equals(dim))) {
            setDirty();
        }
    }
}
