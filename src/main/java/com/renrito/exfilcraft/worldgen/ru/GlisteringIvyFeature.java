/*
 * Decorates a netherrack or wart ceiling in two passes. First, place checks that the origin is air
 * directly under such a ceiling. Then placeWartCrust scatters wart around it, and hangIvy drops
 * ivy strands from ceiling tiles. The wart pass must run first: isCeiling also accepts wart, so
 * the new crust gives the ivy more anchor points. Every write uses flag 2, which sends the change
 * to clients without notifying neighbours.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Glistering wart grows in patches on the ceiling, and from it hang strands
 * of glistering ivy.
 */
public class GlisteringIvyFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Cached once, because values() returns a fresh array on each call and the neighbour scan runs
     * it for every try.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    public GlisteringIvyFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();

        // Rejects the spot unless it is air with netherrack or wart directly above; returning
        // false reports that nothing was placed.
        if (!level.isEmptyBlock(origin) || !isCeiling(level.getBlockState(origin.above()))) {
            return false;
        }

        placeWartCrust(level, random, origin);
        hangIvy(level, random, origin);
        return true;
    }

    private static boolean isCeiling(BlockState above) {
        return above.is(Blocks.NETHERRACK) || above.is(ModBlocks.GLISTERING_WART.get());
    }

    /**
     * Grows the patch of wart that the ivy hangs from. Wart is only added to
     * air that touches exactly one ceiling block.
     */
    private void placeWartCrust(LevelAccessor level, RandomSource random, BlockPos origin) {
        BlockState wart = ModBlocks.GLISTERING_WART.get().defaultBlockState();
        // The origin always becomes wart; the one-neighbour rule below is not applied to it.
        level.setBlock(origin, wart, 2);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();

        for (int i = 0; i < 200; i++) {
            // Each of the 200 tries picks a triangular spread: x and z from -5 to 5, most often
            // near 0, and y from -4 to 1, so tiles lean below the ceiling.
            pos.setWithOffset(origin,
                    random.nextInt(6) - random.nextInt(6),
                    random.nextInt(2) - random.nextInt(5),
                    random.nextInt(6) - random.nextInt(6));
            if (!level.isEmptyBlock(pos)) {
                continue;
            }
            // Exactly one neighbouring ceiling block: place here, otherwise leave the tile alone.
            int exposed = 0;
            for (Direction direction : DIRECTIONS) {
                if (isCeiling(level.getBlockState(neighbour.setWithOffset(pos, direction)))) {
                    exposed++;
                }
                // Stops at a second ceiling neighbour, since the count only has to tell one from
                // more than one.
                if (exposed > 1) {
                    break;
                }
            }
            if (exposed == 1) {
                level.setBlock(pos, wart, 2);
            }
        }
    }

    private void hangIvy(LevelAccessor level, RandomSource random, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // 100 tries over x and z from -7 to 7 and y from -6 to 1; a try only counts where the tile
        // is air directly under a ceiling block.
        for (int i = 0; i < 100; i++) {
            pos.setWithOffset(origin,
                    random.nextInt(8) - random.nextInt(8),
                    random.nextInt(2) - random.nextInt(7),
                    random.nextInt(8) - random.nextInt(8));
            if (!level.isEmptyBlock(pos) || !isCeiling(level.getBlockState(pos.above()))) {
                continue;
            }

            int length = Mth.nextInt(random, 1, 25);
            // Length starts at 1 to 25 inclusive, and one in six is doubled to as much as 50. Then
            // one in five is forced to 1, so the stub rule overrides doubling.
            if (random.nextInt(6) == 0) {
                length *= 2;
            }
            if (random.nextInt(5) == 0) {
                length = 1;
            }

            // placeColumn moves pos downward; the next try resets it with setWithOffset.
            placeColumn(level, random, pos, length);
        }
    }

    /**
     * Hangs one strand straight down from the ceiling. The head is placed at
     * the last position, or earlier just above the first non-air block.
     */
    private static void placeColumn(LevelAccessor level, RandomSource random, BlockPos.MutableBlockPos pos,
                                    int length) {
        BlockState head = ModBlocks.GLISTERING_IVY.get().defaultBlockState();
        BlockState body = ModBlocks.GLISTERING_IVY_PLANT.get().defaultBlockState();

        // Runs length + 1 steps: in open air, length 3 gives three body blocks and a head on the
        // fourth, while a non-air block just below ends the strand early with its head resting on
        // it.
        for (int i = 0; i <= length; i++) {
            if (level.isEmptyBlock(pos)) {
                if (i == length || !level.isEmptyBlock(pos.below())) {
                    level.setBlock(pos, head.setValue(GrowingPlantHeadBlock.AGE, Mth.nextInt(random, 17, 25)), 2);
                    return;
                }
                level.setBlock(pos, body, 2);
            }
            pos.move(Direction.DOWN);
        }
    }
}
