/*
 * Records, per server level, which block positions hold bonemeal-fertilized crops, and persists
 * that set through the level's saved-data storage. Positions are kept as packed longs, so a lookup
 * for a position matches only that exact block. add and remove call setDirty only when the set
 * actually changes, so repeated or no-op calls do not trigger a save.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persisted set of bonemeal-fertilized crop positions.
 *
 * One instance per {@code ServerLevel}. Each entry is the packed long form of
 * the {@link BlockPos}.
 */
public final class FertilizedCropData extends SavedData {

    private static final String ID = "exfilcraft_fertilized";

    private final Set<Long> positions = new HashSet<>();

    /**
     * On load, a missing positions field yields an empty set, and duplicate longs in the saved
     * list collapse into one entry. The list is written in HashSet iteration order, which is not
     * defined.
     */
    private static final Codec<FertilizedCropData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.listOf().optionalFieldOf("positions", List.of())
                    .forGetter(d -> new ArrayList<>(d.positions))
    ).apply(i, list -> {
        FertilizedCropData d = new FertilizedCropData();
        d.positions.addAll(list);
        return d;
    }));

    private static final SavedDataType<FertilizedCropData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            FertilizedCropData::new,
            CODEC,
            DataFixTypes.LEVEL);

    public static FertilizedCropData get(ServerLevel level) {
        // Returns this level's stored instance, creating an empty one through the no-argument
        // constructor when none exists yet.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isFertilized(BlockPos pos) {
        return positions.contains(pos.asLong());
    }

    public void add(BlockPos pos) {
        if (positions.add(pos.asLong())) setDirty();
    }

    public void remove(BlockPos pos) {
        if (positions.remove(pos.asLong())) setDirty();
    }
}
