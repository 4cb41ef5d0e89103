package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * An Ocean Monument in a raid, persisted in {@link RaidData}: the chosen
 * site, the position used for its map marker, and the structure's
 * bounding box when known.
 */
public record Monument(BlockPos site, BlockPos guardian, Optional<BoundingBox> box) {
    /**
     * For monuments whose structure box is not known.
     */
    public Monument(BlockPos site, BlockPos guardian) {
        this(site, guardian, Optional.empty());
    }

    /**
     * "box" is optional, so records saved without it decode with an empty box.
     */
    public static final Codec<Monument> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("site").forGetter(Monument::site),
            BlockPos.CODEC.fieldOf("guardian").forGetter(Monument::guardian),
            BoundingBox.CODEC.optionalFieldOf("box")
                    .forGetter(Monument::box)
    ).apply(i, Monument::new));
}
