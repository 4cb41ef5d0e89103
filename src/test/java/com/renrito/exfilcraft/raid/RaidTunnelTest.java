/*
 * Drives a tunnel extraction in the nether raid through full server ticks. The tunnel's mouth is
 * built at ANCHOR and its state is written straight into RaidData. Results are read off the world:
 * the OPEN property of the block under the anchor is the lid, and a tunnel portal block one above
 * the level's minimum Y under the anchor is the lit band. After each test the nether raid's
 * tunnels are cleared before the raiders leave.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tunnel extraction as the raid tick drives it: the shaft opening, the drop through it, the timeout. */
class RaidTunnelTest {
    private final Host host = Host.shared();
    private static final BlockPos ANCHOR = new BlockPos(400, 64, 400);

    @AfterEach
    void leaveRaids() {
        RaidData.get(RaidLevels.level(host, "nether")).setTunnels(List.of());
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether");
    }

    /**
     * The raid's first tunnel, read again after each tick to see the state that tick stored.
     */
    private static Tunnel tunnel(ServerLevel raid) {
        return RaidData.get(raid).tunnels().get(0);
    }

    private static boolean lidOpen(ServerLevel raid) {
        return raid.getBlockState(ANCHOR.below()).getValue(BlockStateProperties.OPEN);
    }

    private static boolean bandLit(ServerLevel raid) {
        return raid.getBlockState(new BlockPos(400, raid.getMinY() + 1, 400)).is(ModBlocks.TUNNEL_PORTAL.get());
    }

    @Test
    void anArmedTunnelOpensItsShaftAndARaiderDroppingDownItIsExtractedAtTheFloor() {
        ServerPlayer p = host.login("tunnelFaller", false);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        TunnelFrame.openMouth(raid, ANCHOR);
        // Two arming ticks. The first tick leaves the tunnel arming with the lid shut; the second
        // makes it active with a timeout of the configured seconds times 20 ticks.
        RaidData.get(raid).setTunnels(List.of(new Tunnel(400, 64, 400, 0, 0).withActivation(ActivationState.ARMING, 2)));
        // The raider stands at y 61, three below the mouth at 64. The descent is asserted on the
        // tick after the shaft turns active.
        p.teleportTo(raid, 400.5, 61, 400.5, Set.of(), 0, 0, true);
        host.tick();
        assertEquals(ActivationState.ARMING, tunnel(raid).activation());
        assertFalse(ExtractionManager.isDescendingTunnel(p.getUUID()), "an arming shaft takes nobody");
        assertFalse(lidOpen(raid));
        host.tick();
        assertEquals(ActivationState.ACTIVE, tunnel(raid).activation());
        assertEquals(ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20, tunnel(raid).activationTicks());
        assertTrue(lidOpen(raid), "the lids swing open");
        assertTrue(bandLit(raid), "the portal band is lit");

        host.tick();
        assertTrue(ExtractionManager.isDescendingTunnel(p.getUUID()), "three below the mouth: committed");
        assertEquals(raid, p.level());
        // Reaching one above the floor under the shaft ends the extraction on the next tick and
        // sends the raider to a home level.
        p.teleportTo(raid, 400.5, raid.getMinY() + 1, 400.5, Set.of(), 0, 0, true);
        host.tick();
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()), p.level().dimension().toString());
        assertFalse(ExtractionManager.isDescendingTunnel(p.getUUID()));
        assertTrue(p.getSystemMessages().stream().anyMatch(c -> c.getString().equals("Tunnel extraction complete. You made it home.")));
    }

    @Test
    void aDescentEndsWhenTheRaiderClimbsOutAndAnActiveShaftClosesWhenItsTimeRunsOutEmpty() {
        ServerPlayer p = host.login("tunnelClimber", false);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        TunnelFrame.openMouth(raid, ANCHOR);
        // One arming tick, so the first tick leaves the shaft active before the raider steps in at
        // y 60.
        RaidData.get(raid).setTunnels(List.of(new Tunnel(400, 64, 400, 0, 0).withActivation(ActivationState.ARMING, 1)));
        host.tick();
        p.teleportTo(raid, 400.5, 60, 400.5, Set.of(), 0, 0, true);
        host.tick();
        assertTrue(ExtractionManager.isDescendingTunnel(p.getUUID()));
        // Standing twenty blocks east of the shaft ends the descent without extracting.
        p.teleportTo(raid, 420.5, 64, 400.5, Set.of(), 0, 0, true);
        host.tick();
        assertFalse(ExtractionManager.isDescendingTunnel(p.getUUID()), "left the shaft");

        // An active shaft with one tick left and nobody inside turns off on the next tick,
        // shutting its lid and putting out its band.
        RaidData.get(raid).setTunnel(0, tunnel(raid).withActivation(ActivationState.ACTIVE, 1));
        host.tick();
        assertEquals(ActivationState.OFF, tunnel(raid).activation());
        assertFalse(lidOpen(raid), "the lids close again");
        assertFalse(bandLit(raid));
        assertEquals(raid, p.level());
    }
}
