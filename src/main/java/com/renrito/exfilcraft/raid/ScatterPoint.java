package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A single persisted scatter-loot position.
 *
 * <p>{@code tier} is the air-drop crate tier (0 to 2) rolled at placement, or {@code -1} for a vanilla
 * loot-table chest/barrel.
 *
 * <p>{@code mimic} marks a Mimic ({@link Mimics}) position rather than a container.
 */
public record ScatterPoint(int x, int y, int z, boolean barrel, int tier, boolean mimic) {
    /**
     * Shorter forms default to a vanilla container (tier -1) that is not a Mimic.
     */
    public ScatterPoint(int x, int y, int z, boolean barrel) { this(x, y, z, barrel, -1, false); }
    public ScatterPoint(int x, int y, int z, boolean barrel, int tier) { this(x, y, z, barrel, tier, false); }

    /**
     * The mimic check keeps a Mimic from counting as a crate even if it carries a tier.
     */
    public boolean isCrate() { return tier >= 0 && !mimic; }

    /**
     * When tier or mimic is missing from saved data, it decodes as -1 and false, which is a
     * vanilla container.
     */
    public static final Codec<ScatterPoint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(ScatterPoint::x),
            Codec.INT.fieldOf("y").forGetter(ScatterPoint::y),
            Codec.INT.fieldOf("z").forGetter(ScatterPoint::z),
            Codec.BOOL.fieldOf("barrel").forGetter(ScatterPoint::barrel),
            Codec.INT.optionalFieldOf("tier", -1).forGetter(ScatterPoint::tier),
            Codec.BOOL.optionalFieldOf("mimic", false).forGetter(ScatterPoint::mimic)
    ).apply(instance, ScatterPoint::new));
}
