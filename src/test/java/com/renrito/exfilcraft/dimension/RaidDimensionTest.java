/*
 * Exercises raid levels on one shared server. RaidDimensionManager creates a level per map id on
 * first request and returns the cached one afterwards. RaidSeedRegistry derives a map's seed from
 * the world seed, map id and a reroll salt, and DeepDarkStructures lays the giant city on a square
 * grid of cells. Because levels persist on the shared server, the gateway test reuses the End
 * level created earlier.
 */
package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Raid levels, their per-map End seed, and the Deep Dark giant-city grid. */
class RaidDimensionTest {
    private final MinecraftServer server = Host.shared().server();

    @Test
    void endRaidLevelIsRegisteredWithItsOwnSeed() {
        // The first call creates and registers the level; its dimension key and level stem key
        // both derive from the map id.
        ServerLevel end = RaidDimensionManager.getOrCreateRaidLevel(server, ModDimensions.END_MAP_ID);
        assertEquals(ModDimensions.raidLevelKey(ModDimensions.END_MAP_ID), end.dimension());
        assertTrue(server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM)
                .containsKey(ModDimensions.raidStemKey(ModDimensions.END_MAP_ID)));
        // The End map gets its own seed (read back through a mixin the stand-in host does not apply).
        assertTrue(((ExfilSeededLevel) end).exfilcraft$hasSeed());
        // The nether map carries no seed of its own.
        assertFalse(((ExfilSeededLevel) RaidDimensionManager.getOrCreateRaidLevel(server, "nether")).exfilcraft$hasSeed());
        // Asking again returns the cached instance rather than creating a second level.
        assertSame(end, RaidDimensionManager.getOrCreateRaidLevel(server, ModDimensions.END_MAP_ID));
        // An unknown map id throws instead of creating a level.
        assertThrows(IllegalArgumentException.class, () -> RaidDimensionManager.getOrCreateRaidLevel(server, "no_such_map"));
    }

    @Test
    void seedSaltGivesEachRerollNewTerrain() {
        // seedFor mixes world seed, map id and salt, so changing either the salt or the map gives
        // a different seed.
        long a = RaidSeedRegistry.seedFor(42L, "end", 0);
        assertNotEquals(a, RaidSeedRegistry.seedFor(42L, "end", 1));
        assertNotEquals(a, RaidSeedRegistry.seedFor(42L, "other", 0));
        RaidSeedRegistry regs = new RaidSeedRegistry();
        // Each bumpSalt adds one to that map's salt; maps never bumped read 0.
        regs.bumpSalt("end");
        regs.bumpSalt("end");
        assertEquals(2, regs.saltFor("end"));
        assertEquals(0, regs.saltFor("deepdark"));
    }

    @Test
    void giantCityIsRegisteredOnACentredCellGrid() {
        // Everything below depends on the registration made when the server started.
        assertTrue(DeepDarkStructures.isReady(), "registered on ServerStartedEvent");
        assertTrue(DeepDarkStructures.giantHolder().is(DeepDarkStructures.GIANT_CITY_KEY));
        int n = DeepDarkStructures.gridN();
        int cell = ExfilCraftConfig.DEEP_DARK_MAP_SIZE.get();
        // The grid side is the outer box divided by the cell size, but at least 1, so a box
        // smaller than one cell still gives a 1 by 1 grid.
        assertEquals(Math.max(1, ExfilCraftConfig.DEEP_DARK_OUTER_BOX_SIZE.get() / cell), n);
        // One [x, z] block centre per cell; shifting right by 4 turns a block coordinate into its
        // chunk coordinate, flooring for negatives too.
        int[][] centres = DeepDarkStructures.cellCenters(0, 0);
        assertEquals(n * n, centres.length);
        long sumX = 0;
        for (int[] c : centres) {
            sumX += c[0];
            assertTrue(DeepDarkStructures.isCellChunk(c[0] >> 4, c[1] >> 4), "cell centre chunk " + c[0] + "," + c[1]);
        }
        // The mean x uses integer division, and a grid centred on the origin keeps it within one
        // cell of zero.
        assertTrue(Math.abs(sumX / centres.length) <= cell, "grid centred on the origin");
        assertNotNull(DeepDarkStructures.structureSet());
    }

    @Test
    void endLevelGetsItsOuterGatewayRing() {
        ServerLevel end = RaidDimensionManager.getOrCreateRaidLevel(server, ModDimensions.END_MAP_ID);
        // The level is ticked five times before the scan so its setup has run.
        for (int i = 0; i < 5; i++) Host.shared().tick();
        int gateways = 0;
        // Scans a square around the origin at Y 75 but keeps only blocks 90 to 100 from the
        // centre, a band that contains the radius-96 ring.
        for (int x = -100; x <= 100; x++)
            for (int z = -100; z <= 100; z++) {
                double r = Math.sqrt(x * x + z * z);
                if (r < 90 || r > 100) continue;
                if (end.getBlockState(new net.minecraft.core.BlockPos(x, 75, z)).is(net.minecraft.world.level.block.Blocks.END_GATEWAY)) {
                    gateways++;
                }
            }
        assertEquals(20, gateways, "20 gateways on the radius-96 ring at Y75");
    }
}
