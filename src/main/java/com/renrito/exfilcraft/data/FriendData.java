/*
 * Keeps every owner's friend list and a UUID-to-name table as one shared record stored with the
 * overworld's saved data. The codecs nest from the inside out: Override sits inside OwnerRec, and
 * OwnerRec and NameEntry lists sit inside the top-level CODEC that TYPE uses to read and write the
 * record. Callers obtain the single instance through get and read entries() and names(). They
 * replace both lists together through save, which is the only method here that marks the record
 * for writing.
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
 * Every player's friend list and per-friend overrides, persisted in the overworld SavedData:
 * a list of {@link OwnerRec} entries keyed by the owner's UUID, plus a UUID-to-name table.
 */
public final class FriendData extends SavedData {
    /**
     * This becomes the saved-data identifier under the default namespace, so it must stay fixed or
     * earlier saves will no longer be found.
     */
    private static final String ID = "exfilcraft_friends";

    /** A per-owner override of one friend's two survival permissions. */
    public record Override(UUID friend, boolean onlineSurvival, boolean offlineSurvival) {
        public static final Codec<Override> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("friend").forGetter(Override::friend),
                Codec.BOOL.fieldOf("onlineSurvival").forGetter(Override::onlineSurvival),
                Codec.BOOL.fieldOf("offlineSurvival").forGetter(Override::offlineSurvival)
        ).apply(i, Override::new));
    }

    /**
     * One owner's friend list: the friend UUIDs, that owner's default survival permission, and the
     * override table.
     */
    public record OwnerRec(UUID owner, List<UUID> friends, boolean defaultSurvival, List<Override> overrides) {
        public static final Codec<OwnerRec> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(OwnerRec::owner),
                UUIDUtil.CODEC.listOf().fieldOf("friends").forGetter(OwnerRec::friends),
                Codec.BOOL.fieldOf("defaultSurvival").forGetter(OwnerRec::defaultSurvival),
                Override.CODEC.listOf().fieldOf("overrides").forGetter(OwnerRec::overrides)
        ).apply(i, OwnerRec::new));
    }

    public record NameEntry(UUID uuid, String name) {
        public static final Codec<NameEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("uuid").forGetter(NameEntry::uuid),
                Codec.STRING.fieldOf("name").forGetter(NameEntry::name)
        ).apply(i, NameEntry::new));
    }

    /**
     * Both fields are optional with empty defaults, so saved data that lacks "owners" or "names"
     * decodes to empty lists instead of failing.
     */
    private static final Codec<FriendData> CODEC = RecordCodecBuilder.create(i -> i.group(
            OwnerRec.CODEC.listOf().optionalFieldOf("owners", List.of()).forGetter(d -> d.entries),
            NameEntry.CODEC.listOf().optionalFieldOf("names", List.of()).forGetter(d -> d.names)
    ).apply(i, FriendData::new));

    /**
     * FriendData::new supplies a blank record the first time the data is requested.
     * DataFixTypes.LEVEL sets which data fixers run on load.
     */
    private static final SavedDataType<FriendData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), FriendData::new, CODEC, DataFixTypes.LEVEL);

    private List<OwnerRec> entries;
    private List<NameEntry> names;

    public FriendData() {
        this.entries = new ArrayList<>();
        this.names = new ArrayList<>();
    }

    /**
     * The codec passes in lists that may be immutable, including the List.of() defaults, so they
     * are copied into ArrayLists that can be changed.
     */
    private FriendData(List<OwnerRec> entries, List<NameEntry> names) {
        this.entries = new ArrayList<>(entries);
        this.names = new ArrayList<>(names);
    }

    /**
     * computeIfAbsent returns the cached overworld instance or creates one, so every dimension
     * shares this single copy.
     */
    public static FriendData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * This returns the live list. Changes made through it are not marked dirty and may go unsaved
     * until save is called.
     */
    public List<OwnerRec> entries() {
        return entries;
    }

    public List<NameEntry> names() {
        return names;
    }

    /**
     * Both lists are replaced with copies, so later changes to the caller's lists do not reach the
     * stored state. No check keeps one OwnerRec per owner.
     */
    public void save(List<OwnerRec> e, List<NameEntry> n) {
        this.entries = new ArrayList<>(e);
        this.names = new ArrayList<>(n);
        setDirty();
    }
}
