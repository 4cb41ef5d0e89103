/*
 * Vegetation block whose height and sparkle chance are set per instance and stored in its codec.
 * The collision and outline shape is built once in the constructor from the height. Any block
 * whose state renders as solid can hold it. On client animation ticks it may emit a cosmetic
 * sparkle.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Cave plant with a configurable height that can be placed on any solid-rendering block.
 * A {@code sparkleChance > 0} emits the cosmetic {@link AmbientParticles} prismarite sparkle; 0 emits nothing.
 */
public class CavePlantBlock extends VegetationBlock {
    /**
     * Fields are height, then sparkle_chance, then properties, matching the constructor's argument
     * order.
     */
    public static final MapCodec<CavePlantBlock> CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(
                            Codec.DOUBLE.fieldOf("height").forGetter(b -> b.height),
                            Codec.FLOAT.fieldOf("sparkle_chance").forGetter(b -> b.sparkleChance),
                            propertiesCodec()
                    )
                    .apply(i, CavePlantBlock::new));

    private final double height;
    private final float sparkleChance;
    private final VoxelShape shape;

    public CavePlantBlock(double height, float sparkleChance, Properties properties) {
        super(properties);
        this.height = height;
        this.sparkleChance = sparkleChance;
        // centred 10 px wide column from y=0 up to height
        this.shape = Block.column(10.0, 0, height);
    }

    @Override
    public MapCodec<CavePlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shifts the prebuilt shape by the state's random offset, so the outline follows where the
        // model is drawn.
        return shape.move(state.getOffset(pos));
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isSolidRender();
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A chance of 0 or less skips the particle call entirely. A positive value is handed to
        // the helper as its roll chance, with a spread of 2.
        if (sparkleChance > 0) {
            AmbientParticles.prismarite(level, pos, random, sparkleChance, 2, false);
        }
    }
}
