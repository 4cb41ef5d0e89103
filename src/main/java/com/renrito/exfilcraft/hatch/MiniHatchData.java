/*
 * Keeps a saved, per-level list of pending dragon-egg hatches, each with the egg's block position,
 * the game tick the hatch started and the owner's UUID. The list is written and read through a
 * codec under the key "hatches". get creates the store when it is missing, while getIfPresent only
 * looks it up and can return null. Each change to the list calls setDirty so that the storage
 * writes it out.
 */
package com.renrito.exfilcraft.hatch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class MiniHatchData extends SavedData {
    private static final String ID = "exfilcraft_mini_hatch";

    /**
     * One pending hatch. startTick is level game time, so elapsed time is measured against
     * ServerLevel.getGameTime.
     */
    public record Hatch(BlockPos pos, long startTick, UUID owner) {
        public static final Codec<Hatch> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Hatch::pos),
                Codec.LONG.fieldOf("startTick").forGetter(Hatch::startTick),
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Hatch::owner)
        ).apply(i, Hatch::new));
    }

    /**
     * The hatches field is optional and defaults to an empty list, so a save without the key loads
     * as an empty store rather than failing.
     */
    private static final Codec<MiniHatchData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Hatch.CODEC.listOf().<List<Hatch>>optionalFieldOf("hatches", List.of())
                    .forGetter(d -> d.hatches)
    ).apply(i, MiniHatchData::new));

    private static final SavedDataType<MiniHatchData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), MiniHatchData::new, CODEC, DataFixTypes.LEVEL);

    private final List<Hatch> hatches;

    public MiniHatchData() {
        this(List.of());
    }

    private MiniHatchData(List<Hatch> hatches) {
        // The list is copied into an ArrayList because the List.of() default cannot be changed,
        // and add and removeAt need to change it.
        this.hatches = new ArrayList<>(hatches);
    }

    public static MiniHatchData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static MiniHatchData getIfPresent(ServerLevel level) {
        return level.getDataStorage().get(TYPE);
    }

    /**
     * Read-only view of the live list. Callers that remove entries while looping must iterate over
     * a copy.
     */
    public List<Hatch> hatches() {
        return Collections.unmodifiableList(hatches);
    }

    public boolean isEmpty() {
        return hatches.isEmpty();
    }

    public void add(BlockPos pos, long startTick, UUID owner) {
        // Clearing the position first keeps at most one hatch per block, so placing an egg again
        // at the same spot restarts its timer.
        removeAt(pos);
        hatches.add(new Hatch(pos.immutable(), startTick, owner));
        setDirty();
    }

    public boolean removeAt(BlockPos pos) {
        // Removes every entry at pos and marks the data dirty only when something was actually
        // removed.
        boolean changed = hatches.removeIf(h -> h.pos().equals(pos));
        if (changed) setDirty();
        return changed;
    }
}
