package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacer;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacerType;

/**
 * Willow roots: the trunk stands one or two blocks up on a knot of roots that arch out to every
 * side and down into the bank or the water below.
 */
public class WillowRootPlacer extends RootPlacer {

    /** A unit codec: the roots are made of the trunk's own block. */
    public static final MapCodec<WillowRootPlacer> CODEC = MapCodec.unit(WillowRootPlacer::new);
    public static final RootPlacerType<WillowRootPlacer> TYPE = new RootPlacerType<>(CODEC);

    /** How far a root may reach down looking for ground. */
    private static final int MAX_DROP = 5;

    @Override
    protected RootPlacerType<?> type() {
        return TYPE;
    }

    @Override
    public BlockPos getTrunkOrigin(BlockPos pos, RandomSource random) {
        return pos.above(1 + random.nextInt(2));
    }

    @Override
    public boolean placeRoots(WorldGenLevel level, BiConsumer<BlockPos, BlockState> rootSetter, RandomSource random,
            BlockPos pos, BlockPos trunkOrigin, TreeConfiguration config) {
        // The knot fills the gap between the ground and the raised trunk.
        for (BlockPos at = pos; at.getY() < trunkOrigin.getY(); at = at.above()) {
            rootSetter.accept(at, config.trunkProvider.getState(level, random, at));
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // One side in four stays bare, so the knot is not perfectly even.
            if (random.nextInt(4) == 0) {
                continue;
            }
            BlockPos at = trunkOrigin.below().relative(side);
            rootSetter.accept(at, config.trunkProvider.getState(level, random, at)
                    .trySetValue(RotatedPillarBlock.AXIS, side.getAxis()));
            // Down and, half the time, a further step out, until the root meets solid ground.
            for (int i = 0; i < MAX_DROP; i++) {
                at = random.nextBoolean() ? at.below().relative(side) : at.below();
                if (!RuGround.rootMayDescend(level, at)) {
                    break;
                }
                boolean grounded = !level.isEmptyBlock(at) && level.getFluidState(at).isEmpty();
                rootSetter.accept(at, config.trunkProvider.getState(level, random, at));
                if (grounded) {
                    break;
                }
            }
        }
        return true;
    }
}
