/*
 * Scatters hanging SCULK_TENDRIL strands around an empty origin. Each of 48 attempts picks a
 * random nearby cell. If that cell is empty and a horizontal neighbour can anchor it, grip picks
 * the wall and drape hangs a strand downward. Every cell of the strand gets the face property
 * toward that wall. Writes are limited to the box GenBounds gives for the origin. The feature
 * succeeds if at least one block was set.
 */
package com.renrito.exfilcraft.worldgen.sculk;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.util.GenBounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Tendril strands hung down from anchor blocks on the sides of air spaces near
 * the origin. Each strand clings to the face of the wall it starts against.
 */
public class SculkTendrilFeature extends Feature<NoneFeatureConfiguration> {

    private static final int TRIES = 48;
    private static final int SPREAD_XZ = 5;
    private static final int SPREAD_Y = 4;
    private static final int MIN_LENGTH = 2;
    private static final int MAX_LENGTH = 11;
    /**
     * With a 1-in-5 chance, the rolled length is multiplied by LONG_STRAND_MULTIPLIER.
     */
    private static final int LONG_STRAND_CHANCE = 5;   // 1-in-5 strands hang deep
    private static final int LONG_STRAND_MULTIPLIER = 2;

    public SculkTendrilFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        BoundingBox box = GenBounds.of(level, origin);

        // A solid origin rejects the whole feature before any attempt is made.
        if (!level.isEmptyBlock(origin)) return false;

        boolean placedAny = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int attempt = 0; attempt < TRIES; attempt++) {
            // Each offset is the difference of two draws, which gives a triangular spread centred
            // on the origin. With SPREAD_XZ = 5, x and z run from −4 to 4, and 0 comes up in 5 of
            // the 25 pairs. Y runs from −3 to 3.
            cursor.setWithOffset(origin,
                    random.nextInt(SPREAD_XZ) - random.nextInt(SPREAD_XZ),
                    random.nextInt(SPREAD_Y) - random.nextInt(SPREAD_Y),
                    random.nextInt(SPREAD_XZ) - random.nextInt(SPREAD_XZ));

            if (!level.isEmptyBlock(cursor)) continue;
            Direction grip = grip(level, cursor, random);
            if (grip == null) continue;

            // Mth.nextInt is inclusive, giving 2 to 11. A doubled long strand is therefore even
            // and between 4 and 22.
            int length = Mth.nextInt(random, MIN_LENGTH, MAX_LENGTH);
            if (random.nextInt(LONG_STRAND_CHANCE) == 0) length *= LONG_STRAND_MULTIPLIER;
            placedAny |= drape(level, box, cursor.immutable(), grip, length);
        }
        return placedAny;
    }

    private Direction grip(WorldGenLevel level, BlockPos pos, RandomSource random) {
        // Starting at a random direction index gives each valid wall an even chance, rather than
        // always favouring the same one.
        int start = random.nextInt(4);
        for (int index = 0; index < 4; index++) {
            Direction wall = Direction.from2DDataValue((start + index) % 4);
            BlockPos anchor = pos.relative(wall);
            // The anchor must carry the SCULK_TENDRIL_ANCHORS tag and must also pass
            // VineBlock.isAcceptableNeighbour for that face.
            if (level.getBlockState(anchor).is(ModTags.Blocks.SCULK_TENDRIL_ANCHORS)
                    && VineBlock.isAcceptableNeighbour(level, anchor, wall)) {
                return wall;
            }
        }
        return null;
    }

    private boolean drape(WorldGenLevel level, BoundingBox box, BlockPos top, Direction grip, int length) {
        BooleanProperty gripProperty = VineBlock.getPropertyForFace(grip);
        BlockState strand = ModBlocks.SCULK_TENDRIL.get().defaultBlockState()
                .setValue(gripProperty, true);

        BlockPos.MutableBlockPos cursor = top.mutable();
        boolean placedAny = false;
        for (int depth = 0; depth < length; depth++) {
            // The strand ends at the first non-empty cell, so it never overwrites existing blocks.
            if (!level.isEmptyBlock(cursor)) break;
            // Cells outside the box are skipped, but the strand keeps descending past them.
            placedAny |= set(level, box, cursor, strand);
            cursor.move(Direction.DOWN);
        }
        return placedAny;
    }

    /**
     * Returns whether the block was actually written, so the callers can tell a skipped cell from
     * a placed one.
     */
    private boolean set(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state) {
        if (!box.isInside(pos)) return false;
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }
}
