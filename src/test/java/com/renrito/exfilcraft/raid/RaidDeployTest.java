package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.said;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.network.RaidCountdownPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A deploy request from home into an open raid: countdown, the countdown firing, and the gates in front of it. */
class RaidDeployTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private ServerPlayer atHome(String name) {
        ServerPlayer p = host.login(name, false);
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
        return p;
    }

    @Test
    void deployRequestCountsDownOnceThenTheCountdownFiresIntoTheRaid() {
        ServerPlayer p = atHome("deployCountdown");
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000));
        int seconds = ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.get();
        ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(1);
        try {
            Net.send(p, new DeployRequestPayload("overworld", true));
            assertTrue(p.getReceivedPayloads().contains(new RaidCountdownPayload(1)), "countdown shown");
            assertTrue(RaidManager.hasPendingDeploy(p.getUUID()));
            int from = p.getReceivedMessages().size();
            Net.send(p, new DeployRequestPayload("overworld", true));
            assertTrue(said(p, from).contains("You're already deploying"), said(p, from));
            for (int i = 0; i < 25 && p.level() != raid; i++) host.tick();
        } finally {
            ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(seconds);
        }
        assertSame(raid, p.level(), "the countdown fired");
        assertFalse(RaidManager.hasPendingDeploy(p.getUUID()));
        assertNotNull(RaidManager.peekDeployFrom(p), "the home to return to is remembered");
    }

    // A deploy request as the client sends it, its one-second countdown ticked out: the player lands in the raid.
    private void deploy(ServerPlayer p, ServerLevel raid) {
        int seconds = ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.get();
        ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(1);
        try {
            Net.send(p, new DeployRequestPayload("overworld", true));
            assertTrue(RaidManager.hasPendingDeploy(p.getUUID()));
            // The request starts the raid's terrain map off-thread, as it does for a real countdown's length.
            long end = System.currentTimeMillis() + 30_000;
            while (RaidTerrainSampler.cached(raid, RaidData.get(raid).resetSalt()) == null && System.currentTimeMillis() < end) {
                Thread.onSpinWait();
            }
            Ticking.until(() -> p.level() == raid);
        } finally {
            ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(seconds);
        }
        assertSame(raid, p.level(), "the countdown fired");
    }

    @Test
    void theArrivalSendsTerrainHudAndBorderMarksTheMapVisitedAndLeavingStartsTheCooldown() {
        ServerPlayer p = atHome("deployArrival");
        ServerLevel raid = fresh(host, "overworld", zone(200, 1_000_000).withActivation(ActivationState.ARMING, 1));
        p.getReceivedPayloads().clear(); // what the login sent aside
        deploy(p, raid);
        assertTrue(RaidData.get(raid).visitedSinceReset(), "the map is marked visited");
        assertFalse(Net.got(p, RaidTerrainPayload.class).isEmpty(), "terrain");
        assertTrue(Net.got(p, RaidHudPayload.class).getFirst().active(), "the HUD arms");
        assertEquals(1, Net.got(p, RaidBorderRulesPayload.class).size(), "the border rules");
        assertEquals(0, RaidManager.reentryCooldownRemaining(p, "overworld"));

        // Out through the lit extraction portal: the cast runs, the player lands home, the cooldown runs.
        host.tick();
        assertEquals(ActivationState.ACTIVE, RaidData.get(raid).zones().get(0).activation());
        p.teleportTo(201.5, 65, 0.5);
        Ticking.until(() -> ModDimensions.isHomeLevel(p.level().dimension()));
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()), "extracted home");
        assertTrue(RaidManager.reentryCooldownRemaining(p, "overworld") > 0);
        int from = p.getReceivedMessages().size();
        Net.send(p, new DeployRequestPayload("overworld", true));
        assertTrue(said(p, from).contains("You recently left this raid. Wait"), said(p, from));
    }

    @Test
    void aRaiderTheGasKillsDiesByTheRaidRulesAndComesBackHome() {
        ServerPlayer p = atHome("gasCasualty");
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000));
        deploy(p, raid);
        p.getInventory().add(new ItemStack(Items.GOLD_INGOT, 5));
        int drain = ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.get();
        ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.set(100);
        try {
            RaidData.get(raid).setElapsedTicks(RaidManager.windowTicks(raid) - 1);
            Hits.withoutLagImmunity(() -> Ticking.until(() -> !p.isAlive()));
        } finally {
            ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.set(drain);
        }
        assertTrue(p.isDeadOrDying(), "the gas killed him");
        assertTrue(said(p, 0).contains("You missed the extraction. The gas has flooded in!"));
        assertEquals(0, p.getInventory().countItem(Items.GOLD_INGOT), "the kit is lost");
        assertTrue(RaidManager.reentryCooldownRemaining(p, "overworld") > 0, "a raid death starts the cooldown");

        ServerPlayer back = Ticking.respawned(p);
        assertTrue(ModDimensions.isHomeLevel(back.level().dimension()), back.level().dimension().toString());
        assertTrue(Net.got(back, RaidSummaryPayload.class).getLast().died(), "the round report tells of the death");
        assertEquals(0, back.getInventory().countItem(Items.GOLD_INGOT));
    }

    @Test
    void aDeployIntoAWindowWithoutLayoutWaitsForItsPlanThenLandsOnTheFloorAmongBuiltBunkersAndCrates() {
        ServerPlayer p = atHome("deployOntoFloor");
        p.setGameMode(GameType.CREATIVE); // the raid's hostiles leave him be: one they kill stops the builds around him
        ServerLevel raid = fresh(host, "overworld"); // open with no layout, as the boot leaves it
        int from = p.getReceivedMessages().size();
        Net.send(p, new DeployRequestPayload("overworld", true));
        assertTrue(said(p, from).contains("That raid is preparing."), said(p, from));
        // The plan runs on a worker thread and the build over ticks.
        Ticking.until(() -> !RaidManager.isWarming("overworld"));
        RaidData data = RaidData.get(raid);
        assertEquals(RaidPhase.OPEN, data.phase());
        assertEquals(ExfilCraftConfig.EXTRACTION_ZONE_COUNT.get(), data.zones().size(), "every zone found dry floor");
        for (RaidZone z : data.zones()) {
            assertTrue(raid.getBlockState(z.pos()).is(ModBlocks.RUNIC_PORTAL_STONE.get()), "a frame stands on the floor at " + z);
        }
        assertEquals(RaidManager.bunkerTierList().size(), data.bunkers().size(), "every bunker planned");
        deploy(p, raid);
        assertEquals(ChunkGenerator.FLOOR_Y, p.getY(), "landed on the floor");
        assertTrue(p.onGround());

        // Bunkers and scatter crates are built as a raider comes near them.
        Bunker bunker = RaidData.get(raid).bunkers().get(0);
        p.teleportTo(raid, bunker.centerX() + 40.5, ChunkGenerator.FLOOR_Y, bunker.centerZ() + 0.5, Set.of(), 0f, 0f, false);
        Ticking.until(() -> !DemandBuilds.isPending(raid, bunker.centerX(), bunker.centerZ()));
        int[] e = ZoneStructures.bunkerExtent(bunker.tier());
        assertTrue(BlockPos.betweenClosedStream(bunker.centerX() - e[0], raid.getMinY(), bunker.centerZ() - e[1],
                        bunker.centerX() + e[0], ChunkGenerator.FLOOR_Y + 16, bunker.centerZ() + e[1])
                .anyMatch(at -> raid.getBlockState(at).is(ModBlocks.VAULT_DOOR.get())), "the bunker's vault door is built");
        // A crate still waiting for a raider (the landing may have come near one, which is built already), with no
        // other waiting crate within two stamp reaches: the approach builds every point near, and a neighbour's
        // crate could land in the rings counted below.
        java.util.List<ScatterPoint> waiting = RaidData.get(raid).scatterContainers().stream()
                .filter(c -> c.isCrate() && DemandBuilds.isPending(raid, c.x(), c.z())).toList();
        ScatterPoint crate = waiting.stream().filter(c -> waiting.stream().noneMatch(o -> o != c
                && Math.abs(o.x() - c.x()) <= 48 && Math.abs(o.z() - c.z()) <= 48)).findFirst().orElseThrow();
        BlockPos at = new BlockPos(crate.x(), crate.y(), crate.z());
        // The stamp takes the point's column, or where something already stands there, the nearest free column in
        // the rings around it (out to 24): what earlier tests built in this level stays.
        java.util.function.LongSupplier crates = () -> BlockPos.betweenClosedStream(at.offset(-24, 0, -24), at.offset(24, 16, 24))
                .filter(b -> raid.getBlockState(b).getBlock() instanceof AirDropCrateBlock).count();
        long before = crates.getAsLong();
        p.teleportTo(raid, crate.x() + 3.5, ChunkGenerator.FLOOR_Y, crate.z() + 0.5, Set.of(), 0f, 0f, false);
        Ticking.until(() -> !DemandBuilds.isPending(raid, crate.x(), crate.z()));
        assertEquals(before + 1, crates.getAsLong(), "a crate stands at or around " + at);
        assertEquals(ChunkGenerator.FLOOR_Y, crate.y(), "on the floor");
    }

    @Test
    void deployIsRefusedNearTheWindowEndAndDuringTheReentryCooldown() {
        ServerPlayer p = atHome("deployRefusedLate");
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000));
        RaidData.get(raid).setElapsedTicks(RaidManager.windowTicks(raid) - RaidManager.deployLockoutTicks() + 1);
        int from = p.getReceivedMessages().size();
        Net.send(p, new DeployRequestPayload("overworld", true));
        assertTrue(said(p, from).contains("That raid window is closing."), said(p, from));

        RaidData.get(raid).setElapsedTicks(0);
        RaidManager.startReentryCooldown(p, "overworld");
        assertTrue(RaidManager.reentryCooldownRemaining(p, "overworld") > 0);
        assertEquals(0, RaidManager.reentryCooldownRemaining(p, "nether"), "the cooldown is per map");
        from = p.getReceivedMessages().size();
        Net.send(p, new DeployRequestPayload("overworld", true));
        assertTrue(said(p, from).contains("You recently left this raid. Wait"), said(p, from));
        assertFalse(RaidManager.hasPendingDeploy(p.getUUID()));
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
    }

    @Test
    void theKeylessDeepDarkDeployWaitsUntilTheDeepDarkIsEarned() {
        ServerPlayer p = atHome("deepDarkKeyless");
        ServerLevel deep = fresh(host, "deepdark", zone(0, 1_000_000));
        DeepDarkState state = DeepDarkState.get(host.server());
        boolean earned = state.earnedOpen();
        try {
            state.setEarnedOpen(false);
            int from = p.getReceivedMessages().size();
            RaidManager.deployToDeepDark(host.server(), p);
            assertTrue(said(p, from).contains("The Deep Dark is sealed right now."), said(p, from));
            assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
            state.setEarnedOpen(true);
            RaidManager.deployToDeepDark(host.server(), p);
            assertSame(deep, p.level());
        } finally {
            state.setEarnedOpen(earned);
            RaidLevels.restore(host, "deepdark");
        }
    }

    @Test
    void aRaiderWhoLogsOutMidCountdownLosesTheDeploy() {
        ServerPlayer p = atHome("deployLoggedOut");
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000));
        RaidManager.beginDeploy(p, raid, new BlockPos(0, 64, 0));
        assertTrue(RaidManager.hasPendingDeploy(p.getUUID()));
        host.logout(p);
        host.tick();
        assertFalse(RaidManager.hasPendingDeploy(p.getUUID()));
    }
}
