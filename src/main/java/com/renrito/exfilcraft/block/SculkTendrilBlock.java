package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A hanging sculk vine. It grows only downwards, one block below the lowest tendril of its chain,
 * on random ticks and with bone meal.
 */
public class SculkTendrilBlock extends VineBlock implements BonemealableBlock {
    /**
     * This builds a SculkTendrilBlock but is typed as VineBlock to fit the codec() override.
     */
    public static final MapCodec<VineBlock> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(propertiesCodec()).apply(instance, SculkTendrilBlock::new));

    /** One in this many random ticks grows the tendril. */
    private static final int GROWTH_CHANCE = 16;

    public SculkTendrilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<VineBlock> codec() {
        return CODEC;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick has a 1 in 16 chance to grow.
        if (random.nextInt(GROWTH_CHANCE) == 0) {
            this.growDown(level, pos);
        }
    }

    /** The lowest tendril of the chain hanging through {@code pos}. */
    private BlockPos tipOf(BlockGetter level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // The cursor moves down before each test, so the loop stops one block below the lowest
        // tendril.
        while (level.getBlockState(cursor.move(Direction.DOWN)).is(this)) {
            // walk down the chain
        }
        // Stepping back up gives the tip. If nothing hangs below pos, that is pos itself.
        return cursor.above().immutable();
    }

    /** The next tendril down: the same horizontal faces as the tip, or null if it has none. */
    private BlockState growthFrom(BlockState tip) {
        BlockState grown = this.defaultBlockState();
        boolean anyFace = false;
        // Only side faces are copied, never UP, so a tip attached only above has nothing to grow
        // from.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BooleanProperty face = getPropertyForFace(direction);
            if (tip.getValue(face)) {
                grown = grown.setValue(face, true);
                anyFace = true;
            }
        }
        return anyFace ? grown : null;
    }

    private BlockPos growthTarget(LevelReader level, BlockPos pos) {
        BlockPos tip = this.tipOf(level, pos);
        BlockPos below = tip.below();
        // Growth stops at the bottom of the build height and at any block that is not air.
        if (!level.isInsideBuildHeight(below.getY()) || !level.getBlockState(below).isAir()) {
            return null;
        }
        return this.growthFrom(level.getBlockState(tip)) == null ? null : below;
    }

    private void growDown(ServerLevel level, BlockPos pos) {
        BlockPos target = this.growthTarget(level, pos);
        if (target == null) {
            return;
        }
        // target.above() is the tip, so the new tendril copies its side faces.
        level.setBlockAndUpdate(target, this.growthFrom(level.getBlockState(target.above())));
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal is accepted only where growDown would place a block. With success always true,
        // each accepted use grows.
        return this.growthTarget(level, pos) != null;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // One block of growth per application.
        this.growDown(level, pos);
    }
}
