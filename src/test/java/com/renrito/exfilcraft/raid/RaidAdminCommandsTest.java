/*
 * Runs /exfilcraft op commands through host.run as logged-in players and checks both the returned
 * result and the chat, read back with said from a message index taken just before each command.
 * Most tests reset the nether raid with fresh and then set its phase or elapsed ticks through
 * RaidData, or move the player into it, because endraid and raidduration act on the caller's own
 * raid when no map is named. The return value is 0 for a refusal, 1 for success, and the number of
 * live pillagers for the illager census. Tests that leave a raid in an odd phase call fresh again
 * at their end, and the shared cleanup leaves raids and restores the nether.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.said;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The op commands that drive a raid's clock: /exfilcraft endraid and /exfilcraft raidduration. */
class RaidAdminCommandsTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether");
    }

    @Test
    void nonOpIsRefusedAndTheClockStays() {
        // Passing false logs the player in as a non-op, as the test name says.
        ServerPlayer p = host.login("raidCmdNonOp", false);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        // The 500 elapsed ticks act as a marker: if either refused command touched the clock, the
        // count would no longer read 500.
        RaidData.get(raid).setElapsedTicks(500);
        assertEquals(0, host.run(p, "exfilcraft raidduration set 1:00 nether"));
        assertEquals(0, host.run(p, "exfilcraft endraid nether"));
        assertEquals(500, RaidData.get(raid).elapsedTicks());
    }

    @Test
    void endRaidByNameReopensAnEmptyRaidAndReportsNoneExtracted() {
        ServerPlayer op = host.login("endRaidByName", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        RaidData.get(raid).setElapsedTicks(500);
        // The message count is read first so that said returns only what this command sent.
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft endraid nether"));
        assertTrue(said(op, from).contains("Force-ended the raid: 0 players extracted."), said(op, from));
        // A force-end puts the raid back to OPEN with its clock at 0.
        assertEquals(RaidPhase.OPEN, RaidData.get(raid).phase());
        assertEquals(0, RaidData.get(raid).elapsedTicks());
    }

    @Test
    void endRaidFromInsideSendsThePlayerHome() {
        ServerPlayer op = host.login("endRaidInside", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        // The op stands inside the raid, so endraid with no map name resolves to this raid and
        // extracts that one player.
        op.teleportTo(raid, 10.5, 64, 10.5, Set.of(), 0, 0, true);
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft endraid"));
        assertTrue(said(op, from).contains("Force-ended the raid: 1 player extracted."), said(op, from));
        assertNotSame(raid, op.level());
    }

    @Test
    void endRaidRefusesWhileResettingOrBuilding() {
        ServerPlayer op = host.login("endRaidRefuses", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        RaidData.get(raid).setPhase(RaidPhase.RESETTING);
        int from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft endraid nether"));
        assertTrue(said(op, from).contains("That raid is already resetting."), said(op, from));
        // WARMUP gets its own refusal, and the phase must stay WARMUP afterwards.
        RaidData.get(raid).setPhase(RaidPhase.WARMUP);
        assertEquals(0, host.run(op, "exfilcraft endraid nether"));
        assertTrue(said(op, from).contains("That raid is still building its world."), said(op, from));
        assertEquals(RaidPhase.WARMUP, RaidData.get(raid).phase());
        // Resetting again keeps the nether from staying in WARMUP for later tests.
        fresh(host, "nether", zone(0, 1_000_000));
    }

    @Test
    void raidDurationSetsAddsAndSubtractsTheRemainingTime() {
        ServerPlayer op = host.login("raidDurationMoves", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        assertEquals(1, host.run(op, "exfilcraft raidduration set 1:00 nether"));
        // 1:00 is 60 seconds, or 1200 ticks at 20 ticks a second; as the next assertion shows, the
        // command sets elapsed ticks to the window length minus 1200.
        assertEquals(1200, RaidManager.remainingTicks(raid));
        assertEquals(RaidManager.windowTicks(raid) - 1200, RaidData.get(raid).elapsedTicks());
        assertEquals(1, host.run(op, "exfilcraft raidduration add 0:30 nether"));
        // Adding 0:30, or 600 ticks, takes 1200 to 1800.
        assertEquals(1800, RaidManager.remainingTicks(raid));
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft raidduration subtract 2:00 nether"));
        assertEquals(0, RaidManager.remainingTicks(raid));
        // Taking 2:00 (2400 ticks) from 1800 would fall below zero, so the remaining time is
        // floored at 0 and the reply reports 1:30 -> 0:00.
        assertTrue(said(op, from).contains("Nether raid: 1:30 -> 0:00 remaining (asked for below zero; floored at 0:00)."),
                said(op, from));
    }

    @Test
    void raidDurationRejectsBadInputAndAClosedWindow() {
        ServerPlayer op = host.login("raidDurationBad", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        // Each case pairs a command with text expected in the reply: an unknown map name, a time
        // without a colon, a trailing extra word that draws the usage line, and endraid with an
        // unknown map.
        String[][] cases = {
            {"exfilcraft raidduration set 1:00 nosuchmap", "Unknown raid map 'nosuchmap'."},
            {"exfilcraft raidduration set 90 nether", "'90' is not a m:ss time."},
            {"exfilcraft raidduration set 1:00 nether extra", "Usage: /exfilcraft raidduration"},
            {"exfilcraft endraid nosuchmap", "Unknown raid map 'nosuchmap'."},
        };
        for (String[] c : cases) {
            int from = op.getReceivedMessages().size();
            assertEquals(0, host.run(op, c[0]), c[0]);
            assertTrue(said(op, from).contains(c[1]), c[0] + " -> " + said(op, from));
        }
        // SUFFOCATION is outside the open window, so setting the clock is refused.
        RaidData.get(raid).setPhase(RaidPhase.SUFFOCATION);
        int from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft raidduration set 1:00 nether"));
        assertTrue(said(op, from).contains("Nether isn't in its open window right now"), said(op, from));
        fresh(host, "nether", zone(0, 1_000_000));
    }

    @Test
    void raidDurationReportsTheClockOfTheCallersRaid() {
        ServerPlayer op = host.login("raidDurationReport", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        // Elapsed is set so that 1300 ticks remain, which is 65 seconds and is reported as 1:05.
        RaidData.get(raid).setElapsedTicks(RaidManager.windowTicks(raid) - 1300);
        op.teleportTo(raid, 10.5, 64, 10.5, Set.of(), 0, 0, true);
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft raidduration"));
        int secs = RaidManager.windowTicks(raid) / 20;
        // The window length is shown as m:ss with two-digit seconds; for example, 36000 ticks is
        // 1800 seconds, shown as 30:00.
        assertTrue(said(op, from).contains("Nether raid: 1:05 of " + secs / 60 + ":" + String.format("%02d", secs % 60)
                + " remaining."), said(op, from));
    }

    @Test
    void shiftToForcesTheNextWindowOriginClampedAndSnappedToChunks() {
        ServerPlayer op = host.login("shiftToForces", true);
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        RaidMap nether = RaidManager.mapForLevelPublic(raid);
        // Integer division then multiplication rounds the shift range down to a multiple of 16;
        // for example, 1000 becomes 992.
        int r = RaidManager.shiftRange(nether) / 16 * 16;
        int from = op.getReceivedMessages().size();
        // The expected origin shows both values taken as offsets from the map origin: 1000037 is
        // clamped to r, and -37 becomes -32, which is -37 / 16 * 16 under Java's truncating
        // division.
        assertEquals(1, host.run(op, "exfilcraft shiftto at 1000037 -37 nether"));
        assertTrue(said(op, from).contains("Next Nether window opens at (" + (nether.originX() + r) + ", "
                + (nether.originZ() - 32) + ")"), said(op, from));
        assertTrue(said(op, from).contains("Window force-ended: 0 players extracted."), said(op, from));
        int[] next = RaidManager.pickWindowOrigin(host.server(), raid.getChunkSource().getGenerator(), nether,
                RaidData.get(raid));
        // pickWindowOrigin returns the forced origin, showing that the next window uses it.
        assertArrayEquals(new int[] {nether.originX() + r, nether.originZ() - 32}, next, "consumed by the next window");

        from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft shiftto at 0 0 deepdark"));
        assertTrue(said(op, from).contains("The Deep Dark takes a cell"), said(op, from));
        // from is not refreshed, so said holds both replies; contains still finds each of them.
        assertEquals(0, host.run(op, "exfilcraft shiftto at 0 0 nosuchmap"));
        assertTrue(said(op, from).contains("Unknown raid map 'nosuchmap'."), said(op, from));
    }

    @Test
    void shiftToABiomeTheMapHasForcesTheNextWindowOntoIt() {
        ServerPlayer op = host.login("shiftToBiome", true);
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000));
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft shiftto biome minecraft:plains overworld"));
        assertTrue(said(op, from).contains(", on minecraft:plains"), said(op, from));
        assertTrue(said(op, from).contains("Window force-ended: 0 players extracted."), said(op, from));
        int[] next = RaidManager.pickWindowOrigin(host.server(), raid.getChunkSource().getGenerator(),
                RaidManager.mapForLevelPublic(raid), RaidData.get(raid));
        assertTrue(said(op, from).contains("opens at (" + next[0] + ", " + next[1] + ")"), "consumed by the next window");
        // The biome is read at y 64 of the picked origin column.
        assertTrue(raid.getBiome(new BlockPos(next[0], 64, next[1])).is(Biomes.PLAINS), "plains at the new origin");
    }

    @Test
    void illagerCensusCountsTheRaidsIllagersByRole() {
        ServerPlayer op = host.login("illagerCensus", true);
        int from = op.getReceivedMessages().size();
        // Outside any raid the census is refused with 0.
        assertEquals(0, host.run(op, "exfilcraft illagers"));
        assertTrue(said(op, from).contains("You are not in a raid map."), said(op, from));
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        op.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        Pillager patrol = new Pillager(EntityTypes.PILLAGER, raid);
        // Only the tagged pillager should count as a roaming patrol; the untagged stray counts
        // only toward the total.
        patrol.addTag("exfilcraft_patrol");
        Pillager stray = new Pillager(EntityTypes.PILLAGER, raid);
        assertTrue(raid.addFreshEntity(patrol) && raid.addFreshEntity(stray));
        from = op.getReceivedMessages().size();
        // The expected total counts every live pillager in the level, including any already there,
        // and must equal the command's return value.
        int before = (int) raid.getEntities(EntityTypeTest.forClass(Pillager.class), Pillager::isAlive).size();
        assertEquals(before, host.run(op, "exfilcraft illagers"));
        assertTrue(said(op, from).contains("Nether raid: " + before + " illager(s) alive"), said(op, from));
        assertTrue(said(op, from).contains("Roaming patrols: 1"), said(op, from));
        patrol.discard();
        stray.discard();
    }

    @Test
    void pregenStartsOncePerRunReportsItAndStops() {
        ServerPlayer op = host.login("pregenRuns", true);
        int from = op.getReceivedMessages().size();
        try {
            // The first start returns 1; a second start while one is running returns 0 and the
            // busy reply.
            assertEquals(1, host.run(op, "exfilcraft pregen nether"));
            assertTrue(BoxPregen.isRunning());
            assertEquals(0, host.run(op, "exfilcraft pregen overworld"));
            host.run(op, "exfilcraft pregen status");
        } finally {
            // Stopping in finally keeps a failed assertion from leaving pregen running for later
            // tests.
            host.run(op, "exfilcraft pregen stop");
        }
        assertFalse(BoxPregen.isRunning());
        // The whole reply text is compared, so each of the four commands must send exactly the one
        // line shown, in order.
        assertEquals("pregen started for nether (watch the server log)\npregen busy or invalid map\npregen running\n"
                + "pregen stopped\n", said(op, from));
    }

    @Test
    void clearBunkersMarksEveryOverworldBunkerBeatenAndStartsTheCentreEvent() {
        ServerPlayer op = host.login("clearBunkersOp", true);
        ServerLevel nether = fresh(host, "nether", zone(0, 1_000_000));
        op.teleportTo(nether, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        int from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft clearbunkers confirm"));
        assertTrue(said(op, from).contains("You must be inside the Overworld raid to clear its bunkers."), said(op, from));
        // A window without layout is planned and built as a deploy asks for it.
        ServerLevel ow = fresh(host, "overworld");
        // Ticking.until advances the server until the overworld's warmup ends, so the bunkers
        // exist before they are counted.
        assertTrue(RaidManager.armWarmupIfLayoutMissing(host.server(), ow));
        Ticking.until(() -> !RaidManager.isWarming("overworld"));
        RaidData data = RaidData.get(ow);
        List<Bunker> planned = data.bunkers();
        // One bunker is planned for each entry in the tier list.
        assertEquals(RaidManager.bunkerTierList().size(), planned.size());
        // Clearing the defeated list and the grace counter first makes the later counts and the ">
        // 0" check depend only on this command.
        data.setDefeatedBunkers(List.of());
        data.setCenterGraceRaids(0);
        op.teleportTo(ow, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        // The centre event changes server-wide Deep Dark state, so the earned flag is saved here
        // and restored in finally.
        boolean earned = DeepDarkState.get(host.server()).earnedOpen();
        try {
            assertEquals(1, host.run(op, "exfilcraft clearbunkers confirm"));
            assertTrue(said(op, from).contains("Marked " + planned.size() + " bunker(s) cleared; center event triggered."),
                    said(op, from));
            assertEquals(planned.size(), data.defeatedBunkers().size());
            // Indexing planned.get(1) needs at least two planned bunkers; the key is built from
            // that bunker's centre.
            assertTrue(data.isBunkerCleared(RaidData.bunkerKey(planned.get(1).centerX(), planned.get(1).centerZ())));
            assertTrue(data.centerGraceRaids() > 0, "a fresh clear starts the grace raids");
            // With no bunkers left, the same command is refused.
            data.setBunkers(List.of());
            assertEquals(0, host.run(op, "exfilcraft clearbunkers confirm"));
            assertTrue(said(op, from).contains("This raid has no bunkers to clear."), said(op, from));
        } finally {
            DeepDarkState.get(host.server()).setEarnedOpen(earned);
            DeepDarkState.get(host.server()).setPendingOpen(false);
            data.setBunkers(List.of());
            data.setDefeatedBunkers(List.of());
            data.setCenterGraceRaids(0);
            // Both levels are restored, since the centre event may have touched the Deep Dark as
            // well as the overworld.
            RaidLevels.restore(host, "overworld", "deepdark");
        }
    }
}
