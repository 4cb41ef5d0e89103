package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.data.json.JsonOverlayLoader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * Cosmetic NPC decorator for a target id: overrides the display name, and
 * optionally the dialog and its greeting.
 */
public record ActorDef(
    String target,
    String displayName,
    boolean showDialog,
    Optional<String> greeting               // per-actor greeting override
) {
    /**
     * showDialog defaults to true when the key is absent. An absent greeting stays an empty
     * Optional.
     */
    public static final Codec<ActorDef> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("target")        .forGetter(ActorDef::target),
        Codec.STRING.fieldOf("displayName")   .forGetter(ActorDef::displayName),
        Codec.BOOL  .optionalFieldOf("showDialog", true).forGetter(ActorDef::showDialog),
        Codec.STRING.optionalFieldOf("greeting").forGetter(ActorDef::greeting)
    ).apply(i, ActorDef::new));

    /**
     * Actor entries come from the quest_actors data directory and are decoded with CODEC.
     */
    public static final JsonOverlayLoader<ActorDef> LOADER =
        new JsonOverlayLoader<>("quest_actors", CODEC);
}
