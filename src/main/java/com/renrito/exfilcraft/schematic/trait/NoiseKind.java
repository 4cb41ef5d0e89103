/*
 * Names five noise categories, each serialized by its lowercase id, and packs sets of them into an
 * int bit mask where bit n marks the constant with ordinal n, so reordering constants changes
 * stored masks.
 */
package com.renrito.exfilcraft.schematic.trait;

import com.mojang.serialization.Codec;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.util.StringRepresentable;

/** Sound categories that can be individually silenced. */
public enum NoiseKind implements StringRepresentable {
    WALK("walk"),
    RUN("run"),
    HURT("hurt"),
    CONSUME("consume"),
    SHOOT("shoot");

    public static final Codec<NoiseKind> CODEC = StringRepresentable.fromEnum(NoiseKind::values);

    private final String id;

    NoiseKind(String id) {
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    private static final NoiseKind[] ALL = values();

    public static int mask(Set<NoiseKind> kinds) {
        int m = 0;
        // WALK sets bit 0 and SHOOT bit 4, so {WALK, SHOOT} gives 17.
        for (NoiseKind k : kinds) m |= 1 << k.ordinal();
        return m;
    }

    public static Set<NoiseKind> unmask(int mask) {
        // Zero returns an immutable empty set; any other mask returns a mutable EnumSet, and bits
        // above 4 are ignored.
        if (mask == 0) return Set.of();
        EnumSet<NoiseKind> out = EnumSet.noneOf(NoiseKind.class);
        for (NoiseKind k : ALL) if ((mask & (1 << k.ordinal())) != 0) out.add(k);
        return out;
    }
}
