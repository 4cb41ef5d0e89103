/*
 * Drives the op-only /exfilcraft wanted command and WantedManager's level rules on the shared Host
 * server. Commands go through host.run, where a refused command returns 0, and said gathers every
 * chat message a player has received so the replies can be searched. The kill tests call
 * onRaidPlayerKill directly. Killing an unmarked raider raises the killer once per victim, killing
 * a marked one clears his level and returns it as the head owed, and a kill between friends
 * changes neither level. Tests clear the levels they leave set.
 */
package com.renrito.exfilcraft.wanted;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.friend.FriendManager;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /exfilcraft wanted (op only) and the Wanted level rules: PvP raise, head settlement, decay, reward. */
class WantedTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    /**
     * This joins every message the player has received, one per line. It holds the whole history,
     * not just the replies to the last command.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    @Test
    void setClearAndShorthandAreOpOnly() {
        ServerPlayer p = host.login("wantedCmdP", false), op = host.login("wantedCmdOp", true);
        // A non-op's set returns 0 and leaves the level at 0.
        assertEquals(0, host.run(p, "exfilcraft wanted set wantedCmdP 3"));
        assertEquals(0, WantedManager.levelOf(p));
        assertEquals(1, host.run(op, "exfilcraft wanted set wantedCmdP 3"));
        assertEquals(3, WantedManager.levelOf(p));
        assertTrue(said(op).contains("wantedCmdP is now Wanted level 3."), said(op));
        // The shorthand without "set" sets the level the same way.
        assertEquals(1, host.run(op, "exfilcraft wanted wantedCmdP 2"));
        assertEquals(2, WantedManager.levelOf(p));
        assertEquals(1, host.run(op, "exfilcraft wanted clear wantedCmdP"));
        assertEquals(0, WantedManager.levelOf(p));
        assertEquals(0, host.run(p, "exfilcraft wanted clear wantedCmdOp"));
    }

    @Test
    void setClampsToMaxLevelAndRejectsOutOfRange() {
        ServerPlayer p = host.login("wantedClamp", false), op = host.login("wantedClampOp", true);
        // 11 is refused and nothing is stored. 10 is accepted, and the stored level equals
        // maxLevel().
        assertEquals(0, host.run(op, "exfilcraft wanted set wantedClamp 11"));
        assertEquals(0, WantedManager.levelOf(p));
        assertEquals(1, host.run(op, "exfilcraft wanted set wantedClamp 10"));
        assertEquals(WantedManager.maxLevel(), WantedManager.levelOf(p));
        assertTrue(said(op).contains("wantedClamp is now Wanted level " + WantedManager.maxLevel() + "."));
        // Setting level 0 reports the player as no longer Wanted.
        host.run(op, "exfilcraft wanted set wantedClamp 0");
        assertTrue(said(op).contains("wantedClamp is no longer Wanted."));
    }

    @Test
    void listShowsMarkedPlayersHighestFirst() {
        ServerPlayer lo = host.login("wantedListLo", false), hi = host.login("wantedListHi", false),
                op = host.login("wantedListOp", true);
        WantedManager.setLevel(server, lo.getUUID(), "wantedListLo", 1);
        WantedManager.setLevel(server, hi.getUUID(), "wantedListHi", 5);
        // The list result is at least 2 here, for the two players just marked.
        assertTrue(host.run(op, "exfilcraft wanted list") >= 2);
        String out = said(op);
        // The level-5 line must come before the level-1 line.
        int h = out.indexOf("wantedListHi - level 5 (online)"), l = out.indexOf("wantedListLo - level 1 (online)");
        assertTrue(h >= 0 && l > h, out);
        WantedManager.clear(server, lo.getUUID());
        WantedManager.clear(server, hi.getUUID());
    }

    @Test
    void killingAnUnmarkedRaiderRaisesTheKillerOncePerVictim() {
        ServerPlayer k = host.login("wantedKiller", false), v1 = host.login("wantedV1", false),
                v2 = host.login("wantedV2", false), op = host.login("wantedKillOp", true);
        // Killing an unmarked victim returns 0, meaning no head is owed, and raises the killer
        // from 0 to 1.
        assertEquals(0, WantedManager.onRaidPlayerKill(v1, k));
        assertEquals(1, WantedManager.levelOf(k));
        // A second kill of the same victim is recorded in the killer's counted victims and does
        // not raise him again.
        assertEquals(0, WantedManager.onRaidPlayerKill(v1, k));
        assertEquals(1, WantedManager.levelOf(k), "the same victim counts once");
        assertTrue(said(k).contains("You have already taken wantedV1"), said(k));
        WantedManager.onRaidPlayerKill(v2, k);
        assertEquals(2, WantedManager.levelOf(k));
        // The history command with 200 returns at least 3 for these kills, and the output names
        // the killer and the victim.
        assertTrue(host.run(op, "exfilcraft wanted history 200") >= 3);
        assertTrue(said(op).contains("wantedKiller killed wantedV2 on "), said(op));
        WantedManager.clear(server, k.getUUID());
    }

    @Test
    void killingAMarkedRaiderSettlesHimAndOwesHisHead() {
        ServerPlayer k = host.login("wantedHunter", false), v = host.login("wantedOutlaw", false);
        WantedManager.setLevel(server, v.getUUID(), "wantedOutlaw", 4);
        // The kill returns 4, the victim's level, as the head owed. The victim's level is settled
        // to 0.
        assertEquals(4, WantedManager.onRaidPlayerKill(v, k));
        assertEquals(0, WantedManager.levelOf(v));
        assertEquals(0, WantedManager.levelOf(k), "hunting a marked raider does not mark the hunter");
        assertTrue(said(v).contains("wantedHunter took your head."));
        // reward(4) is 200, and a negative level pays 0.
        assertEquals(200, WantedManager.reward(4));
        assertEquals(0, WantedManager.reward(-1));
    }

    @Test
    void friendKillsNeitherRaiseNorSettle() {
        ServerPlayer k = host.login("wantedFriendK", false), v = host.login("wantedFriendV", false);
        // With the two players made friends, the kill returns 0 and both levels stay as they were.
        FriendManager.addFriendship(k.getUUID(), v.getUUID());
        WantedManager.setLevel(server, v.getUUID(), "wantedFriendV", 2);
        assertEquals(0, WantedManager.onRaidPlayerKill(v, k));
        assertEquals(2, WantedManager.levelOf(v));
        assertEquals(0, WantedManager.levelOf(k));
        WantedManager.clear(server, v.getUUID());
    }

    @Test
    void levelAtMaxStaysAtMax() {
        ServerPlayer k = host.login("wantedMaxK", false), v = host.login("wantedMaxV", false);
        WantedManager.setLevel(server, k.getUUID(), "wantedMaxK", WantedManager.maxLevel());
        // A kill at the maximum level leaves the killer at maxLevel().
        WantedManager.onRaidPlayerKill(v, k);
        assertEquals(WantedManager.maxLevel(), WantedManager.levelOf(k));
        WantedManager.clear(server, k.getUUID());
    }

    @Test
    void levelDecaysByOneWhenThePeriodRunsOut() {
        ServerPlayer p = host.login("wantedDecay", false);
        WantedManager.setLevel(server, p.getUUID(), "wantedDecay", 2);
        WantedData data = WantedData.get(server);
        WantedData.Marked row = data.marked(p.getUUID());
        // The row is rebuilt with its decay field 20 ticks short of decayPeriodTicks(). After 21
        // ticks the period has run out, and the level drops by one, from 2 to 1.
        data.put(new WantedData.Marked(row.player(), row.name(), 2, WantedManager.decayPeriodTicks() - 20,
                row.lastSeenMs(), row.countedVictims()));
        for (int i = 0; i < 21; i++) host.tick();
        assertEquals(1, WantedManager.levelOf(p));
        assertTrue(said(p).contains("Your Wanted level has dropped to 1."), said(p));
        WantedManager.clear(server, p.getUUID());
    }
}
