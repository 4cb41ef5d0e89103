package com.renrito.exfilcraft.quest;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * Dialog text for a quest, with optional per-variant requirements.
 *
 * <p>Static variants (no {@code when}) are plain strings; a conditional variant
 * is an object {@code {"when": {...}, "text": "..."}}. The codec accepts both a
 * bare string and an array mixing the two:
 * <pre>{@code
 * "offerDialog": [
 *   { "when": { "minTier": 2 },
 *     "text": "Good — you're ready for this one." },
 *   "Come back once the tier is reached."
 * ]
 * }</pre>
 * The first variant whose conditions match is picked.
 */
public record QuestDialog(List<Variant> variants) {

    /** One candidate line: a condition set + the text to show if it matches. */
    public record Variant(Optional<QuestRequirements> when, String text) {

        /** Full form: {@code {"when": {...}, "text": "..."}}. */
        private static final Codec<Variant> FULL = RecordCodecBuilder.create(i -> i.group(
                QuestRequirements.CODEC.optionalFieldOf("when").forGetter(Variant::when),
                Codec.STRING.fieldOf("text").forGetter(Variant::text)
        ).apply(i, Variant::new));

        /** A bare string reads as an unconditional variant. */
        public static final Codec<Variant> CODEC = Codec.either(Codec.STRING, FULL).xmap(
                e -> e.map(s -> new Variant(Optional.empty(), s), v -> v),
                v -> v.when().isEmpty() ? Either.left(v.text()) : Either.right(v)
        );

        /**
         * Whether this variant may be picked for {@code player}: no condition,
         * or its non-time conditions are met.
         */
        public boolean matches(ServerPlayer player) {
            // Time-based conditions are ignored here; a variant with no condition matches every
            // player.
            return when.map(r -> r.nonTimeMet(player)).orElse(true);
        }
    }

    /**
     * A bare string reads as a one-variant dialog; a plain dialog encodes back
     * to a string, anything else to the variant list.
     */
    public static final Codec<QuestDialog> CODEC = Codec.either(Codec.STRING, Variant.CODEC.listOf()).xmap(
            e -> e.map(s -> new QuestDialog(List.of(new Variant(Optional.empty(), s))), QuestDialog::new),
            d -> d.isPlain() ? Either.left(d.variants().get(0).text()) : Either.right(d.variants())
    );

    /** A plain string dialog. */
    public static QuestDialog of(String text) {
        // Gives the same dialog a bare string decodes to, so it encodes back as a string.
        return new QuestDialog(List.of(new Variant(Optional.empty(), text)));
    }

    /** True for a single unconditional variant. */
    public boolean isPlain() {
        // Decides the encoded form: only this shape turns back into a bare string. An empty
        // variant list is not plain, and its pick is always empty.
        return variants.size() == 1 && variants.get(0).when().isEmpty();
    }

    /** The first variant whose conditions {@code player} meets, or empty if none. */
    public Optional<String> pick(ServerPlayer player) {
        // Order matters: an unconditional variant matches everyone and ends the scan, so it
        // belongs last, as the fallback.
        for (Variant v : variants) if (v.matches(player)) return Optional.of(v.text());
        return Optional.empty();
    }
}
