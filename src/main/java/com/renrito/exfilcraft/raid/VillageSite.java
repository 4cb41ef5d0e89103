package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

/**
 * A village-defense zone event: a vanilla Raid started near the village. This record tracks
 * one active (or resolved) event. Only a single zone event runs per raid instance.
 *
 * <p>{@code resolved}: 0 = ongoing/none, 1 = won (village defended → reward), 2 = lost (village
 * fell).
 */
public record VillageSite(int x, int y, int z, boolean triggered, int resolved) {
    /**
     * These are the values of resolved. ONGOING is also the default when the field is absent.
     */
    public static final int ONGOING = 0, WON = 1, LOST = 2;

    /**
     * Both triggered and resolved are optional, so data without them decodes as false and ONGOING.
     */
    public static final Codec<VillageSite> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.INT.fieldOf("x").forGetter(VillageSite::x),
        Codec.INT.fieldOf("y").forGetter(VillageSite::y),
        Codec.INT.fieldOf("z").forGetter(VillageSite::z),
        Codec.BOOL.optionalFieldOf("triggered", false).forGetter(VillageSite::triggered),
        Codec.INT.optionalFieldOf("resolved", ONGOING).forGetter(VillageSite::resolved)
    ).apply(i, VillageSite::new));

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    public VillageSite withTriggered(boolean t) {
        return new VillageSite(x, y, z, t, resolved);
    }

    public VillageSite withResolved(int r) {
        return new VillageSite(x, y, z, triggered, r);
    }
}
