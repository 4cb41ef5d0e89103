/*
 * Checks plot and lobby rules as plain calculations, with no world used except the server for the
 * lobby seed. PlotModeRegistry receives a household's plots through mirror and keeps a hostile
 * flag per plot index. HomeDimensionManager derives a plot's block range from its size,
 * LobbyBuildData decides when the lobby must be rebuilt, LobbyManager turns the LOBBY_SEED setting
 * into a seed, and PlotResidents caps residents by plot size. Only the seed test touches shared
 * config, and it restores the old value in its finally block.
 */
package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Plot footprints and hostility records, and the lobby's rebuild and seed rules. */
class PlotRulesTest {

    @Test
    void plotModesFollowTheHouseholdsPlotsByIndex() {
        UUID owner = UUID.randomUUID();
        PlayerHomeData data = new PlayerHomeData();
        data.originSet = true;
        data.plotSize = 32;
        // Plot 1 is centred on x 1000, z 0 with size 48, so with lo -24 and hi 23 it covers x
        // 976..1023 and z -24..23.
        data.addExtraPlot(1000, 0, 48);
        PlotModeRegistry modes = new PlotModeRegistry();
        modes.mirror(owner, data);
        assertFalse(modes.hostileHome(owner));
        // Turning the home hostile marks every plot the household has at that moment, so index 0
        // and index 1 both read hostile.
        modes.setHostileHome(owner, true);
        assertTrue(modes.hostile(owner, 0) && modes.hostile(owner, 1));
        data.addExtraPlot(-1000, 0, 32);
        // Mirroring again keeps the flags of existing indices and gives the new index 2 a peaceful
        // flag.
        modes.mirror(owner, data);
        assertTrue(modes.hostile(owner, 1));
        assertFalse(modes.hostile(owner, 2), "a new plot starts peaceful");
        // Index 5 is past the three mirrored plots; the call must neither throw nor add a plot.
        modes.setHostile(owner, 5, true); // out of range: ignored
        assertArrayEquals(new int[] {-16, -16, 15, 15}, modes.boundsOf(owner, 0));
        // (1023, -24) is plot 1's high-x, low-z corner as worked out above, and x 1024 is one
        // block past its edge, matching no plot and giving -1.
        assertEquals(1, modes.plotAt(owner, 1023, -24));
        assertEquals(-1, modes.plotAt(owner, 1024, 0));
        modes.forget(owner);
        assertFalse(modes.hostileHome(owner));
    }

    @Test
    void plotFootprintIsSizeWideAroundTheOrigin() {
        // Size 32 spans -16..15 and odd size 33 spans -16..16, so the extra block of an odd size
        // goes to the high side.
        assertEquals(-16, HomeDimensionManager.plotLo(32));
        assertEquals(15, HomeDimensionManager.plotHi(32));
        assertEquals(-16, HomeDimensionManager.plotLo(33));
        assertEquals(16, HomeDimensionManager.plotHi(33));
        // Origin (100, 100) with size 32 covers 84..115 on each axis, so 84 and 115 are the inside
        // edges and 83 and 116 fall just outside.
        assertTrue(HomeDimensionManager.isWithinPlot(100, 100, 32, 84, 115));
        assertFalse(HomeDimensionManager.isWithinPlot(100, 100, 32, 116, 100));
        assertFalse(HomeDimensionManager.isWithinPlot(100, 100, 32, 83, 100));
    }

    @Test
    void lobbyRebuildsOnlyWhenLayoutSeedOrFootingChanged() {
        LobbyBuildData build = new LobbyBuildData();
        assertFalse(build.built());
        assertFalse(build.stale(1L, 70), "never built is never stale");
        // stale compares only the first two stored values; changing either the seed or the second
        // value marks the build stale.
        build.store(42L, 64, 10, 20);
        assertTrue(build.built());
        assertFalse(build.stale(42L, 64));
        assertTrue(build.stale(43L, 64));
        assertTrue(build.stale(42L, 65));
        build.clear();
        assertFalse(build.built());
    }

    @Test
    void lobbySeedFollowsTheConfig() {
        var server = Host.shared().server();
        // LOBBY_SEED is shared config, so the old value is saved here and put back in finally for
        // other tests.
        String before = ExfilCraftConfig.LOBBY_SEED.get();
        try {
            ExfilCraftConfig.LOBBY_SEED.set("world");
            assertEquals(server.overworld().getSeed(), LobbyManager.resolveSeed(server));
            // Numeric text is trimmed before parsing; other text besides "world" becomes its
            // String.hashCode widened to a long.
            ExfilCraftConfig.LOBBY_SEED.set(" 1234 ");
            assertEquals(1234L, LobbyManager.resolveSeed(server));
            ExfilCraftConfig.LOBBY_SEED.set("market");
            assertEquals("market".hashCode(), LobbyManager.resolveSeed(server));
        } finally {
            ExfilCraftConfig.LOBBY_SEED.set(before);
        }
    }

    @Test
    void residentCapScalesWithPlotSizeUnderTheCeiling() {
        int per = ExfilCraftConfig.PLOT_RESIDENT_BLOCKS.get(), ceiling = ExfilCraftConfig.MAX_PLOT_RESIDENTS.get();
        // A plot smaller than one resident's share still gets one, three shares plus a block give
        // 3 (rounding down), and a huge plot is clamped to the ceiling.
        assertEquals(1, PlotResidents.capFor(per - 1), "a small plot still holds one");
        assertEquals(3, PlotResidents.capFor(per * 3 + 1));
        assertEquals(ceiling, PlotResidents.capFor(per * (ceiling + 5)));
    }
}
