/*
 * Tests several RU world-gen features, each placed into a fresh empty ServerLevel taken from the
 * shared Host server. floor lays a 16 by 16 stone pad at y 60, and place runs a feature at ROOT
 * with a seeded RandomSource, so a given seed always gives the same shape. Each test reads the
 * written blocks back to check the shape. It then repeats the placement with one obstructing block
 * and expects place to return false. The ground-cover test builds no level and only samples its
 * state provider.
 */
package com.renrito.exfilcraft.worldgen.ru;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeafLitterBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SpeleothemBlock;
import net.minecraft.world.level.block.state.properties.SpeleothemThickness;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import org.junit.jupiter.api.Test;

/** RU features without a tree config: the Joshua tree, the placed wrapper, floor icicles, bioshrooms and ground cover. */
class RuFeaturesTest {
    /**
     * One block above the stone pad at y 60, in the middle of the 16 by 16 area that floor covers.
     */
    private static final BlockPos ROOT = new BlockPos(8, 61, 8);

    /**
     * Each call puts the caller's name into the dimension key, so every test works on a level of
     * its own; the pad spans x and z 0..15.
     */
    private static ServerLevel floor(String name) {
        ServerLevel level = new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name)));
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) level.setBlock(new BlockPos(x, 60, z), Blocks.STONE.defaultBlockState(), 2);
        return level;
    }

    /**
     * Generic over the config type, so a feature can only be paired with a config of its own kind;
     * a new RandomSource is made from the seed on each call.
     */
    private static <C extends net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration> boolean place(
            net.minecraft.world.level.levelgen.feature.Feature<C> feature, ServerLevel level, BlockPos at, C config, long seed) {
        return feature.place(new FeaturePlaceContext<>(level, null, RandomSource.create(seed), at, config));
    }

    @Test
    void mediumJoshuaTreeGrowsATrunkWithFourArmsOrNotAtAll() {
        ServerLevel level = floor("joshua");
        assertTrue(place(new MediumJoshuaTreeFeature(), level, ROOT, NoneFeatureConfiguration.INSTANCE, 5));
        // Counts logs strictly above ROOT: with logs from y 61 to 68, the checks of above(1)
        // through above(7) pass and above(8) fails, giving top = 7.
        int top = 0;
        while (level.getBlockState(ROOT.above(top + 1)).is(ModBlocks.JOSHUA_LOG.get())) top++;
        assertTrue(top >= 6 && top <= 8, "trunk height " + top);
        // Arms branch three blocks below the highest trunk log; with top = 7 that is
        // ROOT.above(4), y 65. Each arm needs a log one block out whose axis matches the face, and
        // a tip log two out and two up.
        BlockPos armBase = ROOT.above(top - 3);
        for (Direction face : Direction.Plane.HORIZONTAL) {
            var arm = level.getBlockState(armBase.relative(face));
            assertTrue(arm.is(ModBlocks.JOSHUA_LOG.get()), "arm toward " + face);
            assertEquals(face.getAxis(), arm.getValue(RotatedPillarBlock.AXIS));
            assertTrue(level.getBlockState(armBase.relative(face, 2).above(2)).is(ModBlocks.JOSHUA_LOG.get()), "arm tip " + face);
        }

        // Stone in the trunk column at ROOT.above(3) must make the feature refuse; ROOT still
        // being air shows nothing was written before the refusal.
        ServerLevel blocked = floor("joshua_blocked");
        blocked.setBlock(ROOT.above(3), Blocks.STONE.defaultBlockState(), 2);
        assertFalse(place(new MediumJoshuaTreeFeature(), blocked, ROOT, NoneFeatureConfiguration.INSTANCE, 5));
        assertTrue(blocked.getBlockState(ROOT).isAir());
    }

    @Test
    void placedWrapperRunsTheInnerPlacedFeatureAtItsOrigin() {
        ServerLevel level = floor("wrapper");
        // An empty modifier list means the inner feature runs exactly at the origin it is handed.
        var inner = new PlacedFeature(Holder.direct(new ConfiguredFeature<>(new MediumJoshuaTreeFeature(),
                NoneFeatureConfiguration.INSTANCE)), List.of());
        assertTrue(place(new PlacedWrapperFeature(), level, ROOT, new PlacedWrapperFeature.Config(Holder.direct(inner)), 5));
        assertTrue(level.getBlockState(ROOT).is(ModBlocks.JOSHUA_LOG.get()));
        // The inner feature's refusal is the wrapper's answer.
        level.setBlock(ROOT.east(), Blocks.STONE.defaultBlockState(), 2);
        // The stone sits at the wrapper's origin itself, so the inner tree refuses and the wrapper
        // must return false.
        assertFalse(place(new PlacedWrapperFeature(), level, ROOT.east(), new PlacedWrapperFeature.Config(Holder.direct(inner)), 5));
    }

    @Test
    void floorIcicleTapersUpToATipAndNeedsAClearColumn() {
        ServerLevel level = floor("icicle");
        assertTrue(place(new FloorIcicleFeature(), level, ROOT, NoneFeatureConfiguration.INSTANCE, 1));
        // Counts icicle blocks upward from ROOT. For length 4, ROOT is BASE, above(2) is FRUSTUM
        // and above(3) is TIP; for length 2, ROOT is the FRUSTUM, which is why the BASE check is
        // guarded.
        int length = 0;
        while (level.getBlockState(ROOT.above(length)).is(ModBlocks.ICICLE.get())) length++;
        assertTrue(length >= 2 && length <= 5, "length " + length);
        assertEquals(SpeleothemThickness.TIP, level.getBlockState(ROOT.above(length - 1)).getValue(SpeleothemBlock.THICKNESS));
        assertEquals(SpeleothemThickness.FRUSTUM, level.getBlockState(ROOT.above(length - 2)).getValue(SpeleothemBlock.THICKNESS));
        if (length >= 3) assertEquals(SpeleothemThickness.BASE, level.getBlockState(ROOT).getValue(SpeleothemBlock.THICKNESS));

        // Stone at ROOT.above(1) leaves only one clear block, fewer than the minimum length of 2
        // checked above, so placement must fail with ROOT left as air.
        ServerLevel low = floor("icicle_low");
        low.setBlock(ROOT.above(1), Blocks.STONE.defaultBlockState(), 2);
        assertFalse(place(new FloorIcicleFeature(), low, ROOT, NoneFeatureConfiguration.INSTANCE, 1));
        assertTrue(low.getBlockState(ROOT).isAir());
    }

    @Test
    void giantPinkBioshroomStandsItsStemUnderADomedCap() {
        ServerLevel level = floor("bioshroom");
        // With 6 and 0 as the last two arguments, the test expects stem blocks from ROOT to
        // ROOT.above(6), seven in all, the cap's tip at ROOT.above(10), and the glow provider's
        // block beside the top stem block on every side.
        var config = new GiantBioshroomConfig(BlockStateProvider.simple(Blocks.MUSHROOM_STEM),
                BlockStateProvider.simple(Blocks.RED_MUSHROOM_BLOCK), BlockStateProvider.simple(Blocks.MAGMA_BLOCK), 6, 0);
        assertTrue(place(new GiantPinkBioshroomFeature(), level, ROOT, config, 2));
        for (int y = 0; y <= 6; y++) assertTrue(level.getBlockState(ROOT.above(y)).is(Blocks.MUSHROOM_STEM), "stem " + y);
        assertTrue(level.getBlockState(ROOT.above(10)).is(Blocks.RED_MUSHROOM_BLOCK), "cap tip");
        for (Direction face : Direction.Plane.HORIZONTAL)
            assertTrue(level.getBlockState(ROOT.above(6).relative(face)).is(Blocks.MAGMA_BLOCK), "glow rim " + face);

        // A second origin three blocks west, turned into stone, must be refused.
        level.setBlock(ROOT.west(3), Blocks.STONE.defaultBlockState(), 2);
        assertFalse(place(new GiantPinkBioshroomFeature(), level, ROOT.west(3), config, 2));
    }

    @Test
    void groundCoverTakesOnlySegmentedFacingBlocks() {
        Host.shared();
        // Plain stone is rejected at construction with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new RandomizedGroundCoverStateProvider(Blocks.STONE));
        var provider = new RandomizedGroundCoverStateProvider(ModBlocks.MAPLE_LEAF_LITTER.get());
        RandomSource random = RandomSource.create(4);
        Set<Integer> amounts = new HashSet<>();
        Set<Direction> facings = new HashSet<>();
        // 200 draws from seed 4 must reach every amount from 1 to 4 and all four horizontal
        // facings; a provider stuck on any single value fails the set equality. The level argument
        // is null, so getState must not need one.
        for (int i = 0; i < 200; i++) {
            var state = provider.getState(null, random, BlockPos.ZERO);
            assertTrue(state.is(ModBlocks.MAPLE_LEAF_LITTER.get()));
            amounts.add(state.getValue(net.minecraft.world.level.block.SegmentableBlock.AMOUNT));
            facings.add(state.getValue(LeafLitterBlock.FACING));
        }
        assertEquals(Set.of(1, 2, 3, 4), amounts);
        assertEquals(Set.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST), facings);
    }
}
