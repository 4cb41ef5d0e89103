/*
 * Tests the sculk tendril and jaws features on empty levels of their own, placing each with seed
 * 7. Tendrils are placed beside a wall built by wall and must hold on to it. Jaws are tried on
 * small hand-built floor columns. Each refusal case differs from a passing layout in one block.
 */
package com.renrito.exfilcraft.worldgen.sculk;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import org.junit.jupiter.api.Test;

/** The Deep Dark decorations: tendrils hung from anchor walls, and jaws set into a sturdy floor. */
class SculkFeaturesTest {

    private static ServerLevel level(String name) {
        return new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name)));
    }

    private static boolean place(Feature<NoneFeatureConfiguration> feature, ServerLevel level, BlockPos at) {
        return feature.place(new FeaturePlaceContext<>(level, null, RandomSource.create(7), at, NoneFeatureConfiguration.INSTANCE));
    }

    /** A wall of the given block at x = 5, z 0..15, y 20..40. */
    private static void wall(ServerLevel level, net.minecraft.world.level.block.Block block) {
        // Fills x = 5, z 0..15, y 20..40; blocks at x = 6 face this wall on their west side.
        for (int y = 20; y <= 40; y++)
            for (int z = 0; z < 16; z++) level.setBlock(new BlockPos(5, y, z), block.defaultBlockState(), 2);
    }

    @Test
    void tendrilsHangOnlyFromAnchorWallsAndGripThem() {
        ServerLevel level = level("tendrils");
        wall(level, Blocks.DEEPSLATE);
        // The origin sits directly east of the wall, inside its height range.
        assertTrue(place(new SculkTendrilFeature(), level, new BlockPos(6, 32, 8)));
        int strands = 0;
        // Scans the x = 6 plane over the wall's extent; every tendril found must have its WEST
        // face property set, meaning it is attached to the wall at x = 5.
        for (int y = 20; y <= 40; y++)
            for (int z = 0; z < 16; z++) {
                var state = level.getBlockState(new BlockPos(6, y, z));
                if (!state.is(ModBlocks.SCULK_TENDRIL.get())) continue;
                strands++;
                assertTrue(state.getValue(VineBlock.getPropertyForFace(Direction.WEST)), "grips the wall at " + y + "," + z);
            }
        assertTrue(strands > 0);

        // The same layout with a stone wall must give no placement.
        ServerLevel stone = level("tendrils_stone");
        wall(stone, Blocks.STONE);
        assertFalse(place(new SculkTendrilFeature(), stone, new BlockPos(6, 32, 8)), "stone is no anchor");
    }

    @Test
    void jawsReplaceASculkFloorUnderOpenAirOnly() {
        ServerLevel level = level("jaws");
        // at is the open block; the floor is at.below() (sculk), with deepslate under it at
        // at.below(2). Placement must turn the floor into jaws.
        BlockPos at = new BlockPos(8, 31, 8);
        level.setBlock(at.below(), Blocks.SCULK.defaultBlockState(), 2);
        level.setBlock(at.below(2), Blocks.DEEPSLATE.defaultBlockState(), 2);
        assertTrue(place(new SculkJawsFeature(), level, at));
        assertTrue(level.getBlockState(at.below()).is(ModBlocks.SCULK_JAWS.get()));

        // Stone floor, a gap below the floor, or a low ceiling: no trap.
        BlockPos stone = at.east(3);
        // Each refusal case sits three blocks from at along a different direction, on its own
        // column.
        level.setBlock(stone.below(), Blocks.STONE.defaultBlockState(), 2);
        level.setBlock(stone.below(2), Blocks.DEEPSLATE.defaultBlockState(), 2);
        assertFalse(place(new SculkJawsFeature(), level, stone));
        BlockPos hollow = at.west(3);
        // Sculk with air under it, since nothing is set at hollow.below(2).
        level.setBlock(hollow.below(), Blocks.SCULK.defaultBlockState(), 2);
        assertFalse(place(new SculkJawsFeature(), level, hollow));
        BlockPos low = at.north(3);
        level.setBlock(low.below(), Blocks.SCULK.defaultBlockState(), 2);
        level.setBlock(low.below(2), Blocks.DEEPSLATE.defaultBlockState(), 2);
        // Deepslate directly above the origin forms the low ceiling.
        level.setBlock(low.above(), Blocks.DEEPSLATE.defaultBlockState(), 2);
        assertFalse(place(new SculkJawsFeature(), level, low));
        // A refused placement leaves the sculk floor unchanged.
        assertTrue(level.getBlockState(low.below()).is(Blocks.SCULK));
    }
}
