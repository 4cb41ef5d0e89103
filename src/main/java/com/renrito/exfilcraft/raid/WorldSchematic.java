package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A placed schematic recorded for the map: its position, name and display options.
 *
 * <p>Every field except {@code x}, {@code y}, {@code z} and {@code name} is optional in the
 * serialized form; numeric fields default to 0, flags to {@code false} and {@code variant} to "".
 */
public record WorldSchematic(int x, int y, int z, String name, int rotation, boolean contested, int yOffset,
                             boolean showOnMap, String variant, int radius,
                             int halfX, int halfZ, int height       // bbox hints (0 = unknown)
                             ) {
    /**
     * Group order must follow the record's component order, since the result is built with the
     * canonical constructor. A RecordCodecBuilder group takes at most 16 fields; this one uses 13.
     */
    public static final Codec<WorldSchematic> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(WorldSchematic::x),
            Codec.INT.fieldOf("y").forGetter(WorldSchematic::y),
            Codec.INT.fieldOf("z").forGetter(WorldSchematic::z),
            Codec.STRING.fieldOf("name").forGetter(WorldSchematic::name),
            Codec.INT.optionalFieldOf("rotation", 0).forGetter(WorldSchematic::rotation),
            Codec.BOOL.optionalFieldOf("contested", false).forGetter(WorldSchematic::contested),
            Codec.INT.optionalFieldOf("yOffset", 0).forGetter(WorldSchematic::yOffset),
            Codec.BOOL.optionalFieldOf("showOnMap", false).forGetter(WorldSchematic::showOnMap),
            Codec.STRING.optionalFieldOf("variant", "").forGetter(WorldSchematic::variant),
            Codec.INT.optionalFieldOf("radius", 0).forGetter(WorldSchematic::radius),
            Codec.INT.optionalFieldOf("halfX", 0).forGetter(WorldSchematic::halfX),
            Codec.INT.optionalFieldOf("halfZ", 0).forGetter(WorldSchematic::halfZ),
            Codec.INT.optionalFieldOf("height", 0).forGetter(WorldSchematic::height)
            ).apply(i, WorldSchematic::new));

    /** 10-arg constructor: bbox hints default to 0 (unknown). */
    public WorldSchematic(int x, int y, int z, String name, int rotation, boolean contested, int yOffset,
                          boolean showOnMap, String variant, int radius) {
        // Delegates with halfX, halfZ and height at 0. That is the same "unknown" value the codec
        // decodes when those keys are absent.
        this(x, y, z, name, rotation, contested, yOffset, showOnMap, variant, radius, 0, 0, 0);
    }

    /** Same schematic with a new {@code y}. */
    public WorldSchematic withY(int newY) {
        // Copies every other component by hand, so a new record component has to be added to this
        // call as well.
        return new WorldSchematic(x, newY, z, name, rotation, contested, yOffset, showOnMap, variant, radius,
                halfX, halfZ, height);
    }
}
