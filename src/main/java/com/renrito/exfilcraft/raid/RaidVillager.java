package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * A villager spec for a raid map: the block it is anchored on, its profession,
 * whether it is anchored, and an optional quest id and theme. Specs live in
 * {@link RaidData}; the live villager is respawned from this.
 */
public record RaidVillager(int x, int y, int z, String profession,
                           boolean anchored, Optional<String> questId, Optional<String> theme) {

    /**
     * Only x, y and z are required. A missing profession reads as "minecraft:farmer", anchored as
     * false, and questId and theme as empty.
     */
    public static final Codec<RaidVillager> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(RaidVillager::x),
            Codec.INT.fieldOf("y").forGetter(RaidVillager::y),
            Codec.INT.fieldOf("z").forGetter(RaidVillager::z),
            Codec.STRING.optionalFieldOf("profession", "minecraft:farmer").forGetter(RaidVillager::profession),
            Codec.BOOL.optionalFieldOf("anchored", false).forGetter(RaidVillager::anchored),
            Codec.STRING.optionalFieldOf("questId").forGetter(RaidVillager::questId),
            Codec.STRING.optionalFieldOf("theme").forGetter(RaidVillager::theme)
    ).apply(instance, RaidVillager::new));

    /** Not anchored, with no quest and no theme. */
    public RaidVillager(int x, int y, int z, String profession) {
        this(x, y, z, profession, false, Optional.empty(), Optional.empty());
    }

    /** Without a theme. */
    public RaidVillager(int x, int y, int z, String profession,
                        boolean anchored, Optional<String> questId) {
        this(x, y, z, profession, anchored, questId, Optional.empty());
    }
}
