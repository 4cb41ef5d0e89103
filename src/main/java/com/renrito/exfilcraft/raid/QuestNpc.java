package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A per-raid quest NPC record: id, position, entity type and whether it has been spawned.
 * {@code spawned} defaults to true when absent from serialized data.
 */
public record QuestNpc(String id, int x, int y, int z, String entityType, boolean spawned) {

    /**
     * spawned is optional and defaults to true, so data saved without the field loads as already
     * spawned.
     */
    public static final Codec<QuestNpc> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(QuestNpc::id),
            Codec.INT.fieldOf("x").forGetter(QuestNpc::x),
            Codec.INT.fieldOf("y").forGetter(QuestNpc::y),
            Codec.INT.fieldOf("z").forGetter(QuestNpc::z),
            Codec.STRING.fieldOf("entityType").forGetter(QuestNpc::entityType),
            Codec.BOOL.optionalFieldOf("spawned", true).forGetter(QuestNpc::spawned)
    ).apply(i, QuestNpc::new));

    /** An NPC record that is already marked as spawned. */
    public QuestNpc(String id, int x, int y, int z, String entityType) {
        this(id, x, y, z, entityType, true);
    }

    /** A copy of this record marked as spawned. */
    public QuestNpc asSpawned() {
        // Records are immutable. This returns a new instance and leaves the receiver unchanged.
        return new QuestNpc(id, x, y, z, entityType, true);
    }
}
