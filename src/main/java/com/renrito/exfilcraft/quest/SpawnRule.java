package com.renrito.exfilcraft.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

/**
 * Spawn metadata for a quest target, optionally anchored to a structure.
 *
 * <p>Fields:
 * <ul>
 *   <li>{@code when}: AUTO resolves to DEPLOY for quest-gated quests and WINDOW otherwise.</li>
 *   <li>{@code atStructure}: schematic name anchor; empty means no structure anchor.</li>
 *   <li>{@code radius}: default 64.</li>
 *   <li>{@code count}: how many to place. Default 1.</li>
 *   <li>{@code where}: INSIDE / OUTSIDE / AUTO.</li>
 * </ul>
 */
public record SpawnRule(When when, Optional<String> atStructure, int radius, int count,
        Where where) {

    /** When a {@link SpawnRule} spawns its target. AUTO is the default. */
    public enum When {
        AUTO,
        WINDOW,
        DEPLOY,
        APPROACH;

        public static When parse(String s) {
            // Matching ignores case, and any unknown or misspelled value falls back to AUTO
            // instead of failing to decode.
            for (When w : values()) if (w.name().equalsIgnoreCase(s)) return w;
            return AUTO;
        }

        /**
         * Writes the lower-case name, so a decoded "WINDOW" re-encodes as "window"; parse accepts
         * either spelling.
         */
        public String serialized() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Where the target spawns relative to the structure. AUTO is the default. */
    public enum Where {
        AUTO,
        INSIDE,
        OUTSIDE;

        public static Where parse(String s) {
            for (Where w : values()) if (w.name().equalsIgnoreCase(s)) return w;
            return AUTO;
        }

        public String serialized() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** All-AUTO default: no structure anchor, radius 64, count 1. */
    public static final SpawnRule DEFAULT = new SpawnRule(When.AUTO, Optional.empty(), 64, 1,
            Where.AUTO);

    /**
     * Absent fields take the same values as DEFAULT, so an empty object decodes equal to DEFAULT.
     * Radius and count are taken as written, with no clamping.
     */
    public static final Codec<SpawnRule> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("when", "auto").xmap(When::parse, When::serialized)
                    .forGetter(SpawnRule::when),
            Codec.STRING.optionalFieldOf("atStructure").forGetter(SpawnRule::atStructure),
            Codec.INT.optionalFieldOf("radius", 64).forGetter(SpawnRule::radius),
            Codec.INT.optionalFieldOf("count", 1).forGetter(SpawnRule::count),
            Codec.STRING.optionalFieldOf("where", "auto").xmap(Where::parse, Where::serialized)
                    .forGetter(SpawnRule::where)
    ).apply(i, SpawnRule::new));

    /** True when a structure anchor is set. */
    public boolean anchored() {
        return atStructure.isPresent();
    }

    /**
     * Resolves AUTO {@code when}: quest-gated quests resolve to DEPLOY, others to WINDOW.
     *
     * <p>APPROACH passes through unchanged; callers that need the placement time use
     * {@link #placedAt(boolean)}.
     */
    public When resolve(boolean questGated) {
        if (when != When.AUTO) return when;
        return questGated ? When.DEPLOY : When.WINDOW;
    }

    /**
     * When the target is actually placed: like {@link #resolve}, except APPROACH collapses to
     * DEPLOY for quest-gated quests and to WINDOW otherwise.
     */
    public When placedAt(boolean questGated) {
        When w = resolve(questGated);

        // AUTO has already been resolved above, so only an explicitly authored APPROACH reaches
        // this branch. It is placed at the same time AUTO would be.
        return w == When.APPROACH ? (questGated ? When.DEPLOY : When.WINDOW) : w;
    }

    /** True when the rule resolves to APPROACH. */
    public boolean deferred(boolean questGated) {
        // AUTO never resolves to APPROACH, so only an explicitly authored APPROACH is deferred.
        return resolve(questGated) == When.APPROACH;
    }
}
