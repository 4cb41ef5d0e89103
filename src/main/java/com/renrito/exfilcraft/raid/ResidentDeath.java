package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Where one resident died inside the active raid map, keyed to its owner,
 * with the resident's name.
 */
public record ResidentDeath(UUID owner, int x, int y, int z, String name) {

    /**
     * The owner is stored as a UUID string. Every field is required, so an entry missing its name
     * does not decode.
     */
    public static final Codec<ResidentDeath> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(ResidentDeath::owner),
            Codec.INT.fieldOf("x").forGetter(ResidentDeath::x),
            Codec.INT.fieldOf("y").forGetter(ResidentDeath::y),
            Codec.INT.fieldOf("z").forGetter(ResidentDeath::z),
            Codec.STRING.fieldOf("name").forGetter(ResidentDeath::name)
    ).apply(i, ResidentDeath::new));
}
