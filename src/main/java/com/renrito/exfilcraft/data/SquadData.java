/*
 * Stores the squad roster as an ordered list of entries in the overworld's saved data, shared
 * through get. Callers read entries() and write a whole new list back with setEntries, which is
 * the only method that marks the data dirty.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The squad roster: each entry is a leader and its ordered member list.
 */
public final class SquadData extends SavedData {

    private static final String ID = "exfilcraft_squads";

    /** One squad: its leader and the enrolled member order. */
    public record Entry(UUID leader, List<UUID> members) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                UUIDUtil.CODEC.fieldOf("leader").forGetter(Entry::leader),
                UUIDUtil.CODEC.listOf().fieldOf("members").forGetter(Entry::members)
                ).apply(inst, Entry::new));
    }

    /**
     * The roster is saved as a plain list, keeping entry order.
     */
    private static final Codec<SquadData> CODEC = Entry.CODEC.listOf()
            .xmap(SquadData::new, d -> d.entries);

    private static final SavedDataType<SquadData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), SquadData::new, CODEC, DataFixTypes.LEVEL);

    /**
     * Not final, because setEntries replaces the list.
     */
    private List<Entry> entries;

    public SquadData() {
        this.entries = new ArrayList<>();
    }

    private SquadData(List<Entry> entries) {
        // Copies the decoded list into an ArrayList held by this instance.
        this.entries = new ArrayList<>(entries);
    }

    public static SquadData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns the live list; changing it directly does not call setDirty.
     */
    public List<Entry> entries() {
        return entries;
    }

    /** Rewrite the whole roster and mark it dirty. */
    public void setEntries(List<Entry> e) {
        // Copying means later changes to the caller's list do not change the stored roster.
        this.entries = new ArrayList<>(e);
        setDirty();
    }

}
