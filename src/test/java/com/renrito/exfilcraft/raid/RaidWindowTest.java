package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A raid's open window as the server tick drives it: clock, zone deadlines, activations, window end. */
class RaidWindowTest {
    private final Host host = Host.shared();

    static int duration(ServerLevel raid) {
        return RaidManager.windowTicks(raid);
    }

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether", "overworld");
    }

    @Test
    void openWindowClockCountsOneTickPerServerTick() {
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        host.tick();
        host.tick();
        host.tick();
        assertEquals(3, RaidData.get(raid).elapsedTicks());
        assertEquals(duration(raid) - 3, RaidManager.remainingTicks(raid));
    }

    @Test
    void emptyUnvisitedRaidReopensAtWindowEndWithStaggeredDeadlines() {
        ServerLevel raid = fresh(host, "nether", zone(0, 5), zone(40, 5), zone(80, 5));
        int d = duration(raid);
        RaidData.get(raid).setElapsedTicks(d - 1);
        host.tick();
        RaidData data = RaidData.get(raid);
        assertEquals(RaidPhase.OPEN, data.phase());
        assertEquals(0, data.elapsedTicks());
        int interval = (d - ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get()
                - ExfilCraftConfig.EXTRACTION_CLOSE_BUFFER_TICKS.get()) / 3;
        List<Integer> deadlines = new ArrayList<>();
        for (RaidZone z : data.zones()) {
            assertTrue(z.open(), "every zone reopens");
            deadlines.add(z.deadlineTicks());
        }
        deadlines.sort(null);
        assertEquals(List.of(interval, 2 * interval, d), deadlines);
    }

    @Test
    void zonePastItsDeadlineClosesUnlessItIsActivating() {
        ServerLevel raid = fresh(host, "nether", zone(0, 5),
                zone(40, 5).withActivation(ActivationState.ARMING, 50), zone(80, 1_000_000));
        RaidData.get(raid).setElapsedTicks(10);
        host.tick();
        List<RaidZone> z = RaidData.get(raid).zones();
        assertFalse(z.get(0).open());
        assertTrue(z.get(1).open(), "mid-activation zone stays open");
        assertTrue(z.get(2).open());
    }

    @Test
    void activatorArmsAnOpenZoneOnceAndTheCountdownRunsToActiveThenOff() {
        ServerPlayer p = host.login("activatorArms", false);
        ServerLevel raid = fresh(host, "overworld", zone(0, 5).withOpen(false), zone(64, 1_000_000));
        RaidManager.requestActivation(raid, PortalFrame.activatorPos(new BlockPos(0, 64, 0)), p);
        assertEquals(ActivationState.OFF, RaidData.get(raid).zones().get(0).activation(), "closed zone ignored");
        BlockPos activator = PortalFrame.activatorPos(new BlockPos(64, 64, 0));
        RaidManager.requestActivation(raid, activator, p);
        RaidZone armed = RaidData.get(raid).zones().get(1);
        assertEquals(ActivationState.ARMING, armed.activation());
        assertEquals(ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get(), armed.activationTicks());
        host.tick();
        RaidManager.requestActivation(raid, activator, p);
        assertEquals(ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get() - 1,
                RaidData.get(raid).zones().get(1).activationTicks(), "a second press does not restart");

        RaidData.get(raid).setZone(1, armed.withActivation(ActivationState.ARMING, 1));
        host.tick();
        RaidZone active = RaidData.get(raid).zones().get(1);
        assertEquals(ActivationState.ACTIVE, active.activation());
        assertEquals(ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20, active.activationTicks());

        RaidData.get(raid).setZone(1, active.withActivation(ActivationState.ACTIVE, 1));
        host.tick();
        assertEquals(ActivationState.OFF, RaidData.get(raid).zones().get(1).activation(), "timed out, nobody in it");
        RaidData.get(raid).setZone(1, active.withActivation(ActivationState.DISARMING, 30));
        host.tick();
        assertEquals(ActivationState.OFF, RaidData.get(raid).zones().get(1).activation());
    }

    @Test
    void windowOutlastsItsDurationWhileAZoneIsActivating() {
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000).withActivation(ActivationState.ARMING, 50));
        int d = duration(raid);
        RaidData.get(raid).setElapsedTicks(d);
        host.tick();
        assertEquals(RaidPhase.OPEN, RaidData.get(raid).phase());
        assertEquals(d + 1, RaidData.get(raid).elapsedTicks());
    }

    @Test
    void playerLeftInsideAtWindowEndGetsSuffocationThenIsKilledAndTheRaidReset() {
        ServerPlayer p = host.login("suffocationLingerer", false);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        p.teleportTo(raid, 100.5, 64, 100.5, Set.of(), 0, 0, true);
        RaidData.get(raid).setVisitedSinceReset(true);
        RaidData.get(raid).setElapsedTicks(duration(raid) - 1);
        host.tick();
        assertEquals(RaidPhase.SUFFOCATION, RaidData.get(raid).phase());
        assertEquals(ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.get(), RaidData.get(raid).suffocationTicks());
        RaidData.get(raid).setSuffocationTicks(1);
        Hits.withoutLagImmunity(host::tick);
        assertFalse(p.isAlive(), "the lingerer is killed when the gas runs out");
        assertEquals(RaidPhase.RESETTING, RaidData.get(raid).phase(), "the looted raid is reset, not reopened");
    }

    @Test
    void withLeavingAllowedARaiderOutsideTheSquareIsGassedEachSecond() {
        ServerPlayer out = host.login("gasOutside", false);
        ServerPlayer in = host.login("gasInside", false);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        RaidData.get(raid).setOrigin(0, 0);
        int half = RaidManager.mapForLevelPublic(raid).mapSize() / 2;
        out.teleportTo(raid, half + 10.5, 64, 0.5, Set.of(), 0, 0, true);
        in.teleportTo(raid, half - 10.5, 64, 0.5, Set.of(), 0, 0, true);
        boolean allow = ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get();
        ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.set(true);
        int fromOut = out.getReceivedMessages().size();
        int fromIn = in.getReceivedMessages().size();
        try {
            Hits.withoutLagImmunity(() -> {
                for (int i = 0; i < 20; i++) host.tick();
            });
        } finally {
            ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.set(allow);
        }
        String gas = "You left the raid area. Get back inside before the gas kills you!";
        assertTrue(RaidLevels.said(out, fromOut).contains(gas), RaidLevels.said(out, fromOut));
        assertFalse(RaidLevels.said(in, fromIn).contains(gas));
        assertTrue(out.getHealth() < out.getMaxHealth(), "gas damage");
    }

    @Test
    void anOverworldWindowOpensWithItsAirDropsSpreadOverTheWindow() {
        ServerLevel raid = fresh(host, "overworld", zone(0, 5));
        int d = duration(raid);
        RaidData.get(raid).setElapsedTicks(d - 1);
        host.tick();
        int n = ExfilCraftConfig.AIR_DROP_COUNT.get();
        int last = d - ExfilCraftConfig.AIR_DROP_TAIL_BUFFER_MINUTES.get() * 20 * 60;
        List<Integer> releases = new ArrayList<>();
        for (int i = 1; i <= n; i++) releases.add(Math.min(last, Math.round(d * (float) i / (n + 1))));
        assertEquals(releases, RaidData.get(raid).airDrops().stream().map(AirDrop::releaseTick).toList());
        assertTrue(RaidData.get(raid).airDrops().stream().allMatch(a -> a.status() == 0), "scheduled, not yet flying");
        RaidLevels.restore(host, "overworld");
        ServerLevel nether = fresh(host, "nether", zone(0, 5));
        RaidData.get(nether).setElapsedTicks(duration(nether) - 1);
        host.tick();
        assertTrue(RaidData.get(nether).airDrops().isEmpty(), "no air drops outside the overworld");
    }

    @Test
    void theOverworldClockRunsFasterAtNightWhileOverworldRaidsAreUp() {
        ServerLevel ow = fresh(host, "overworld", zone(0, 1_000_000));
        ServerLevel phoenix = fresh(host, "phoenix", zone(0, 1_000_000));
        ow.setDayTime(24000L * 3 + 13000);
        phoenix.setDayTime(24000L * 3 + 13000);
        host.tick(); // the raids see the night and speed the clock up
        long night = ow.getDayTime();
        for (int i = 0; i < 100; i++) host.tick();
        assertEquals(100 * ExfilCraftConfig.NIGHT_SPEED_MULTIPLIER.get(), ow.getDayTime() - night, 1e-9, "the night runs faster");
        ow.setDayTime(1000);
        phoenix.setDayTime(1000);
        host.tick();
        long day = ow.getDayTime();
        for (int i = 0; i < 100; i++) host.tick();
        assertEquals(100, ow.getDayTime() - day, "the day runs a tick a tick");
        RaidLevels.restore(host, "phoenix");
    }

    @Test
    void steppingIntoAnActivePortalStartsExtractionAndHoldsThePortalOpen() {
        ServerPlayer p = host.login("portalEntry", false);
        ServerLevel raid = fresh(host, "nether", zone(200, 1_000_000).withActivation(ActivationState.ARMING, 1));
        host.tick();
        assertEquals(ActivationState.ACTIVE, RaidData.get(raid).zones().get(0).activation());
        assertTrue(raid.getBlockState(new BlockPos(201, 65, 0)).getBlock() instanceof ExtractionPortalBlock, "plane lit");
        p.teleportTo(raid, 201.5, 65, 0.5, Set.of(), 0, 0, true);
        RaidData.get(raid).setZone(0, RaidData.get(raid).zones().get(0).withActivation(ActivationState.ACTIVE, 1));
        host.tick();
        assertTrue(ExtractionManager.isExtracting(p.getUUID()));
        host.tick();
        assertEquals(ActivationState.ACTIVE, RaidData.get(raid).zones().get(0).activation(), "held open while occupied");
    }

    @Test
    void aTunnelActivatorSpendsOneTunnelKeyAndArmsOnlyWithIt() {
        ServerPlayer p = host.login("tunnelKey", false);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        RaidData.get(raid).setTunnels(List.of(new Tunnel(300, 64, 0, 0, 0)));
        BlockPos activator = TunnelFrame.activatorPos(new BlockPos(300, 64, 0));
        int from = p.getReceivedMessages().size();
        RaidManager.requestActivation(raid, activator, p);
        assertTrue(RaidLevels.said(p, from).contains("You need a Tunnel Key to activate this tunnel."));
        assertEquals(ActivationState.OFF, RaidData.get(raid).tunnels().get(0).activation());
        assertTrue(p.getInventory().add(new ItemStack(ModItems.TUNNEL_KEY.get(), 2)));
        RaidManager.requestActivation(raid, activator, p);
        RaidManager.requestActivation(raid, activator, p);
        assertEquals(ActivationState.ARMING, RaidData.get(raid).tunnels().get(0).activation());
        assertEquals(ExfilCraftConfig.TUNNEL_ACTIVATION_TICKS.get(), RaidData.get(raid).tunnels().get(0).activationTicks());
        assertEquals(1, p.getInventory().countItem(ModItems.TUNNEL_KEY.get()), "a second press costs nothing");
        RaidData.get(raid).setTunnels(List.of());
    }
}
