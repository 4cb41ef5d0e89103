/*
 * Checks that WeightedSelectorFeature runs exactly one of its weighted entries per call, in
 * proportion to the weights. The two entries are small oak trees that differ only in log block,
 * with weights 1 and 3. They are placed 40 times from a shared RandomSource, and the block at each
 * origin shows which one ran. An empty entry list must make placement return false.
 */
package com.renrito.exfilcraft.worldgen.ru;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import org.junit.jupiter.api.Test;

/** The exfilcraft:weighted_selector wrapper picks one placed feature by weight and runs it. */
class WeightedSelectorTest {

    /**
     * Wraps a SmallOakTreeFeature of size 3 and variation 0 with no placement modifiers; the given
     * log is used for trunk and branches, so the block at the origin tells which entry ran.
     */
    private static Holder<PlacedFeature> oak(Block log) {
        BlockStateProvider wood = BlockStateProvider.simple(log);
        ConfiguredFeature<?, ?> tree = new ConfiguredFeature<>(new SmallOakTreeFeature(),
                new RuTreeConfig(wood, BlockStateProvider.simple(Blocks.OAK_LEAVES), wood, 3, 0));
        return Holder.direct(new PlacedFeature(Holder.direct(tree), List.of()));
    }

    @Test
    void picksByWeightAndRefusesAnEmptyList() {
        ServerLevel level = new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/weighted_selector")));
        var config = new WeightedSelectorFeature.Config(List.of(
                new WeightedSelectorFeature.Entry(oak(Blocks.OAK_LOG), 1),
                new WeightedSelectorFeature.Entry(oak(Blocks.BIRCH_LOG), 3)));
        // One RandomSource is shared by all 40 placements, so the picks differ between calls while
        // seed 17 fixes the whole sequence.
        RandomSource rng = RandomSource.create(17);
        int oak = 0, birch = 0;
        for (int i = 0; i < 40; i++) {
            // Origins lie 8 blocks apart along x at y 64. A 1:3 split would be about 10 oak to 30
            // birch, but the test only requires birch > oak > 0.
            BlockPos at = new BlockPos(i * 8, 64, 0);
            assertTrue(new WeightedSelectorFeature().place(new FeaturePlaceContext<>(level, null, rng, at, config)));
            if (level.getBlockState(at).is(Blocks.OAK_LOG)) oak++;
            else if (level.getBlockState(at).is(Blocks.BIRCH_LOG)) birch++;
        }
        assertEquals(40, oak + birch, "every placement ran exactly one of the features");
        assertTrue(oak > 0 && birch > oak, "oak " + oak + ", birch " + birch);
        assertFalse(new WeightedSelectorFeature().place(new FeaturePlaceContext<>(level, null, rng, BlockPos.ZERO,
                new WeightedSelectorFeature.Config(List.of()))));
    }
}
