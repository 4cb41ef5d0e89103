/*
 * Holds one raid zone as an immutable record that the codec saves and loads; the with-methods
 * return changed copies, and activation is stored as an enum ordinal plus a tick count.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.extraction.ActivationState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

/**
 * A persisted raid zone: its position, deadline, open flag and activation
 * progress. The activation fields default to {@code 0} when absent from saved data.
 */
public record RaidZone(int x, int y, int z, int deadlineTicks, boolean open, int activationState, int activationTicks) {

    /**
     * The field names here are the saved keys, so renaming one stops existing saved zones from
     * loading.
     */
    public static final Codec<RaidZone> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(RaidZone::x),
            Codec.INT.fieldOf("y").forGetter(RaidZone::y),
            Codec.INT.fieldOf("z").forGetter(RaidZone::z),
            Codec.INT.fieldOf("deadlineTicks").forGetter(RaidZone::deadlineTicks),
            Codec.BOOL.fieldOf("open").forGetter(RaidZone::open),
            Codec.INT.optionalFieldOf("activationState", 0).forGetter(RaidZone::activationState),
            Codec.INT.optionalFieldOf("activationTicks", 0).forGetter(RaidZone::activationTicks)
    ).apply(instance, RaidZone::new));

    public RaidZone(int x, int y, int z, int deadlineTicks, boolean open) {
        // Starts activation at ordinal 0 with zero ticks, the same values the codec supplies when
        // those fields are missing.
        this(x, y, z, deadlineTicks, open, 0, 0);
    }

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    public RaidZone withOpen(boolean o) {
        return new RaidZone(x, y, z, deadlineTicks, o, activationState, activationTicks);
    }

    public ActivationState activation() {
        // The ordinal is kept as an int so the codec can persist it; this maps it back to the
        // enum.
        return ActivationState.byOrdinal(activationState);
    }

    public RaidZone withActivation(ActivationState s, int ticks) {
        // Stores the enum by ordinal, so reordering the ActivationState constants changes what
        // saved zones mean.
        return new RaidZone(x, y, z, deadlineTicks, open, s.ordinal(), ticks);
    }
}
