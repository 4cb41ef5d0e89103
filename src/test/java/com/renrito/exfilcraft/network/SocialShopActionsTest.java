/*
 * Drives the plot shop's friend and squad actions, each a PlotPurchasePayload with an action code
 * and the target player's UUID string. The tests check the resulting state in FriendManager,
 * SquadManager and home dimension ownership, and the chat lines each side receives. Friendship
 * gates visits, build access, invites and join requests, so most tests set it first through
 * friendOf or addFriendship instead of the request flow. Squad membership is built directly with
 * addToSquad or through the accept command run by the host. Tests that leave a squad standing
 * disband it before they end.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Plot shop friend and squad actions: 44 / 78 friends, 31 / 32 visits and build access, 40 / 41 / 18 / 47 squads. */
class SocialShopActionsTest {

    /**
     * Logs in a player by name and records friendship with p directly, skipping the request and
     * accept steps.
     */
    private static ServerPlayer friendOf(ServerPlayer p, String name) {
        ServerPlayer f = Net.player(name);
        FriendManager.addFriendship(p.getUUID(), f.getUUID());
        return f;
    }

    /**
     * Builds the action's argument as the target's UUID string, the form the friend and squad
     * handlers read.
     */
    private static PlotPurchasePayload act(int action, ServerPlayer target) {
        return new PlotPurchasePayload(action, target.getUUID().toString());
    }

    @Test
    void aFriendRequestGoesToAnOnlinePlayerOnce() {
        ServerPlayer a = Net.player("socialAsk"), b = Net.player("socialAsked");
        // A random UUID names no online player, so the request stops with an offline message.
        Net.send(a, new PlotPurchasePayload(44, UUID.randomUUID().toString()));
        assertTrue(Net.said(a).contains("is offline."));

        // The request is stored from a to b, a gets a confirmation and b is told a's name.
        Net.send(a, act(44, b));
        assertTrue(FriendManager.hasRequest(b.getUUID(), a.getUUID()));
        assertTrue(Net.said(a).contains("Friend request sent to " + Net.name("socialAsked") + "."));
        assertTrue(Net.said(b).contains(Net.name("socialAsk")));
        // Sending again to the same player is refused as already pending.
        Net.send(a, act(44, b));
        assertTrue(Net.said(a).contains("You already have a pending request to " + Net.name("socialAsked") + "."));

        // Once they are friends, a further request gives the already-friends reply instead.
        FriendManager.addFriendship(a.getUUID(), b.getUUID());
        Net.send(a, act(44, b));
        assertTrue(Net.said(a).contains("You're already friends with " + Net.name("socialAsked") + "."));
    }

    @Test
    void removingAFriendTellsBothAndOnlyWorksOnFriends() {
        ServerPlayer a = Net.player("socialUnfriend"), b = friendOf(a, "socialUnfriended");
        // Action 78 ends the friendship and tells both sides; a second try is refused because they
        // are no longer friends.
        Net.send(a, act(78, b));
        assertFalse(FriendManager.areFriends(a.getUUID(), b.getUUID()));
        assertTrue(Net.said(a).contains("Removed " + Net.name("socialUnfriended") + " from your friends."));
        assertTrue(Net.said(b).contains(Net.name("socialUnfriend") + " removed you from their friends."));
        Net.send(a, act(78, b));
        assertTrue(Net.said(a).contains("You're not friends with " + Net.name("socialUnfriended") + "."));
    }

    @Test
    void onlyFriendsMayBeVisitedOrGivenBuildAccess() {
        ServerPlayer a = Net.player("socialVisitor"), b = Net.player("socialHost");
        // Snapshot of b's access setting for a, used to show that the stranger's grant changes
        // nothing.
        FriendManager.Access before = FriendManager.accessFor(b.getUUID(), a.getUUID());
        // As strangers, a's visit (31) and b's build grant (32) both fail: a stays in a's own home
        // dimension and the access is unchanged.
        Net.send(a, act(31, b));
        Net.send(b, act(32, a));
        assertEquals(a.getUUID(), ModDimensions.homeOwner(a.level().dimension()), "strangers stay home");
        assertEquals(before, FriendManager.accessFor(b.getUUID(), a.getUUID()));

        FriendManager.addFriendship(a.getUUID(), b.getUUID());
        // After friendship the same two actions take effect: a moves into b's home dimension and
        // b's access setting for a changes.
        Net.send(a, act(31, b));
        assertEquals(b.getUUID(), ModDimensions.homeOwner(a.level().dimension()));
        Net.send(b, act(32, a));
        assertNotEquals(before, FriendManager.accessFor(b.getUUID(), a.getUUID()));
    }

