package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A {@link VegetationBlock} with a custom shape and an optional block tag the
 * underlying block must match; without a tag, vanilla plant survival rules apply.
 */
public class RuPlantBlock extends VegetationBlock {

    /**
     * Only properties are encoded, so a decoded block has no tag and uses vanilla survival.
     */
    public static final MapCodec<RuPlantBlock> CODEC = simpleCodec(RuPlantBlock::new);

    /**
     * A column 12 pixels wide and centred, leaving 2 on each side, running from y 0 to 13 pixels.
     */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 13.0);

    private final @Nullable TagKey<Block> plantableOn;

    public RuPlantBlock(BlockBehaviour.Properties properties) {
        this(properties, null);
    }

    public RuPlantBlock(BlockBehaviour.Properties properties, @Nullable TagKey<Block> plantableOn) {
        super(properties);
        this.plantableOn = plantableOn;
    }

    @Override
    public MapCodec<? extends RuPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Host check against {@link #plantableOn} when set; vanilla survival otherwise. */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // When a tag is set, tag membership alone decides. Vanilla rules are replaced, not
        // combined.
        return plantableOn == null ? super.mayPlaceOn(state, level, pos) : state.is(plantableOn);
    }
}
