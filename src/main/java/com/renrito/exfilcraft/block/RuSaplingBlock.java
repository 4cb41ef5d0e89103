package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Sapling of an RU wood family. It can be planted only on blocks in its {@code plantableOn} tag
 * and, after one growth stage, places its configured tree feature where it stood.
 */
public class RuSaplingBlock extends SaplingBlock {
    /** One random tick in this many advances growth, as for vanilla saplings. */
    private static final int GROWTH_ODDS = 7;
    /** Bone meal advances growth with this chance. */
    private static final float BONEMEAL_CHANCE = 0.45F;
    /** Saplings grow only at this block light or brighter. */
    private static final int MIN_LIGHT = 9;

    private final ResourceKey<ConfiguredFeature<?, ?>> tree;
    private final TagKey<Block> plantableOn;

    /** Rebuilds the block with this instance's own arguments; only the properties come from data. */
    private final MapCodec<RuSaplingBlock> codec;

    public RuSaplingBlock(BlockBehaviour.Properties properties, ResourceKey<ConfiguredFeature<?, ?>> tree,
                          TagKey<Block> plantableOn) {
        super(properties);
        this.tree = tree;
        this.plantableOn = plantableOn;
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new RuSaplingBlock(p, tree, plantableOn)));
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(plantableOn);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getMaxLocalRawBrightness(pos.above()) >= MIN_LIGHT && random.nextInt(GROWTH_ODDS) == 0) {
            advanceTree(level, pos, state, random);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return true;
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
        var feature = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).get(tree);
        // An unknown key leaves the sapling standing.
        if (feature.isEmpty()) return;
        // The sapling is cleared first so the trunk can take its cell; a failed growth puts it back.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_NONE);
        if (!feature.get().value().place(level, level.getChunkSource().getGenerator(), random, pos)) {
            level.setBlock(pos, state, Block.UPDATE_NONE);
        }
    }

    @Override
    public MapCodec<RuSaplingBlock> codec() {
        return codec;
    }
}