    @Test
    void anInviteAndAJoinRequestPutTheRightPlayerInTheLead() {
        ServerPlayer a = Net.player("socialInviter"), b = friendOf(a, "socialInvitee"), c = friendOf(a, "socialJoiner");
        // An invite to a non-friend sends no confirmation.
        Net.send(a, act(40, Net.player("socialNotAFriend")));
        assertFalse(Net.said(a).contains("Invite sent"));

        Net.send(a, act(40, b));
        assertTrue(Net.said(b).contains(Net.name("socialInviter") + " invited you to their squad."));
        assertTrue(Net.said(a).contains("Invite sent to " + Net.name("socialInvitee") + "."));
        // The accept command returns 1 on success, after which b's leader is a.
        assertEquals(1, Net.host().run(b, "exfilcraft squad accept " + Net.name("socialInviter")));
        assertEquals(a.getUUID(), SquadManager.leaderOf(b.getUUID()));

        FriendManager.addFriendship(b.getUUID(), c.getUUID());
        // b is already in a's squad, so a join request from b is refused before any friend or
        // leader checks matter.
        Net.send(b, act(41, c));
        assertTrue(Net.said(b).contains("Leave your current squad first."));
        // c, a friend of a, asks to join a's squad; a is told and accepts with the command,
        // putting c under a.
        Net.send(c, act(41, a));
        assertTrue(Net.said(a).contains(Net.name("socialJoiner") + " wants to join your squad."));
        assertEquals(1, Net.host().run(a, "exfilcraft squad accept " + Net.name("socialJoiner")));
        assertEquals(a.getUUID(), SquadManager.leaderOf(c.getUUID()));
        SquadManager.disband(a.getUUID());
    }

    @Test
    void membersLeaveAndTheLeaderRemovesOrDisbands() {
        ServerPlayer lead = Net.player("socialLead"), m1 = Net.player("socialMate1"), m2 = Net.player("socialMate2"),
                m3 = Net.player("socialMate3");
        // Each add succeeds, giving a squad of the leader and three mates.
        for (ServerPlayer m : new ServerPlayer[] {m1, m2, m3}) assertTrue(SquadManager.addToSquad(lead.getUUID(), m.getUUID(), 4));

        // Action 47 from a plain member is ignored, and m2 stays in the squad.
        Net.send(m1, act(47, m2));
        assertTrue(SquadManager.isInSquad(m2.getUUID()), "a member cannot remove anyone");
        // The same removal by the leader drops m2 and tells both sides.
        Net.send(lead, act(47, m2));
        assertFalse(SquadManager.isInSquad(m2.getUUID()));
        assertTrue(Net.said(m2).contains("You were removed from the squad."));
        assertTrue(Net.said(lead).contains("Removed " + Net.name("socialMate2") + " from the squad."));

        // Action 18 aimed at oneself leaves the squad when sent by a member, and the leader is
        // told.
        Net.send(m1, act(18, m1));
        assertFalse(SquadManager.isInSquad(m1.getUUID()));
        assertTrue(Net.said(m1).contains("You left the squad."));
        assertTrue(Net.said(lead).contains(Net.name("socialMate1") + " left the squad."));

        // Action 18 by the leader disbands the whole squad, so the remaining mate m3 is dropped
        // too.
        Net.send(lead, act(18, lead));
        assertFalse(SquadManager.isInSquad(lead.getUUID()));
        assertFalse(SquadManager.isInSquad(m3.getUUID()));
        assertTrue(Net.said(lead).contains("Squad disbanded."));
        assertTrue(Net.said(m3).contains("Your squad was disbanded."));
    }

    @Test
    void squadRequestsAreRefusedByRankAndSize() {
        // f is a friend of the leader and of the first mate, which lets each refusal below come
        // from rank or size rather than friendship.
        ServerPlayer lead = Net.player("socialFullLead"), f = friendOf(lead, "socialOutsider");
        ServerPlayer[] mates = {friendOf(f, "socialFullMate1"), Net.player("socialFullMate2"), Net.player("socialFullMate3")};
        for (ServerPlayer m : mates) assertTrue(SquadManager.addToSquad(lead.getUUID(), m.getUUID(), 4));
        // The leader's friendship with mates[0] is needed so that inviting an existing member
        // reaches the already-in-a-squad refusal.
        FriendManager.addFriendship(lead.getUUID(), mates[0].getUUID());

        // Only the leader may invite.
        Net.send(mates[0], act(40, f));
        assertTrue(Net.said(mates[0]).contains("Only your squad leader can add players."));
        // A leader with three mates is refused as full.
        Net.send(lead, act(40, f));
        assertTrue(Net.said(lead).contains("Your squad is full."));
        Net.send(lead, act(40, mates[0]));
        assertTrue(Net.said(lead).contains(Net.name("socialFullMate1") + " is already in a squad."));
        // f's join request to the full squad is refused, and a request aimed at a member is
        // refused because the member leads no squad.
        Net.send(f, act(41, lead));
        assertTrue(Net.said(f).contains("That squad is full."));
        Net.send(f, act(41, mates[0]));
        assertTrue(Net.said(f).contains(Net.name("socialFullMate1") + " isn't a squad leader."));
        // No refused join request reached the leader's chat.
        assertTrue(Net.said(lead).lines().noneMatch(l -> l.contains("wants to join")));
        SquadManager.disband(lead.getUUID());
    }
}
