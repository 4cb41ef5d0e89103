package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.tree.EndTreeFeature;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Sapling of an End tree. It takes root on End plantable ground and, after one growth stage,
 * grows its family's {@link EndTreeFeature} through the feature's sapling entry.
 */
public class EndSaplingBlock extends SaplingBlock {
    /** One random tick in this many advances growth, as for vanilla saplings. */
    private static final int GROWTH_ODDS = 7;
    /** Bone meal advances growth with this chance. */
    private static final float BONEMEAL_CHANCE = 0.45F;

    /** Resolved only when the tree grows, after the feature registry is filled. */
    private final @Nullable Supplier<? extends EndTreeFeature> tree;

    /** Rebuilds the block with this instance's own arguments; only the properties come from data. */
    private final MapCodec<EndSaplingBlock> codec;

    public EndSaplingBlock(BlockBehaviour.Properties properties, @Nullable Supplier<? extends EndTreeFeature> tree) {
        super(properties);
        this.tree = tree;
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new EndSaplingBlock(p, tree)));
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.END_PLANTABLE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(GROWTH_ODDS) == 0) advanceTree(level, pos, state, random);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return tree != null;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return random.nextFloat() < BONEMEAL_CHANCE;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        advanceTree(level, pos, state, random);
    }

    /** The first call ripens the sapling; the next one grows the tree in its place. */
    private void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_NONE);
            return;
        }
        if (tree == null) return;
        // The sapling is cleared first so the trunk can take its cell; a failed growth puts it back.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_NONE);
        if (!tree.get().growAt(level, pos, random)) {
            level.setBlock(pos, state, Block.UPDATE_NONE);
        }
    }

    @Override
    public MapCodec<EndSaplingBlock> codec() {
        return codec;
    }
}
