package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.block.LumecornBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A Lumecorn: a column growing straight up from end ground at a randomly
 * rolled height (4&ndash;7 blocks), built from bottom, optional middle,
 * light-bottom, light-middle, light-top-middle and light-top pieces.
 */
public class LumecornFeature extends EndTerrainFeature {
    /**
     * Height is drawn between these bounds and sets how many pieces are stacked.
     */
    private static final int MIN_HEIGHT = 4;
    private static final int MAX_HEIGHT = 7;

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource rand) {
        // Grows from the placement origin itself.
        return origin;
    }

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        // Needs end ground directly below and an origin at y 10 or higher.
        return origin.getY() >= 10 && EndSurface.isEndGround(level, origin.below());
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource rand, BoundingBox box) {
        int height = TreeMath.randRange(MIN_HEIGHT, MAX_HEIGHT, rand);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set(origin);

        // Commit to the whole column or nothing, so a cramped or clipped anchor
        // returns false instead of leaving a stub.
        for (int i = 0; i < height; i++) {
            if (!box.isInside(pos) || !level.isEmptyBlock(pos)) return false;
            pos.move(Direction.UP);
        }
        pos.set(origin);

        // A height-4 column always gets the small bottom: a big bottom plus middle would need five
        // pieces.
        if (height == 4) {
            put(level, pos, LumecornBlock.Shape.BOTTOM_SMALL);
            put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_BOTTOM);
            put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_TOP_MIDDLE);
            put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_TOP);
            return true;
        }

        // A big bottom adds a middle block above it, leaving room for one
        // fewer light-middle block.
        int lit = height;
        if (rand.nextBoolean()) {
            put(level, pos, LumecornBlock.Shape.BOTTOM_SMALL);
        } else {
            put(level, pos, LumecornBlock.Shape.BOTTOM_BIG);
            put(level, pos.move(Direction.UP), LumecornBlock.Shape.MIDDLE);
            lit--;
        }
        put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_BOTTOM);
        // Light-middle pieces number lit - 4: height 7 with a small bottom gets 3; with a big
        // bottom (lit 6), 2. Both total 7 pieces.
        for (int i = 4; i < lit; i++) {
            put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_MIDDLE);
        }
        put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_TOP_MIDDLE);
        put(level, pos.move(Direction.UP), LumecornBlock.Shape.LIGHT_TOP);
        return true;
    }

    private static void put(WorldGenLevel level, BlockPos pos, LumecornBlock.Shape shape) {
        BlockState state = ModBlocks.LUMECORN.get().defaultBlockState()
                .setValue(LumecornBlock.SHAPE, shape);
        TreeBlocks.setWithoutUpdate(level, pos, state);
    }
}
