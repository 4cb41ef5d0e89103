package com.renrito.exfilcraft.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * HOW a quest step ends: {@link Kind#AUTO} (the default) or {@link Kind#TURN_IN}.
 *
 * <p>Parses from either a bare string ({@code "resolution": "TURN_IN"}) or an object with an
 * optional target ({@code "resolution": {"type": "TURN_IN", "target": "compoundforest:chef"}}).
 */
public record QuestResolution(Kind kind, Optional<String> target) {

    public static final QuestResolution AUTO = new QuestResolution(Kind.AUTO, Optional.empty());

    public enum Kind { AUTO, TURN_IN }

    /**
     * Kind.valueOf is case-sensitive and throws IllegalArgumentException on an unknown name
     * instead of returning a codec error.
     */
    private static final MapCodec<QuestResolution> OBJECT_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(r -> r.kind().name()),
            Codec.STRING.optionalFieldOf("target").forGetter(QuestResolution::target)
    ).apply(i, (type, target) -> new QuestResolution(Kind.valueOf(type), target)));

    private static final Codec<QuestResolution> STRING_CODEC = Codec.STRING
            .xmap(s -> new QuestResolution(Kind.valueOf(s), Optional.empty()), r -> r.kind().name());

    /**
     * Decoding tries the object form first and then the bare string. Encoding always uses the
     * object form.
     */
    public static final Codec<QuestResolution> CODEC = Codec.withAlternative(OBJECT_CODEC.codec(), STRING_CODEC);
}
