/*
 * Lets a structure start only in the chunks accepted by DeepDarkStructures.isCellChunk, judged by
 * chunk coordinates alone.
 */
package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;

/**
 * Structure placement that accepts exactly the chunks
 * {@link DeepDarkStructures#isCellChunk} marks as cell chunks.
 */
public final class FixedCellPlacement extends StructurePlacement {

    /**
     * MapCodec.unit encodes no fields and decodes to a fresh instance, so this placement has no
     * configurable settings.
     */
    public static final StructurePlacementType<FixedCellPlacement> TYPE =
            () -> MapCodec.unit(FixedCellPlacement::new);

    public FixedCellPlacement() {
        // Zero offset, frequency 1.0, salt 0 and no exclusion zone, so the base class does no
        // random thinning on top of the cell check.
        super(Vec3i.ZERO, FrequencyReductionMethod.DEFAULT, 1.0f, 0, Optional.empty());
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        // x and z are chunk coordinates; the generator state is not consulted.
        return DeepDarkStructures.isCellChunk(x, z);
    }

    @Override
    public StructurePlacementType<?> type() {
        return TYPE;
    }
}
