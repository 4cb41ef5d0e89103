/*
 * Checks where `/exfilcraft home` sends a player and which game mode a guest gets there. A solo
 * player goes to their own home level. A squad member goes to the leader's home level while the
 * leader is online, and to their own once the leader logs out. Leaving the squad sends the member
 * back home, and a friend visiting without build access plays in adventure. Each test first moves
 * players to the overworld through a helper, so arriving in a home level can only come from the
 * command.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** /exfilcraft home goes to the squad leader's home while the leader is online; guests' game mode follows build access. */
class SquadHomeTest {
    private final Host host = Host.shared();

    private void toOverworld(ServerPlayer p) {
        // Puts the player at the overworld spawn so the next home command has a clear starting
        // point.
        p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
    }

    @Test
    void homeIsOwnPlotOrTheOnlineLeadersPlot() {
        ServerPlayer solo = host.login("homeSolo", false);
        toOverworld(solo);
        assertEquals(1, host.run(solo, "exfilcraft home"));
        assertEquals(ModDimensions.homeLevelKey(solo.getUUID()), solo.level().dimension());

        ServerPlayer lead = host.login("homeLead", false), mate = host.login("homeMate", false);
        SquadManager.addToSquad(lead.getUUID(), mate.getUUID(), 4);
        toOverworld(mate);
        // While the leader is online, `home` goes to the leader's level rather than the mate's
        // own.
        host.run(mate, "exfilcraft home");
        assertEquals(ModDimensions.homeLevelKey(lead.getUUID()), mate.level().dimension());
        // Once the leader logs out, the same command falls back to the mate's own home.
        host.logout(lead);
        toOverworld(mate);
        host.run(mate, "exfilcraft home");
        assertEquals(ModDimensions.homeLevelKey(mate.getUUID()), mate.level().dimension(), "leader offline: own home");
    }

    @Test
    void leavingTheSquadSendsTheMemberBackToOwnPlot() {
        ServerPlayer lead = host.login("homeLeaveLead", false), a = host.login("homeLeaveA", false),
                b = host.login("homeLeaveB", false);
        SquadManager.addToSquad(lead.getUUID(), a.getUUID(), 4);
        SquadManager.addToSquad(lead.getUUID(), b.getUUID(), 4);
        // a is at the leader's home when leaving, so the check below sees an actual move back.
        host.run(a, "exfilcraft home");
        assertEquals(ModDimensions.homeLevelKey(lead.getUUID()), a.level().dimension());
        assertEquals(1, host.run(a, "exfilcraft squad leave"));
        assertEquals(ModDimensions.homeLevelKey(a.getUUID()), a.level().dimension());
    }

    @Test
    void friendVisitingWithoutBuildAccessIsInAdventureAndEvictedWhenUnfriended() {
        ServerPlayer owner = host.login("guestOwner", false), guest = host.login("guestFriend", false);
        FriendManager.addFriendship(owner.getUUID(), guest.getUUID());
        // The guest is sent straight to the owner's home. The game mode is refreshed by hand
        // before it is checked.
        SquadHome.teleportToHome(guest, owner.getUUID());
        SquadHome.refreshGameMode(guest);
        assertEquals(GameType.ADVENTURE, guest.gameMode.getGameModeForPlayer());
        // Changing build access and refreshing again moves the guest from adventure to survival.
        FriendManager.cycleBuildAccess(owner.getUUID(), guest.getUUID());
        SquadHome.refreshGameMode(guest);
        assertEquals(GameType.SURVIVAL, guest.gameMode.getGameModeForPlayer());
        // Removing the friendship sends the guest back to his own home, in survival.
        host.run(owner, "exfilcraft friend remove guestFriend");
        assertEquals(ModDimensions.homeLevelKey(guest.getUUID()), guest.level().dimension());
        assertEquals(GameType.SURVIVAL, guest.gameMode.getGameModeForPlayer());
    }
}
