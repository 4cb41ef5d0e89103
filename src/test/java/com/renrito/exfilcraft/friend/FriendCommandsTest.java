/*
 * Runs the friend subcommands as chat commands through the shared Host. It checks their return
 * codes (1 on success, 0 on refusal), the text each player receives and FriendManager's state.
 * Each test logs in its own uniquely named players so requests and friendships from other tests do
 * not interfere. It also covers request expiry by moving overworld game time forward, requests
 * dropped on logout, the enable switch in config, per-side build access and the shop's
 * sendFriendRequest, which sends the sender no chat text.
 */
package com.renrito.exfilcraft.friend;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /exfilcraft friend add|accept|decline|remove|list and the request expiry behind them. */
class FriendCommandsTest {
    private final Host host = Host.shared();

    /**
     * Joins every message the player has received, one per line, so tests can search for a phrase
     * and print the whole log when an assertion fails.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    @Test
    void addThenAcceptMakesBothFriends() {
        ServerPlayer a = host.login("FrAddA", false), b = host.login("FrAddB", false);
        assertEquals(1, host.run(a, "exfilcraft friend add FrAddB"));
        assertTrue(said(b).contains("FrAddA wants to be your friend."), said(b));
        assertEquals(1, host.run(b, "exfilcraft friend accept FrAddA"));
        assertTrue(FriendManager.areFriends(a.getUUID(), b.getUUID()));
        assertTrue(FriendManager.areFriends(b.getUUID(), a.getUUID()));
        assertTrue(said(a).contains("FrAddB accepted your friend request."), said(a));
        // Accepting grants friends_in_low_places to both the requester and the target.
        assertTrue(Earned.has(a, Achievements.FRIENDS_IN_LOW_PLACES) && Earned.has(b, Achievements.FRIENDS_IN_LOW_PLACES), "both earn friends_in_low_places");
        // the request is used up: a second accept finds nothing
        assertEquals(0, host.run(b, "exfilcraft friend accept FrAddA"));
    }

    @Test
    void onlyTheTargetCanAcceptAndDeclineLeavesNoFriendship() {
        ServerPlayer a = host.login("FrDecA", false), b = host.login("FrDecB", false);
        host.run(a, "exfilcraft friend add FrDecB");
        // The open request runs from a to b. When a accepts "FrDecB", it looks for a request from
        // b, finds none and returns 0.
        assertEquals(0, host.run(a, "exfilcraft friend accept FrDecB"), "the requester cannot accept its own request");
        assertEquals(1, host.run(b, "exfilcraft friend decline FrDecA"));
        assertFalse(FriendManager.areFriends(a.getUUID(), b.getUUID()));
        assertTrue(said(a).contains("FrDecB declined your friend request."), said(a));
        assertFalse(Earned.has(a, Achievements.FRIENDS_IN_LOW_PLACES) || Earned.has(b, Achievements.FRIENDS_IN_LOW_PLACES), "a declined request earns nothing");
        // A decline uses up the request, so a later accept fails too.
        assertEquals(0, host.run(b, "exfilcraft friend accept FrDecA"));
    }

    @Test
    void addRefusesSelfFriendsAndBlockers() {
        ServerPlayer a = host.login("FrRefA", false), b = host.login("FrRefB", false), c = host.login("FrRefC", false);
        assertEquals(0, host.run(a, "exfilcraft friend add FrRefA"));
        assertTrue(said(a).contains("You can't friend yourself."));
        // The friendship is created directly, without a request.
        FriendManager.addFriendship(a.getUUID(), b.getUUID());
        assertEquals(0, host.run(a, "exfilcraft friend add FrRefB"));
        assertTrue(said(a).contains("You're already friends with FrRefB."));
        // Once c blocks a, a's request to c fails with a generic message and no request is stored.
        assertEquals(1, host.run(c, "exfilcraft blocklist add FrRefA"));
        assertEquals(0, host.run(a, "exfilcraft friend add FrRefC"));
        assertTrue(said(a).contains("Couldn't send the request."), said(a));
        assertFalse(FriendManager.hasRequest(c.getUUID(), a.getUUID()));
    }

    @Test
    void removeWorksOnlineAndOfflineByCachedName() {
        ServerPlayer a = host.login("FrRemA", false), b = host.login("FrRemB", false), c = host.login("FrRemC", false);
        host.run(a, "exfilcraft friend add FrRemB");
        host.run(b, "exfilcraft friend accept FrRemA");
        host.run(a, "exfilcraft friend add FrRemC");
        host.run(c, "exfilcraft friend accept FrRemA");
        assertEquals(1, host.run(a, "exfilcraft friend remove FrRemB"));
        assertFalse(FriendManager.areFriends(b.getUUID(), a.getUUID()));
        assertTrue(said(b).contains("FrRemA removed you from their friends."));
        // c is offline, so the removal must resolve the name from a cache. The lowercase name also
        // shows that name matching ignores case.
        host.logout(c);
        assertEquals(1, host.run(a, "exfilcraft friend remove frremc"), said(a));
        assertFalse(FriendManager.areFriends(a.getUUID(), c.getUUID()));
        assertEquals(0, host.run(a, "exfilcraft friend remove FrRemC"));
        assertTrue(said(a).contains("You're not friends with FrRemC."));
    }

    @Test
    void listShowsEmptyHintThenSortedNamesWithOfflineTag() {
        ServerPlayer a = host.login("FrLstA", false), z = host.login("FrLstZ", false), b = host.login("FrLstB", false);
        assertEquals(1, host.run(a, "exfilcraft friend list"));
        assertTrue(said(a).contains("You have no friends yet."));
        // Z is befriended before B, yet the list comes out in name order.
        for (ServerPlayer f : new ServerPlayer[] {z, b}) {
            host.run(a, "exfilcraft friend add " + f.getGameProfile().name());
            host.run(f, "exfilcraft friend accept FrLstA");
        }
        host.logout(z);
        assertEquals(1, host.run(a, "exfilcraft friend list"));
        // Expected layout: a header with the count, then each name on its own line indented by two
        // spaces, with offline friends tagged.
        assertTrue(said(a).contains("Friends (2):\n  FrLstB\n  FrLstZ (offline)"), said(a));
    }

    @Test
    void requestExpiresAfterTimeoutAndTellsRequester() {
        ServerPlayer a = host.login("FrExpA", false), b = host.login("FrExpB", false);
        host.run(a, "exfilcraft friend add FrExpB");
        ServerLevel ow = host.server().overworld();
        // The timeout is in seconds, times 20 ticks per second, so 60 seconds would be 1200 ticks.
        long timeout = ExfilCraftConfig.FRIEND_REQUEST_TIMEOUT_SECONDS.get() * 20L;
        // Five ticks short of the timeout, the request must still be open; moving five more ticks
        // forward takes it past the timeout.
        ow.setGameTime(ow.getGameTime() + timeout - 5);
        host.tick();
        assertTrue(FriendManager.hasRequest(b.getUUID(), a.getUUID()), "still open before the timeout");
        ow.setGameTime(ow.getGameTime() + 5);
        host.tick();
        assertFalse(FriendManager.hasRequest(b.getUUID(), a.getUUID()));
        assertTrue(said(a).contains("Your friend request expired."), said(a));
        assertEquals(0, host.run(b, "exfilcraft friend accept FrExpA"));
    }

    @Test
    void requestsInvolvingAPlayerAreDroppedWhenHeLogsOut() {
        ServerPlayer a = host.login("FrOutA", false), b = host.login("FrOutB", false);
        host.run(a, "exfilcraft friend add FrOutB");
        assertTrue(FriendManager.hasRequest(b.getUUID(), a.getUUID()));
        // The requester logging out removes the request waiting at b.
        host.logout(a);
        assertFalse(FriendManager.hasRequest(b.getUUID(), a.getUUID()));
    }

    @Test
    void everySubcommandIsRefusedWhenFriendsAreOff() {
        ServerPlayer a = host.login("FrOffA", false);
        host.login("FrOffB", false);
        // The switch is global config, so the finally block turns it back on for the tests after
        // this one.
        ExfilCraftConfig.FRIEND_ENABLED.set(false);
        try {
            assertEquals(0, host.run(a, "exfilcraft friend add FrOffB"));
            assertEquals(0, host.run(a, "exfilcraft friend list"));
            assertTrue(said(a).contains("Friends are disabled on this server."));
        } finally {
            ExfilCraftConfig.FRIEND_ENABLED.set(true);
        }
    }

    @Test
    void buildAccessCyclesVisitOnlineAnytimeAndNeedsFriendship() {
        ServerPlayer o = host.login("FrBldO", false), f = host.login("FrBldF", false);
        java.util.UUID owner = o.getUUID(), friend = f.getUUID();
        FriendManager.addFriendship(owner, friend);
        // After befriending, the owner's access starts at visit only. Each cycle then moves it on:
        // first to building only when the last argument is true, then to building either way, and
        // then back to visit only.
        assertFalse(FriendManager.canBuild(owner, friend, true), "default is visit only");
        FriendManager.cycleBuildAccess(owner, friend);
        assertTrue(FriendManager.canBuild(owner, friend, true));
        assertFalse(FriendManager.canBuild(owner, friend, false));
        FriendManager.cycleBuildAccess(owner, friend);
        assertTrue(FriendManager.canBuild(owner, friend, false));
        assertFalse(FriendManager.canBuild(friend, owner, true), "access is per side");
        FriendManager.cycleBuildAccess(owner, friend);
        assertFalse(FriendManager.canBuild(owner, friend, true));
        // One more cycle leaves access at a non-default setting before the unfriend, so the final
        // check shows that befriending again resets it.
        FriendManager.cycleBuildAccess(owner, friend);
        FriendManager.removeFriendship(owner, friend);
        assertFalse(FriendManager.canBuild(owner, friend, true));
        FriendManager.addFriendship(owner, friend);
        assertFalse(FriendManager.canBuild(owner, friend, true), "a re-friend starts from the default again");
    }

    @Test
    void shopFriendRequestPromptsTheTargetAndRefusesSilently() {
        ServerPlayer a = host.login("FrShopA", false), b = host.login("FrShopB", false), c = host.login("FrShopC", false);
        // A request to oneself is refused with false.
        assertFalse(FriendCommands.sendFriendRequest(a, a));
        assertTrue(FriendCommands.sendFriendRequest(a, b));
        assertTrue(FriendManager.hasRequest(b.getUUID(), a.getUUID()));
        assertTrue(said(b).contains("FrShopA wants to be your friend."));
        assertFalse(said(a).contains("Friend request sent"), "the shop shows its own feedback");
        host.run(c, "exfilcraft blocklist add FrShopA");
        assertFalse(FriendCommands.sendFriendRequest(a, c));
        FriendManager.addFriendship(a.getUUID(), b.getUUID());
        assertFalse(FriendCommands.sendFriendRequest(a, b));
        // After all these calls, including three refusals, a has received no chat message at all.
        assertTrue(said(a).isEmpty(), said(a));
    }
}
