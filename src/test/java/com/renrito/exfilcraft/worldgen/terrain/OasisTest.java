/*
 * Tests OasisFeature at ORIGIN on a desert made by desert: sand at surfaceY over ten layers of
 * sandstone, covering x and z from -16 to 31. The first test checks for a pond at (8,70,8), palm
 * logs, and loot containers in a test dimension, then places the same seed in a home level, which
 * must get the pond but no containers. The second test checks that a basin that is too low, or one
 * broken by a pit, is refused with the centre sand untouched.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.Test;

/** The oasis feature: a pond carved into a dry sand basin, dressed with loot outside the home dimension. */
class OasisTest {
    /**
     * y 80 lies above the y 70 surface, and the test expects water at y 70.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 80, 0);

    /** Sand at surfaceY over sandstone, across the 3 x 3 chunks the feature may write. */
    private static ServerLevel desert(ResourceKey<Level> key, int surfaceY) {
        ServerLevel level = new ServerLevel(Host.shared().server(), key);
        for (int x = -16; x < 32; x++)
            for (int z = -16; z < 32; z++) {
                // Sandstone fills surfaceY-10 through surfaceY-1 under each sand block.
                for (int y = surfaceY - 10; y < surfaceY; y++) level.setBlock(new BlockPos(x, y, z), Blocks.SANDSTONE.defaultBlockState(), 2);
                level.setBlock(new BlockPos(x, surfaceY, z), Blocks.SAND.defaultBlockState(), 2);
            }
        return level;
    }

    private static ResourceKey<Level> testLevel(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name));
    }

    private static boolean place(ServerLevel level, long seed) {
        return new OasisFeature().place(new FeaturePlaceContext<>(level, null, RandomSource.create(seed), ORIGIN,
                NoneFeatureConfiguration.INSTANCE));
    }

    /**
     * Scans y 55..79 over the whole desert and collects the loot table key of every randomizable
     * container found.
     */
    private static List<ResourceKey<LootTable>> containers(ServerLevel level) {
        List<ResourceKey<LootTable>> tables = new ArrayList<>();
        for (int x = -16; x < 32; x++)
            for (int z = -16; z < 32; z++)
                for (int y = 55; y < 80; y++)
                    if (level.getBlockEntity(new BlockPos(x, y, z)) instanceof RandomizableContainerBlockEntity c) tables.add(c.getLootTable());
        return tables;
    }

    @Test
    void carvesAPondAndStocksItsShoreOutsideTheHome() {
        ServerLevel raid = desert(testLevel("oasis"), 70);
        assertTrue(place(raid, 11));
        assertTrue(raid.getBlockState(new BlockPos(8, 70, 8)).is(Blocks.WATER), "pond at the chunk centre");
        assertTrue(raid.getBlockState(new BlockPos(8, 71, 8)).isAir());
        int palmLogs = 0;
        for (int x = -16; x < 32; x++)
            for (int z = -16; z < 32; z++)
                for (int y = 71; y < 90; y++)
                    if (raid.getBlockState(new BlockPos(x, y, z)).is(ModBlocks.PALM_LOG.get())) palmLogs++;
        assertTrue(palmLogs > 0, "palms from the configured feature exfilcraft:tree/palm");
        List<ResourceKey<LootTable>> loot = containers(raid);
        // Barrels are recognised by a "barrels/" path prefix; between 1 and 3 must appear, and
        // every other container must use CHEST_LOOT.
        long barrels = loot.stream().filter(t -> t.identifier().getPath().startsWith("barrels/")).count();
        assertTrue(barrels >= 1 && barrels <= 3, loot.toString());
        assertTrue(loot.stream().allMatch(t -> t.equals(OasisFeature.CHEST_LOOT) || t.identifier().getPath().startsWith("barrels/")),
                loot.toString());

        // A home level key built from a random UUID, with the same terrain and seed, must still
        // get the pond but no containers.
        ServerLevel home = desert(ModDimensions.homeLevelKey(UUID.randomUUID()), 70);
        assertTrue(place(home, 11));
        assertTrue(home.getBlockState(new BlockPos(8, 70, 8)).is(Blocks.WATER));
        assertEquals(List.of(), containers(home), "no loot at home");
    }

    @Test
    void refusesALowOrBrokenBasinWithoutWritingABlock() {
        ServerLevel low = desert(testLevel("oasis_low"), low());
        assertFalse(place(low, 11));
        assertTrue(low.getBlockState(new BlockPos(8, low(), 8)).is(Blocks.SAND));

        ServerLevel pitted = desert(testLevel("oasis_pit"), 70);
        // Clears a shaft at (12, y, 8) from the sand down through all the sandstone, four blocks
        // east of the pond centre.
        for (int y = 59; y <= 70; y++) pitted.setBlock(new BlockPos(12, y, 8), Blocks.AIR.defaultBlockState(), 2);
        assertFalse(place(pitted, 11));
        // The refusal must leave the centre sand in place.
        assertTrue(pitted.getBlockState(new BlockPos(8, 70, 8)).is(Blocks.SAND));
    }

    /** One above sea level: the centre must stand at least two above it. */
    private static int low() {
        // Builds a throwaway level just to read its sea level, then adds one.
        return new ServerLevel(Host.shared().server(), testLevel("sea")).getSeaLevel() + 1;
    }
}
