package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Server-persisted golem jail records for the raid dimension, along with the escort-triggered
 * marks and the enraged-tower position.
 */
public final class GolemJailData extends SavedData {

    private static final String ID = "exfilcraft_golem_jail";

    /** Sentinel for "no enraged tower recorded". */
    public static final long NO_ENRAGED_TOWER = Long.MIN_VALUE;

    /**
     * Every field is optional, so saves missing any of them decode with an empty list or the
     * sentinel.
     */
    private static final Codec<GolemJailData> CODEC = RecordCodecBuilder.create(i -> i.group(
            GolemJail.CODEC.listOf().optionalFieldOf("jails", List.of()).forGetter(d -> d.jails),
            Codec.LONG.listOf().optionalFieldOf("escortTriggered", List.of()).forGetter(d -> d.escortTriggered),
            Codec.LONG.optionalFieldOf("enragedTower", NO_ENRAGED_TOWER).forGetter(d -> d.enragedTower)
    ).apply(i, GolemJailData::new));

    /**
     * The ID is registered under the default namespace, with an empty instance as the factory when
     * nothing is stored.
     */
    private static final SavedDataType<GolemJailData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), GolemJailData::new, CODEC, DataFixTypes.LEVEL);

    private final List<GolemJail> jails;
    private final List<Long> escortTriggered;

    /** Packed XZ of the enraged tower, or {@link #NO_ENRAGED_TOWER}. */
    private long enragedTower;

    public GolemJailData() {
        this(List.of(), List.of(), NO_ENRAGED_TOWER);
    }

    private GolemJailData(List<GolemJail> jails, List<Long> escortTriggered, long enragedTower) {
        // Decoded or List.of inputs are copied into ArrayLists so add, remove and clear can mutate
        // them.
        this.jails = new ArrayList<>(jails);
        this.escortTriggered = new ArrayList<>(escortTriggered);
        this.enragedTower = enragedTower;
    }

    public static GolemJailData get(ServerLevel raid) {
        // There is one instance per level's data storage, created empty on first access.
        return raid.getDataStorage().computeIfAbsent(TYPE);
    }

    public List<GolemJail> jails() {
        // This is a read-only view; changes must go through add, remove or clearAll so setDirty is
        // called.
        return Collections.unmodifiableList(jails);
    }

    public void add(GolemJail j) {
        // Duplicates are not filtered, unlike addEscortTriggered.
        jails.add(j);
        setDirty();
    }

    /** Forgets a jail record. */
    public void remove(GolemJail j) {
        // Matching uses record equality on all four fields, so an enraged copy does not match its
        // non-enraged original.
        if (jails.remove(j)) setDirty();
    }

    /** Clears all jail records. */
    public void clearAll() {
        if (!jails.isEmpty()) {
            jails.clear();
            setDirty();
        }
    }

    /** True if the given packed XZ is already marked as escort-triggered. */
    public boolean escortTriggered(long packedXZ) {
        return escortTriggered.contains(packedXZ);
    }

    public void addEscortTriggered(long packedXZ) {
        // Each mark is stored once; repeats neither append nor dirty the data.
        if (escortTriggered.contains(packedXZ)) return;
        escortTriggered.add(packedXZ);
        setDirty();
    }

    /** Forgets the escort-triggered marks and the enraged-tower record. */
    public void clearEscortTriggered() {
        // Clearing the escort marks also resets the enraged tower, and the data is only dirtied
        // when either actually changed.
        boolean changed = !escortTriggered.isEmpty();
        escortTriggered.clear();
        if (enragedTower != NO_ENRAGED_TOWER) {
            enragedTower = NO_ENRAGED_TOWER;
            changed = true;
        }
        if (changed) setDirty();
    }

    /** Packed XZ of the enraged tower, or {@link #NO_ENRAGED_TOWER}. */
    public long enragedTower() {
        return enragedTower;
    }

    public void setEnragedTower(long packedXZ) {
        // Setting the same value again leaves the data clean.
        if (enragedTower != packedXZ) {
            enragedTower = packedXZ;
            setDirty();
        }
    }
}
