package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.SpreadingSnowyBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A grass cover over its own soil block. Like vanilla grass it dies back to that soil when
 * smothered and spreads onto nearby bare soil of the same kind in good light. A shovel can flatten
 * it into {@code pathBlock}, and bone meal places {@code bonemealFeature} above it; either may be
 * absent.
 */
public class RuGrassBlock extends SpreadingSnowyBlock implements BonemealableBlock {
    /** Spreading needs at least this much light above the grass. */
    private static final int SPREAD_LIGHT = 9;
    /** Spread attempts per random tick, as for vanilla grass. */
    private static final int SPREAD_TRIES = 4;

    /** Resolved late, so the soil may be registered after the grass. */
    private final Supplier<Block> dirt;
    private final @Nullable Supplier<Block> pathBlock;
    private final @Nullable ResourceKey<ConfiguredFeature<?, ?>> bonemealFeature;

    /** Rebuilds the block with this instance's own arguments; only the properties come from data. */
    private final MapCodec<RuGrassBlock> codec;

    public RuGrassBlock(BlockBehaviour.Properties properties, Supplier<Block> dirt, @Nullable Supplier<Block> pathBlock,
                        @Nullable ResourceKey<ConfiguredFeature<?, ?>> bonemealFeature) {
        super(properties);
        this.dirt = dirt;
        this.pathBlock = pathBlock;
        this.bonemealFeature = bonemealFeature;
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new RuGrassBlock(p, dirt, pathBlock, bonemealFeature)));
    }

    /** Grass lives only while nothing opaque or wet lies on top of it. */
    private static boolean canBeGrass(LevelReader level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        return !above.isSolidRender() && above.getFluidState().isEmpty();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!canBeGrass(level, pos)) {
            level.setBlockAndUpdate(pos, dirt.get().defaultBlockState());
            return;
        }
        if (level.getMaxLocalRawBrightness(pos.above()) < SPREAD_LIGHT) return;
        Block soil = dirt.get();
        for (int i = 0; i < SPREAD_TRIES; i++) {
            BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(5) - 3, random.nextInt(3) - 1);
            // A sapling standing on the soil keeps the grass off, as for vanilla grass.
            if (level.getBlockState(target).is(soil) && canBeGrass(level, target)
                    && !GrassSpread.blockedBySapling(level, target)) {
                level.setBlockAndUpdate(target, defaultBlockState());
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Flattening works as on RU dirt: shovel in hand, air above, no shield to raise instead.
        if (pathBlock == null || !(stack.getItem() instanceof ShovelItem) || RuDirtBlock.raisingShield(player, hand)
                || !level.getBlockState(pos.above()).isAir()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        RuDirtBlock.convertWithTool(pathBlock, SoundEvents.SHOVEL_FLATTEN, stack, level, pos, player, hand);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return bonemealFeature != null && level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return bonemealFeature != null;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        if (bonemealFeature == null) return;
        BlockPos above = pos.above();
        // An unknown key is ignored, as for RU nylium.
        level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).get(bonemealFeature)
                .ifPresent(feature -> feature.value()
                        .place(level, level.getChunkSource().getGenerator(), random, above));
    }

    @Override
    public MapCodec<RuGrassBlock> codec() {
        return codec;
    }
}
