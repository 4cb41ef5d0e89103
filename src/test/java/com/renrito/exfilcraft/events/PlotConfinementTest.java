/*
 * Checks the per-tick plot confinement in a player's home level. A test moves the player, runs one
 * server tick, and reads from the player's PlayerHomeData which plot, if any, contains his block
 * position (-1 for none). The plot origins, sizes and index lookup all come from that attachment.
 * A config flag the test changes is restored in a finally block.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** PlotBoundaryHandler.tickConfine: the plot grid holds a player at home unless leaving is allowed; plot changes are remembered. */
class PlotConfinementTest {
    private final Host host = Host.shared();

    private ServerLevel home(ServerPlayer p) {
        return host.server().getLevel(ModDimensions.homeLevelKey(p.getUUID()));
    }

    private void offPlot(ServerPlayer p, PlayerHomeData data) {
        // Three plot widths west of plot 0's origin; with a plot size of 16 that is 48 blocks
        // west, and the assert confirms the spot lies in no plot at all.
        int far = data.plotSizeAt(0) * 3;
        p.teleportTo(home(p), data.plotOriginX(0) - far + 0.5, 80, data.plotOriginZ(0) + 0.5, Set.of(), 0f, 0f, false);
        assertEquals(-1, data.plotIndexContaining(p.getBlockX(), p.getBlockZ()));
    }

    @Test
    void aPlayerWhoWalksOffHisPlotIsPutBackOnItsEdge() {
        ServerPlayer p = host.login("confineOwner", false);
        PlayerHomeData data = ModAttachments.get(p);
        // Precondition: the default config forbids leaving the plot, and the rest of the test
        // relies on it.
        assertFalse(ExfilCraftConfig.ALLOW_LEAVING_PLOT.get());
        offPlot(p, data);
        host.tick();
        assertTrue(data.plotIndexContaining(p.getBlockX(), p.getBlockZ()) >= 0, "clamped: " + p.position());
        // Only X and Z are pulled back onto the plot; the Y of 80 set by offPlot is unchanged.
        assertEquals(80, p.getY(), 1e-9, "height kept");

        // Creative mode is exempt from the clamp; survival is restored before the next case.
        p.setGameMode(GameType.CREATIVE);
        offPlot(p, data);
        host.tick();
        assertEquals(-1, data.plotIndexContaining(p.getBlockX(), p.getBlockZ()), "creative is free");
        p.setGameMode(GameType.SURVIVAL);

        ExfilCraftConfig.ALLOW_LEAVING_PLOT.set(true);
        try {
            offPlot(p, data);
            host.tick();
            assertEquals(-1, data.plotIndexContaining(p.getBlockX(), p.getBlockZ()), "leaving allowed");
        } finally {
            ExfilCraftConfig.ALLOW_LEAVING_PLOT.set(false);
        }
    }

    @Test
    void steppingOntoAnotherOwnPlotIsRemembered() {
        ServerPlayer p = host.login("confineTwoPlots", false);
        // The 100 levels pay for the extra plot; buyExtraPlot returns true when the purchase goes
        // through, which adds plot 1.
        p.giveExperienceLevels(100);
        assertTrue(HomeDimensionManager.buyExtraPlot(p));
        PlayerHomeData data = ModAttachments.get(p);
        p.teleportTo(home(p), data.plotOriginX(0) + 0.5, 80, data.plotOriginZ(0) + 0.5, Set.of(), 0f, 0f, false);
        host.tick();
        // One tick spent on plot 0 records it as the last visited plot.
        assertEquals(0, data.lastVisitedPlot);
        p.teleportTo(home(p), data.plotOriginX(1) + 0.5, 80, data.plotOriginZ(1) + 0.5, Set.of(), 0f, 0f, false);
        // Confirms the player stands on plot 1 before the tick, so it is the tick that updates
        // lastVisitedPlot.
        assertEquals(1, data.plotIndexContaining(p.getBlockX(), p.getBlockZ()));
        host.tick();
        assertEquals(1, data.lastVisitedPlot);
    }
}
