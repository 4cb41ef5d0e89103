/*
 * Grows two to four roots from the cell under the trunk origin, each in its own horizontal
 * direction taken from a shuffled copy of the four sides. A root advances one to three blocks
 * outward and stops at the first cell RuGround.rootMayDescend refuses. Its logs are laid along the
 * root's axis, and a final block without a set axis may go one below the cell where it stopped.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;

import java.util.List;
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
 * Magnolia roots: two to four roots that crawl outward through the topsoil from the trunk foot,
 * dipping one block deeper at their ends.
 */
public class MagnoliaRootPlacer extends RootPlacer {

    /** A unit codec: the roots are made of the trunk's own block. */
    public static final MapCodec<MagnoliaRootPlacer> CODEC = MapCodec.unit(MagnoliaRootPlacer::new);
    public static final RootPlacerType<MagnoliaRootPlacer> TYPE = new RootPlacerType<>(CODEC);

    @Override
    protected RootPlacerType<?> type() {
        return TYPE;
    }

    @Override
    public boolean placeRoots(WorldGenLevel level, BiConsumer<BlockPos, BlockState> rootSetter, RandomSource random,
            BlockPos pos, BlockPos trunkOrigin, TreeConfiguration config) {
        List<Direction> sides = Direction.Plane.HORIZONTAL.shuffledCopy(random);
        // 2 + nextInt(3) tops out at 4, which keeps sides.get(r) within the four shuffled
        // directions.
        int roots = 2 + random.nextInt(3);
        boolean placed = false;
        for (int r = 0; r < roots; r++) {
            Direction side = sides.get(r);
            int length = 1 + random.nextInt(3);
            // Every root starts under the trunk and its first step moves sideways, so this start
            // cell itself is never set here.
            BlockPos at = trunkOrigin.below();
            for (int i = 0; i < length; i++) {
                at = at.relative(side);
                if (!RuGround.rootMayDescend(level, at)) {
                    break;
                }
                rootSetter.accept(at, config.trunkProvider.getState(level, random, at)
                        .trySetValue(RotatedPillarBlock.AXIS, side.getAxis()));
                placed = true;
            }
            BlockPos end = at.below();
            // For a root of length 3 going east, end is three east and one down from the start.
            // The tip uses the trunk state without an axis.
            if (placed && RuGround.rootMayDescend(level, end)) {
                rootSetter.accept(end, config.trunkProvider.getState(level, random, end));
            }
        }
        // True when any root laid at least one log; with no room on any side, the tree gets no
        // roots.
        return placed;
    }
}
