package com.renrito.exfilcraft.quest;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * A mob attached to an NPC — its rider, or its mount (see {@link NpcSpawnDef#riding},
 * {@link NpcSpawnDef#rider}). Two spellings:
 *
 * <ul>
 *   <li>a bare string: {@code "npc:<id>"} references a quest_npcs entry, any
 *       other value is an entity registry id;</li>
 *   <li>an object, which can also set a display name, main-hand item,
 *       invulnerability and whether the mob stays in place.</li>
 * </ul>
 */
public record AttachedMob(
    Optional<String> entity,           // an entity registry id
    Optional<String> npc,              // an "npc:<id>" reference to a quest_npcs entry
    Optional<String> displayName,
    Optional<String> mainHand,
    Optional<Boolean> invulnerable,
    Optional<Boolean> stationary
) {
    /** The marker that makes a rider/mount value a quest_npcs reference. */
    public static final String NPC_PREFIX = "npc:";

    /**
     * The JSON key "static" fills the stationary component. The object form may set both entity
     * and npc.
     */
    private static final Codec<AttachedMob> OBJECT = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.optionalFieldOf("entity")     .forGetter(AttachedMob::entity),
        Codec.STRING.optionalFieldOf("npc")        .forGetter(AttachedMob::npc),
        Codec.STRING.optionalFieldOf("displayName").forGetter(AttachedMob::displayName),
        Codec.STRING.optionalFieldOf("mainHand")   .forGetter(AttachedMob::mainHand),
        Codec.BOOL  .optionalFieldOf("invulnerable").forGetter(AttachedMob::invulnerable),
        Codec.BOOL  .optionalFieldOf("static")     .forGetter(AttachedMob::stationary)
    ).apply(i, AttachedMob::new));

    /** A bare string or a full object; written back bare when nothing else is set. */
    public static final Codec<AttachedMob> CODEC = Codec.either(Codec.STRING, OBJECT)
        .xmap(e -> e.map(AttachedMob::of, m -> m),
              m -> m.isBare() ? Either.left(m.reference()) : Either.right(m));

    /** The bare form. A value starting with {@link #NPC_PREFIX} is an NPC
     *  reference; anything else is taken as an entity id, unchecked here. */
    public static AttachedMob of(String s) {
        // The prefix check is case-sensitive, so "NPC:x" is an entity id. The prefix stays in the
        // stored value: "npc:guard" is kept whole in npc.
        boolean ref = s.startsWith(NPC_PREFIX);
        return new AttachedMob(
            ref ? Optional.empty() : Optional.of(s),
            ref ? Optional.of(s)   : Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    /**
     * Only the decorating fields count. Entity and npc never stop a value from being written bare.
     */
    public boolean isBare() {
        return displayName.isEmpty() && mainHand.isEmpty()
            && invulnerable.isEmpty() && stationary.isEmpty();
    }

    /**
     * The bare form's text: the NPC reference, or else the entity id, exactly
     * as written; empty when neither is set.
     */
    public String reference() {
        // If both npc and entity are set, npc wins and entity is lost when the value is encoded
        // bare.
        return npc.or(() -> entity).orElse("");
    }

    /**
     * The quest_npcs entry this names, or null when it names an entity or no
     * entry matches.
     */
    public NpcSpawnDef referencedDef() {
        // The lookup runs on each call, so the result follows whatever quest_npcs entries are
        // loaded at that moment.
        return npc.map(NpcSpawnDef::byId).orElse(null);
    }
}
