/*
 * Runs the squad chat commands as players on the shared server and checks return codes, the text
 * each player received, and the state of `SquadManager`. Helpers log players in as friends of a
 * leader and join a squad through add followed by accept. Each test uses its own player names.
 * Tests that change a config value or leave a squad standing put things back in a finally block or
 * by disbanding, so later tests on the same server are unaffected.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.friend.FriendManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /exfilcraft squad ... and /squadmsg, with the size cap, friendship gate and request expiry. */
class SquadCommandsTest {
    private final Host host = Host.shared();

    /**
     * Joins every message the player has received, one per line. The result is used both for
     * substring checks and as the failure message, so a failed check shows the whole chat.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private ServerPlayer friendOf(ServerPlayer leader, String name) {
        ServerPlayer p = host.login(name, false);
        // Squad requests require friendship, so this helper pairs a new player with the leader
        // first.
        FriendManager.addFriendship(leader.getUUID(), p.getUUID());
        return p;
    }

    private void invite(ServerPlayer leader, ServerPlayer member) {
        // The add is sent by name and must return 1, then the member accepts the leader by name,
        // which must also return 1.
        assertEquals(1, host.run(leader, "exfilcraft squad add " + member.getGameProfile().name()), said(leader));
        assertEquals(1, host.run(member, "exfilcraft squad accept " + leader.getGameProfile().name()), said(member));
    }

    @Test
    void inviteAndAcceptFormsSquadLedByInviter() {
        ServerPlayer a = host.login("SqInvA", false), b = friendOf(a, "SqInvB");
        // Checked before joining so the later check shows that the join earned the achievement.
        assertFalse(Earned.has(b, Achievements.SQUAD_UP));
        invite(a, b);
        assertTrue(Earned.has(b, Achievements.SQUAD_UP), "joining earns squad_up");
        assertTrue(SquadManager.isLeader(a.getUUID()));
        assertEquals(a.getUUID(), SquadManager.leaderOf(b.getUUID()));
        assertTrue(said(a).contains("SqInvB joined the squad."), said(a));
        assertEquals(1, host.run(b, "exfilcraft squad list"));
        // The roster header reads as members over the configured maximum, for example "Squad
        // (2/4):" when the cap is 4.
        assertTrue(said(b).contains("Squad (2/" + ExfilCraftConfig.SQUAD_MAX_SIZE.get() + "):"), said(b));
        assertTrue(said(b).contains("★ SqInvA"), said(b));
    }

    @Test
    void joinRequestMakesTargetTheLeader() {
        ServerPlayer a = host.login("SqJoinA", false), b = friendOf(a, "SqJoinB");
        // A join request reverses the direction of the invite: b asks, and a accepting makes a the
        // leader.
        assertEquals(1, host.run(b, "exfilcraft squad join SqJoinA"));
        assertTrue(said(a).contains("SqJoinB wants to join your squad."), said(a));
        assertEquals(1, host.run(a, "exfilcraft squad accept SqJoinB"));
        assertTrue(SquadManager.isLeader(a.getUUID()));
        assertTrue(SquadManager.isNonLeaderMember(b.getUUID()));
    }

    @Test
    void requestsNeedFriendshipAndAreNotSentToBlockers() {
        ServerPlayer a = host.login("SqGateA", false), b = host.login("SqGateB", false);
        // Without friendship the add returns 0. Naming yourself is refused with its own message.
        assertEquals(0, host.run(a, "exfilcraft squad add SqGateB"));
        assertTrue(said(a).contains("You can only squad up with friends."), said(a));
        assertEquals(0, host.run(a, "exfilcraft squad add SqGateA"));
        assertTrue(said(a).contains("You can't squad with yourself."));
        FriendManager.addFriendship(a.getUUID(), b.getUUID());
        // Once b blocklists a, both the add and the join are refused with one message, and no
        // request is left behind.
        host.run(b, "exfilcraft blocklist add SqGateA");
        assertEquals(0, host.run(a, "exfilcraft squad add SqGateB"));
        assertEquals(0, host.run(a, "exfilcraft squad join SqGateB"));
        assertTrue(said(a).contains("Couldn't send the request."), said(a));
        assertFalse(SquadManager.hasRequest(b.getUUID(), a.getUUID()));
    }

    @Test
    void sizeCapRefusesAddJoinAndLateAccept() {
        int max = ExfilCraftConfig.SQUAD_MAX_SIZE.get();
        // The cap is lowered to 2 and restored in finally, because the config is shared.
        ExfilCraftConfig.SQUAD_MAX_SIZE.set(2);
        try {
            ServerPlayer a = host.login("SqCapA", false), b = friendOf(a, "SqCapB"), c = friendOf(a, "SqCapC"),
                    d = friendOf(a, "SqCapD");
            // The invite to c goes out while the squad is still empty. b then fills the second
            // place, so c's accept becomes the late one.
            assertEquals(1, host.run(a, "exfilcraft squad add SqCapC"));
            invite(a, b);
            assertEquals(0, host.run(a, "exfilcraft squad add SqCapD"));
            assertTrue(said(a).contains("Your squad is full."), said(a));
            assertEquals(0, host.run(d, "exfilcraft squad join SqCapA"));
            assertTrue(said(d).contains("That squad is full."), said(d));
            // The invite is still pending, but accepting it now returns 0 and leaves the squad at
            // two members.
            assertEquals(0, host.run(c, "exfilcraft squad accept SqCapA"), "an invite sent before the squad filled");
            assertFalse(SquadManager.isInSquad(c.getUUID()));
            assertEquals(2, SquadManager.squadOf(a.getUUID()).members().size());
        } finally {
            ExfilCraftConfig.SQUAD_MAX_SIZE.set(max);
        }
    }

    @Test
    void onlyTheLeaderAddsAndKicksAndOtherSquadsAreOffLimits() {
        ServerPlayer a = host.login("SqRoleA", false), b = friendOf(a, "SqRoleB"), c = friendOf(a, "SqRoleC");
        invite(a, b);
        FriendManager.addFriendship(b.getUUID(), c.getUUID());
        // b is a member but not the leader, so adding and kicking are refused. Joining b is
        // refused for c because b already belongs to a squad.
        assertEquals(0, host.run(b, "exfilcraft squad add SqRoleC"));
        assertTrue(said(b).contains("Only your squad leader can add players."));
        assertEquals(0, host.run(b, "exfilcraft squad kick SqRoleA"));
        assertTrue(said(b).contains("Only the squad leader can kick."));
        assertEquals(0, host.run(c, "exfilcraft squad join SqRoleB"));
        assertTrue(said(c).contains("SqRoleB is already in another squad."), said(c));
        // Disband by a non-leader returns 0. Kicking c, who never joined, is refused as well.
        assertEquals(0, host.run(b, "exfilcraft squad disband"));
        assertEquals(0, host.run(a, "exfilcraft squad kick SqRoleC"));
        assertTrue(said(a).contains("That player isn't in your squad."));
        // Joining any squad, even your own leader's, is refused while you are already in one.
        assertEquals(0, host.run(b, "exfilcraft squad join SqRoleA"));
        assertTrue(said(b).contains("Leave your current squad first."));
    }

    @Test
    void leavingDownToOneMemberDissolvesTheSquad() {
        ServerPlayer a = host.login("SqLeaveA", false), b = friendOf(a, "SqLeaveB"), c = friendOf(a, "SqLeaveC");
        invite(a, b);
        invite(a, c);
        host.run(b, "exfilcraft squad leave");
        assertFalse(SquadManager.isInSquad(b.getUUID()));
        assertTrue(said(a).contains("SqLeaveB left the squad."), said(a));
        assertTrue(SquadManager.sameSquad(a.getUUID(), c.getUUID()));
        // After b leaves, only a and c remain. Kicking c leaves a alone, so the squad is dissolved
        // and neither is in one.
        host.run(a, "exfilcraft squad kick SqLeaveC");
        assertTrue(said(c).contains("You were kicked from the squad."), said(c));
        assertFalse(SquadManager.isInSquad(a.getUUID()), "a squad of one is dissolved");
        assertFalse(SquadManager.isInSquad(c.getUUID()));
        // b is no longer in a squad, so leaving again returns 0.
        assertEquals(0, host.run(b, "exfilcraft squad leave"));
        assertTrue(said(b).contains("You're not in a squad."));
    }

    @Test
    void squadMessageReachesMembersOnly() {
        ServerPlayer a = host.login("SqMsgA", false), b = friendOf(a, "SqMsgB"), o = host.login("SqMsgO", false);
        // Squad chat is refused outside a squad.
        assertEquals(0, host.run(a, "squadmsg hello"));
        assertTrue(said(a).contains("You're not in a squad."));
        invite(a, b);
        assertEquals(1, host.run(b, "squadmsg meet at the portal"));
        // The sender and the leader both see the "[Squad]" line; the outside player o does not.
        assertTrue(said(a).contains("[Squad] SqMsgB meet at the portal"), said(a));
        assertTrue(said(b).contains("[Squad] SqMsgB meet at the portal"));
        assertFalse(said(o).contains("meet at the portal"));
    }

    @Test
    void requestExpiresAndCannotBeAcceptedAfterwards() {
        ServerPlayer a = host.login("SqExpA", false), b = friendOf(a, "SqExpB");
        host.run(a, "exfilcraft squad add SqExpB");
        ServerLevel ow = host.server().overworld();
        // The timeout in seconds is turned into game ticks at 20 per second. For example, 30
        // seconds becomes 600 ticks. The clock is moved to 3 ticks short of that, and the request
        // must survive this tick.
        ow.setGameTime(ow.getGameTime() + ExfilCraftConfig.SQUAD_REQUEST_TIMEOUT_SECONDS.get() * 20L - 3);
        host.tick();
        assertTrue(SquadManager.hasRequest(b.getUUID(), a.getUUID()));
        // Three more ticks reach the timeout, so this tick drops the request and tells the sender.
        ow.setGameTime(ow.getGameTime() + 3);
        host.tick();
        assertFalse(SquadManager.hasRequest(b.getUUID(), a.getUUID()));
        assertTrue(said(a).contains("Your squad request expired."), said(a));
        // Once the request has expired, accepting it returns 0 and does not join.
        assertEquals(0, host.run(b, "exfilcraft squad accept SqExpA"));
        assertFalse(SquadManager.isInSquad(b.getUUID()));
    }

    @Test
    void declineConsumesTheRequest() {
        ServerPlayer a = host.login("SqDecA", false), b = friendOf(a, "SqDecB");
        host.run(a, "exfilcraft squad add SqDecB");
        // Declining returns 1, tells the sender, and uses up the request, so a later accept
        // returns 0.
        assertEquals(1, host.run(b, "exfilcraft squad decline SqDecA"));
        assertTrue(said(a).contains("SqDecB declined your squad request."));
        assertEquals(0, host.run(b, "exfilcraft squad accept SqDecA"));
    }

    @Test
    void readyWithoutACheckAnswersAndSquadsOffRefusesAll() {
        ServerPlayer a = host.login("SqOffA", false);
        // A ready answer with no ready-up in progress still returns 1 and only sends a notice.
        assertEquals(1, host.run(a, "exfilcraft squad ready overworld"));
        assertTrue(said(a).contains("There's no squad ready-up to respond to."), said(a));
        // With squads turned off, `list` and `squadmsg` both return 0 with the same message. The
        // flag is turned back on in finally.
        ExfilCraftConfig.SQUAD_ENABLED.set(false);
        try {
            assertEquals(0, host.run(a, "exfilcraft squad list"));
            assertEquals(0, host.run(a, "squadmsg hi"));
            assertTrue(said(a).contains("Squads are disabled on this server."));
        } finally {
            ExfilCraftConfig.SQUAD_ENABLED.set(true);
        }
    }

    @Test
    void adventureSettingPutsSquadGuestsOnTheLeadersIslandInAdventure() {
        ServerPlayer a = host.login("SqAdvA", false), b = host.login("SqAdvB", false);
        // `addToSquad` is called directly, which does not require friendship.
        assertTrue(SquadManager.addToSquad(a.getUUID(), b.getUUID(), 4), "squadmates, not friends");
        ServerLevel home = host.server().getLevel(com.renrito.exfilcraft.registry.ModDimensions.homeLevelKey(a.getUUID()));
        // b is moved onto a's home level, where the adventure setting applies to guests.
        b.teleportTo(home, a.getX(), a.getY(), a.getZ(), java.util.Set.of(), 0, 0, true);
        assertEquals(1, host.run(a, "exfilcraft squad adventure on"));
        // Turning the setting on switches b to adventure, and turning it off puts b back in
        // survival.
        assertEquals(net.minecraft.world.level.GameType.ADVENTURE, b.gameMode.getGameModeForPlayer());
        assertEquals(1, host.run(a, "exfilcraft squad adventure off"));
        assertEquals(net.minecraft.world.level.GameType.SURVIVAL, b.gameMode.getGameModeForPlayer());
        // The squad is disbanded so these players do not stay squadded on the shared server.
        SquadManager.disband(a.getUUID());
    }

    @Test
    void rosterIsPushedToMembersOnceASecondOnChange() {
        ServerPlayer a = host.login("SqRosterA", false), b = friendOf(a, "SqRosterB");
        invite(a, b);
        // Twenty ticks is one second, enough for at least one roster push.
        for (int i = 0; i < 20; i++) host.tick();
        var got = b.getReceivedPayloads().stream()
                .filter(com.renrito.exfilcraft.network.SquadMatesPayload.class::isInstance)
                .map(com.renrito.exfilcraft.network.SquadMatesPayload.class::cast).toList();
        // The newest payload must name a as leader. The mates list holds only a, so the receiving
        // player is not listed.
        var last = got.get(got.size() - 1);
        assertEquals(a.getUUID(), last.leader());
        assertEquals(java.util.List.of(a.getUUID()), last.mates());
        int sent = got.size();
        // After another second with no change, b has received no further roster payloads.
        for (int i = 0; i < 20; i++) host.tick();
        assertEquals(sent, b.getReceivedPayloads().stream()
                .filter(com.renrito.exfilcraft.network.SquadMatesPayload.class::isInstance).count(), "unchanged roster");
    }
}
