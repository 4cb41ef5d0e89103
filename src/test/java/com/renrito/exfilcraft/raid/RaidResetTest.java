/*
 * Checks the end of a visited raid's time window and the warmup of a map that has no layout. The
 * tests set the raid's elapsed ticks one short of the window and mark it visited, so a single host
 * tick ends the window. The old level is then torn down, its saved files wiped off the main
 * thread, and a new level built that reads the saved raid state back. A map without layout enters
 * warmup, during which ending the raid is refused, and then opens. Ticking.until polls the server
 * until the asynchronous work is done.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.said;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A visited raid's window end (teardown, reset I/O, level recreated) and the async warmup of a map without layout. */
class RaidResetTest {
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        // These tests recreate the phoenix level and build a nether raid, so both are restored
        // once the class is done.
        RaidLevels.restore(Host.shared(), "phoenix", "nether");
    }

    private ServerLevel level(String mapId) {
        // Can return null while a reset has the level detached, which is why the waits below check
        // for null first.
        return RaidLevels.level(host, mapId);
    }

    @Test
    void visitedEmptyRaidIsTornDownAtWindowEndAndItsLevelRecreatedWarmingUp() {
        ServerLevel raid = fresh(host, "phoenix", zone(0, 1_000_000));
        RaidData old = RaidData.get(raid);
        old.setVisitedSinceReset(true);
        // One tick short of the window, so the next host tick crosses its end.
        old.setElapsedTicks(RaidManager.windowTicks(raid) - 1);
        host.tick();
        assertEquals(RaidPhase.RESETTING, old.phase());
        // Teardown clears the planned zones straight away, so the recreated level has no layout
        // and must warm up.
        assertTrue(old.zones().isEmpty(), "the planned layout is wiped");
        // the wipe runs off-thread: the level is detached until it is done (which may be within the same tick)
        Ticking.until(() -> level("phoenix") != null && !RaidManager.isResetting("phoenix"));
        assertNotNull(level("phoenix"), "the reset I/O finishing recreates the level");
        // A different instance shows the level was rebuilt rather than reused.
        assertNotSame(raid, level("phoenix"));
        assertFalse(RaidManager.isResetting("phoenix"));
        RaidData back = RaidData.get(level("phoenix"));
        // The reset salt carries over, showing the new level loaded the saved raid state instead
        // of starting blank.
        assertEquals(old.resetSalt(), back.resetSalt(), "the new level reads the saved raid state back");
        assertEquals(RaidPhase.WARMUP, back.phase(), "a map left without layout comes back warming up");
        assertFalse(back.visitedSinceReset());
        // Waits for the warmup to finish, then expects the raid to be open.
        Ticking.until(() -> back.phase() != RaidPhase.WARMUP);
        assertEquals(RaidPhase.OPEN, back.phase());
    }

    @Test
    void theResetWipesWhatTheVisitedRaidSavedSoItsLevelComesBackFresh() {
        ServerLevel raid = fresh(host, "phoenix", zone(0, 1_000_000));
        ServerPlayer builder = host.login("raidResetBuilder", false);
        builder.teleportTo(raid, 40.5, 64, 40.5, Set.of(), 0, 0, true);
        BlockPos built = new BlockPos(41, 64, 42);
        // Stands a gold block on the block below (41, 64, 42), so there is a player-made change
        // the reset must remove.
        assertTrue(Placing.place(builder, built.below(), new ItemStack(Items.GOLD_BLOCK)));
        assertTrue(raid.getBlockState(built).is(Blocks.GOLD_BLOCK));
        builder.teleportTo(host.server().overworld(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        // The builder leaves the raid and logs out before the window closes, so the raid is empty
        // at teardown.
        host.logout(builder);
        RaidData data = RaidData.get(raid);
        data.setVisitedSinceReset(true);
        data.setElapsedTicks(RaidManager.windowTicks(raid) - 1);
        host.tick();
        // The teardown saves the level into its region files, then the reset deletes them.
        Ticking.until(() -> level("phoenix") != null && !RaidManager.isResetting("phoenix"));
        assertNotSame(raid, level("phoenix"));
        // The gold block is gone because the reset deleted the saved region files before the level
        // was rebuilt.
        assertFalse(level("phoenix").getBlockState(built).is(Blocks.GOLD_BLOCK), "the recreated level is fresh");
    }

    @Test
    void mapWithoutLayoutWarmsUpRefusingEndRaidThenOpens() {
        ServerPlayer op = host.login("warmupRefusesEnd", true);
        ServerLevel built = fresh(host, "nether", zone(0, 1_000_000));
        // The nether raid was built with a zone, so it already has a layout and no warmup is
        // armed.
        assertFalse(RaidManager.armWarmupIfLayoutMissing(host.server(), built), "a laid-out map needs no warmup");
        // The phoenix raid is built with no zone, so it has no layout and arming warmup applies.
        ServerLevel raid = fresh(host, "phoenix");
        RaidData.get(raid).setElapsedTicks(77);
        RaidData.get(raid).setVisitedSinceReset(true);
        // Arming warmup also resets the elapsed ticks and the visited flag set just before.
        assertTrue(RaidManager.armWarmupIfLayoutMissing(host.server(), raid));
        RaidData data = RaidData.get(raid);
        assertEquals(RaidPhase.WARMUP, data.phase());
        assertEquals(0, data.elapsedTicks());
        assertFalse(data.visitedSinceReset());
        assertTrue(RaidManager.isWarming("phoenix"));
        // Calling again while warmup is still running keeps returning true, without starting a
        // second warmup.
        assertTrue(RaidManager.armWarmupIfLayoutMissing(host.server(), raid), "still preparing");
        int from = op.getReceivedMessages().size();
        // The command returns 0 while the map is warming up. said collects the messages received
        // since index from, so only this command's reply is checked.
        assertEquals(0, host.run(op, "exfilcraft endraid phoenix"));
        assertTrue(said(op, from).contains("That raid is still building its world."), said(op, from));
        Ticking.until(() -> data.phase() != RaidPhase.WARMUP);
        assertEquals(RaidPhase.OPEN, data.phase());
        assertFalse(RaidManager.isWarming("phoenix"));
    }
}
