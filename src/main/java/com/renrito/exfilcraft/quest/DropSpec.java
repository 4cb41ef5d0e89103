package com.renrito.exfilcraft.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * One possible item drop for a quest NPC. Bare-string JSON shorthand or
 * object with full parameters.
 */
public record DropSpec(String item, int count, double chance) {

    /**
     * count defaults to 1 and chance to 1.0. Neither is range-checked here.
     */
    private static final Codec<DropSpec> OBJECT = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("item")                       .forGetter(DropSpec::item),
        Codec.INT   .optionalFieldOf("count", 1)           .forGetter(DropSpec::count),
        Codec.DOUBLE.optionalFieldOf("chance", 1.0)        .forGetter(DropSpec::chance)
    ).apply(i, DropSpec::new));

    /** Accepts a bare item id string ("minecraft:diamond") or a full object. */
    public static final Codec<DropSpec> CODEC = Codec.either(Codec.STRING, OBJECT).xmap(
        e -> e.map(DropSpec::of, d -> d),
        d -> d.isBare() ? com.mojang.datafixers.util.Either.left(d.item)
                        : com.mojang.datafixers.util.Either.right(d)
    );

    public static DropSpec of(String item) { return new DropSpec(item, 1, 1.0); }
    /**
     * Any chance at or above 1.0 counts as bare. For example, {"item":"x","chance":2.0} encodes as
     * "x" and decodes back with chance 1.0.
     */
    public boolean isBare() { return count == 1 && chance >= 1.0; }

    /** Convenience: parse a single drop or a list of drops from JSON. The
     *  shorthand "drops": "minecraft:diamond" decodes to a one-element list;
     *  "drops": [{...}, {...}] decodes to a multi-element list. */
    public static final Codec<List<DropSpec>> LIST =
        Codec.either(CODEC, CODEC.listOf()).xmap(
            e -> e.map(List::of, l -> l),
            l -> l.size() == 1
                ? com.mojang.datafixers.util.Either.left(l.get(0))
                : com.mojang.datafixers.util.Either.right(l)
        );
}
