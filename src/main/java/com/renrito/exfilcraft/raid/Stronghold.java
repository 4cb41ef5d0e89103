package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * A stronghold: its {@code site}, its {@code portal} position, its end-frame
 * block positions ({@code frames}), the number of eyes still missing, and the
 * {@code claimed}, {@code built} and {@code natural} flags.
 *
 * <p>A placeholder ({@link #isPlaceholder()}) is one whose {@code built} flag is
 * false.
 */
public record Stronghold(BlockPos site, BlockPos portal, List<BlockPos> frames, int missingEyes, boolean claimed,
        boolean built, boolean natural) {

    public Stronghold {
        // The defensive copy is immutable, so later changes to the caller's list don't reach the
        // record. A null list or null element throws here.
        frames = List.copyOf(frames);
    }

    /**
     * Return a copy of this record with {@code claimed} replaced — every other
     * field carried across unchanged.
     */
    public Stronghold withClaimed(boolean c) {
        // frames is already immutable, so it is shared rather than copied again.
        return new Stronghold(site, portal, frames, missingEyes, c, built, natural);
    }

    /**
     * site and portal are required when decoding. The other fields fall back to an empty list, 0
     * or false.
     */
    public static final Codec<Stronghold> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    BlockPos.CODEC.fieldOf("site").forGetter(Stronghold::site),
                    BlockPos.CODEC.fieldOf("portal").forGetter(Stronghold::portal),
                    BlockPos.CODEC.listOf().optionalFieldOf("frames", java.util.List.of()).forGetter(Stronghold::frames),
                    Codec.INT.optionalFieldOf("missingEyes", 0).forGetter(Stronghold::missingEyes),
                    // Optional fields: data that never wrote them decodes with the defaults (false).
                    Codec.BOOL.optionalFieldOf("claimed", false).forGetter(Stronghold::claimed),
                    Codec.BOOL.optionalFieldOf("built", false).forGetter(Stronghold::built),
                    Codec.BOOL.optionalFieldOf("natural", false).forGetter(Stronghold::natural))
            .apply(i, Stronghold::new));

    /** True when this stronghold is not built. */
    public boolean isPlaceholder() {
        // Placeholder status depends on built alone; claimed and natural play no part.
        return !built;
    }
}
