/*
 * Tests RU tree features driven by RuTreeConfig, plus FancyPineFoliagePlacer. dirtLevel gives each
 * test its own level with a 16 by 16 dirt pad at y 60. The small oak tests place
 * SmallOakTreeFeature at (8,61,8) with seed 3 and read back the trunk, limbs and leaves, or
 * confirm that a refusal wrote nothing. The config test parses JSON through RuTreeConfig.CODEC,
 * and the pine test records foliage in a map rather than in the level.
 */
package com.renrito.exfilcraft.worldgen.ru;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import org.junit.jupiter.api.Test;

/** A hand-built RU tree placed from its RuTreeConfig, and an RU foliage placer laying its crown. */
class RuTreePlacementTest {
    /**
     * LOG is passed as both the trunk and the branch provider in the configs below.
     */
    private static final BlockStateProvider LOG = BlockStateProvider.simple(Blocks.OAK_LOG);
    private static final BlockStateProvider LEAVES = BlockStateProvider.simple(Blocks.OAK_LEAVES);

    private static ServerLevel dirtLevel(String name) {
        ServerLevel level = new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name)));
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) level.setBlock(new BlockPos(x, 60, z), Blocks.DIRT.defaultBlockState(), 2);
        return level;
    }

    @Test
    void smallOakBuildsTrunkLimbsAndCrown() {
        ServerLevel level = dirtLevel("small_oak");
        BlockPos root = new BlockPos(8, 61, 8);
        // With 5 and 0 the config height is 5, as the CODEC test also asserts, and the trunk is
        // expected to fill root through root.above(5), six logs.
        var ctx = new FeaturePlaceContext<>(level, null, RandomSource.create(3), root,
                new RuTreeConfig(LOG, LEAVES, LOG, 5, 0));
        assertTrue(new SmallOakTreeFeature().place(ctx));
        for (int i = 0; i <= 5; i++) assertTrue(level.getBlockState(root.above(i)).is(Blocks.OAK_LOG), "trunk " + i);
        // Crown leaves are checked at above(7) and above(8), leaving above(6) unchecked.
        assertTrue(level.getBlockState(root.above(7)).is(Blocks.OAK_LEAVES));
        assertTrue(level.getBlockState(root.above(8)).is(Blocks.OAK_LEAVES));
        for (Direction face : Direction.Plane.HORIZONTAL) {
            BlockState low = level.getBlockState(root.above(3).relative(face));
            BlockState high = level.getBlockState(root.above(4).relative(face));
            // A limb may sit at y+3 or y+4 on each face; whichever is a log must lie along the
            // face's axis, X for east and west, Z for north and south.
            BlockState limb = low.is(Blocks.OAK_LOG) ? low : high;
            assertTrue(limb.is(Blocks.OAK_LOG), "limb toward " + face);
            assertEquals(face.getAxis(), limb.getValue(RotatedPillarBlock.AXIS));
        }
    }

    @Test
    void smallOakRefusesABlockedTrunkColumn() {
        ServerLevel level = dirtLevel("small_oak_blocked");
        BlockPos root = new BlockPos(8, 61, 8);
        // Stone at root.above(4) lies inside the five-high trunk column, so the feature must
        // refuse before writing, leaving root as air.
        level.setBlock(root.above(4), Blocks.STONE.defaultBlockState(), 2);
        var ctx = new FeaturePlaceContext<>(level, null, RandomSource.create(3), root,
                new RuTreeConfig(LOG, LEAVES, LOG, 5, 0));
        assertFalse(new SmallOakTreeFeature().place(ctx));
        assertTrue(level.getBlockState(root).isAir());
    }

    @Test
    void treeConfigRejectsNonPositiveSize() {
        String json = "{\"trunk_provider\":{\"type\":\"minecraft:simple_state_provider\",\"state\":{\"Name\":\"minecraft:oak_log\"}},"
                + "\"foliage_provider\":{\"type\":\"minecraft:simple_state_provider\",\"state\":{\"Name\":\"minecraft:oak_leaves\"}},"
                + "\"branch_provider\":{\"type\":\"minecraft:simple_state_provider\",\"state\":{\"Name\":\"minecraft:oak_log\"}},"
                + "\"minimum_size\":0,\"size_variation\":2}";
        var result = RuTreeConfig.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
        assertTrue(result.error().isPresent());
        assertEquals(5, new RuTreeConfig(LOG, LEAVES, LOG, 5, 0).height(RandomSource.create(1)));
    }

    @Test
    void fancyPinePlacerLaysItsLayers() {
        Host.shared();
        Map<BlockPos, BlockState> leaves = new HashMap<>();
        // Captures foliage in a map instead of the level; immutable() keeps each stored key fixed
        // even if a mutable position is passed in.
        FoliagePlacer.FoliageSetter setter = new FoliagePlacer.FoliageSetter() {
            public void set(BlockPos pos, BlockState state) { leaves.put(pos.immutable(), state); }
            public boolean isSet(BlockPos pos) { return leaves.containsKey(pos); }
        };
        ServerLevel level = dirtLevel("fancy_pine");
        TreeConfiguration config = new TreeConfiguration(LOG, null, LEAVES, null, Optional.empty(), LOG, List.of(), false, false);
        BlockPos top = new BlockPos(8, 80, 8);
        new FancyPineFoliagePlacer(ConstantInt.of(0)).createFoliage(level, setter, RandomSource.create(9), config, 12,
                new FoliagePlacer.FoliageAttachment(top, 0, false), 0, 0);
        assertTrue(leaves.containsKey(top.above(2)) && leaves.containsKey(top.above(1)), "apex");
        // 5 is a plus shape: the centre and its four sides. 21 is a 5 by 5 square of 25 less its
        // four corners, and the absent (2,-6,2) offset confirms one corner is cut.
        assertEquals(5, layer(leaves, top.getY()), "plus-shaped layer at the top");
        assertEquals(21, layer(leaves, top.getY() - 6), "5x5 whorl with its corners cut");
        assertFalse(leaves.containsKey(top.offset(2, -6, 2)));
        assertEquals(5, layer(leaves, top.getY() - 8));
    }

    /**
     * Counts recorded leaf positions at one y, whatever their state.
     */
    private static long layer(Map<BlockPos, BlockState> leaves, int y) {
        return leaves.keySet().stream().filter(p -> p.getY() == y).count();
    }
}
