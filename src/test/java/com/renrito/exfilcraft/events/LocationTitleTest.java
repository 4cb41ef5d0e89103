package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.network.LocationTitlePayload;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A place title is sent when a player enters the Market, their own plot or someone else's, once per change. */
class LocationTitleTest {
    private final Host host = Host.shared();

    private static List<String> titles(ServerPlayer p) {
        return p.getReceivedPayloads().stream().filter(LocationTitlePayload.class::isInstance)
                .map(x -> ((LocationTitlePayload) x).name()).toList();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    @Test
    void titlesFollowThePlayerAndAreNotRepeated() {
        ServerPlayer owner = host.login("titleOwner", false), p = host.login("titleWalker", false);
        ticks(5);
        assertEquals("Plot 1", titles(p).get(titles(p).size() - 1));
        int count = titles(p).size();
        ticks(10);
        assertEquals(count, titles(p).size(), "same place, no new title");

        ServerLevel lobby = host.server().getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) {
            lobby = new ServerLevel(host.server(), ModDimensions.lobbyLevelKey());
            host.server().addLevel(lobby);
        }
        p.teleportTo(lobby, 0, 64, 0, Set.of(), 0f, 0f, false);
        ticks(5);
        assertEquals("The Market", titles(p).get(titles(p).size() - 1));

        FriendManager.addFriendship(owner.getUUID(), p.getUUID());
        SquadHome.teleportToHome(p, owner.getUUID());
        ticks(5);
        assertEquals("titleOwner's Plot 1", titles(p).get(titles(p).size() - 1));
    }
}
