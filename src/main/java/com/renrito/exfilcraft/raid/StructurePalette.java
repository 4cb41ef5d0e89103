package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Dimension-aware block palette for the structure generators, so a generator builds
 * the same shape in materials suited to its dimension.
 */
public record StructurePalette(
        BlockState bunkerShell,   // bunker walls/ceiling
        BlockState bunkerFloor,   // bunker floors
        BlockState campGround,    // camp ground patch
        BlockState campFence,     // camp perimeter barrier
        BlockState campCenter,    // camp centre piece
        BlockState campPostLog,   // corner posts
        BlockState campPostTop) { // canopy

    /**
     * The arguments follow the record's component order, so the sixth is campPostLog and the
     * seventh campPostTop.
     */
    public static final StructurePalette OVERWORLD = new StructurePalette(
            Blocks.STONE_BRICKS.defaultBlockState(), Blocks.POLISHED_ANDESITE.defaultBlockState(),
            Blocks.COARSE_DIRT.defaultBlockState(), Blocks.OAK_FENCE.defaultBlockState(),
            Blocks.CAMPFIRE.defaultBlockState(),
            Blocks.SPRUCE_LOG.defaultBlockState(), Blocks.SPRUCE_PLANKS.defaultBlockState());
    public static final StructurePalette NETHER = new StructurePalette(
            Blocks.NETHER_BRICKS.defaultBlockState(), Blocks.RED_NETHER_BRICKS.defaultBlockState(),
            Blocks.NETHERRACK.defaultBlockState(), Blocks.NETHER_BRICK_FENCE.defaultBlockState(),
            Blocks.SOUL_CAMPFIRE.defaultBlockState(),
            Blocks.CRIMSON_STEM.defaultBlockState(), Blocks.CRIMSON_PLANKS.defaultBlockState());
    /**
     * END uses PURPUR_PILLAR for both bunkerFloor and campPostLog, and shares the overworld's
     * plain campfire.
     */
    public static final StructurePalette END = new StructurePalette(
            Blocks.PURPUR_BLOCK.defaultBlockState(), Blocks.PURPUR_PILLAR.defaultBlockState(),
            Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE_BRICK_WALL.defaultBlockState(),
            Blocks.CAMPFIRE.defaultBlockState(),
            Blocks.PURPUR_PILLAR.defaultBlockState(), Blocks.PURPUR_BLOCK.defaultBlockState());

    /** The palette for the raid's dimension type — overworld is the default. */
    public static StructurePalette forDimension(ResourceKey<DimensionType> type) {
        // Matched by key equality; any other type, RAID_TYPE included, gets OVERWORLD.
        if (type.equals(ModDimensions.RAID_NETHER_TYPE)) return NETHER;
        if (type.equals(ModDimensions.RAID_END_TYPE)) return END;
        return OVERWORLD;
    }
}
