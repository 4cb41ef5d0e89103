/*
 * Holds shared ground rules for tree and root generation. It decides which positions may be
 * overwritten, maps covered surface blocks such as grass, podzol, moss and nylium to the plain
 * block beneath, and writes trunk and leaf blocks. placeTrunk combines convertGrass and
 * isReplaceable, so a trunk that passes through a grass block turns it into its soil instead of
 * placing a log there, and the block under the trunk also loses its grass. All writes here use
 * FLAG.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

import org.jetbrains.annotations.Nullable;

public final class RuGround {

    /**
     * Flag 2 sends changes to clients without triggering neighbour updates.
     */
    public static final int FLAG = 2;

    private RuGround() {}

    public static boolean isReplaceable(LevelSimulatedReader level, BlockPos pos) {
        // isStateAtPosition lets this test run against a simulated reader as well as a real level.
        return level.isStateAtPosition(pos, RuGround::isReplaceableState);
    }

    private static boolean isReplaceableState(BlockState state) {
        return state.is(ModTags.Blocks.TREE_REPLACEABLE);
    }

    public static boolean canBuildAt(WorldGenLevel level, BlockPos pos) {
        // The height check runs first so the state test is only made inside the build range.
        return !level.isOutsideBuildHeight(pos) && isReplaceable(level, pos);
    }

    public static boolean convertGrass(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Only peat grass, silt grass and vanilla grass are converted here; other covers such as
        // podzol, chalk grass or nylium are left for convertSubstrate.
        if (!(state.is(ModBlocks.PEAT_GRASS_BLOCK.get())
                || state.is(ModBlocks.SILT_GRASS_BLOCK.get())
                || state.is(Blocks.GRASS_BLOCK))) {
            return false;
        }
        Block soil = bodyBlockFor(state);
        if (soil == null) {
            return false;
        }
        level.setBlock(pos, soil.defaultBlockState(), FLAG);
        return true;
    }

    /** Returns the plain body block underlying a covered surface block, or null if there is none. */
    @Nullable
    public static Block bodyBlockFor(BlockState state) {
        if (state.is(ModBlocks.PEAT_GRASS_BLOCK.get()) || state.is(ModBlocks.PEAT_PODZOL.get())) {
            return ModBlocks.PEAT_DIRT.get();
        }
        if (state.is(ModBlocks.SILT_GRASS_BLOCK.get()) || state.is(ModBlocks.SILT_PODZOL.get())) {
            return ModBlocks.SILT_DIRT.get();
        }
        if (state.is(ModBlocks.ARGILLITE_GRASS_BLOCK.get())) {
            return ModBlocks.ARGILLITE.get();
        }
        if (state.is(ModBlocks.CHALK_GRASS_BLOCK.get())) {
            return ModBlocks.CHALK.get();
        }
        if (state.is(ModBlocks.STONE_GRASS_BLOCK.get())) {
            return Blocks.STONE;
        }
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM)) {
            return Blocks.DIRT;
        }
        // Several nylium and moss covers share netherrack as their body; cobalt nylium maps to
        // blackstone instead.
        if (state.is(ModBlocks.MYCOTOXIC_MOSS.get())
                || state.is(ModBlocks.GLISTERING_NYLIUM.get())
                || state.is(ModBlocks.BRIMSPROUT_NYLIUM.get())
                || state.is(Blocks.CRIMSON_NYLIUM)
                || state.is(Blocks.WARPED_NYLIUM)) {
            return Blocks.NETHERRACK;
        }
        if (state.is(ModBlocks.COBALT_NYLIUM.get())) {
            return Blocks.BLACKSTONE;
        }
        return null;
    }

    /**
     * Tries the grass conversion first, then any other cover bodyBlockFor knows; for example,
     * podzol becomes dirt and crimson nylium becomes netherrack. Unmapped blocks are left alone
     * and false is returned.
     */
    public static boolean convertSubstrate(WorldGenLevel level, BlockPos pos) {
        if (convertGrass(level, pos)) {
            return true;
        }
        Block body = bodyBlockFor(level.getBlockState(pos));
        if (body == null) {
            return false;
        }
        level.setBlock(pos, body.defaultBlockState(), FLAG);
        return true;
    }

    public static void convertSubstrateBelow(WorldGenLevel level, BlockPos pos) {
        convertSubstrate(level, pos.below());
    }

    public static void convertGrassBelow(WorldGenLevel level, BlockPos pos) {
        convertGrass(level, pos.below());
    }

    public static boolean rootMayDescend(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Roots may pass through overworld substrate, blocks trees may replace, or empty space.
        return state.is(BlockTags.SUBSTRATE_OVERWORLD)
                || state.is(BlockTags.REPLACEABLE_BY_TREES)
                || level.isEmptyBlock(pos);
    }

    public static boolean rootMouth(WorldGenLevel level, BlockPos pos) {
        // A root mouth is a replaceable block lying directly under overworld substrate.
        return level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(pos.above()).is(BlockTags.SUBSTRATE_OVERWORLD);
    }

    public static boolean placeTrunk(WorldGenLevel level, BlockPos pos, RandomSource random,
                                     BlockStateProvider provider, @Nullable Direction.Axis axis) {
        // Returns true only when a log was actually written; a converted grass block returns
        // false.
        if (level.isOutsideBuildHeight(pos)) {
            return false;
        }
        boolean placed = false;
        // A grass block at the trunk position is turned into its soil instead of holding a log
        if (!convertGrass(level, pos)) {
            if (!isReplaceable(level, pos)) {
                return false;
            }
            BlockState state = provider.getState(level, random, pos);
            // A null axis keeps the provider's state as it is, and trySetValue leaves states
            // without AXIS unchanged.
            level.setBlock(pos, axis == null ? state : state.trySetValue(RotatedPillarBlock.AXIS, axis), FLAG);
            placed = true;
        }
        // The block below loses its grass whether or not a log was placed, but this step is
        // skipped when the method returns early.
        convertGrassBelow(level, pos);
        return placed;
    }

    public static void placeLeaf(WorldGenLevel level, BlockPos pos, RandomSource random,
                                 BlockStateProvider provider) {
        // Leaves go only where the existing block can be replaced, so they never overwrite logs or
        // solid ground.
        if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced()) {
            return;
        }
        // DISTANCE is forced to 1 where the state has that property; other states pass through
        // unchanged.
        level.setBlock(pos, provider.getState(level, random, pos).trySetValue(LeavesBlock.DISTANCE, 1), FLAG);
    }
}
