/*
 * Tests the payloads the server sends a raider's client from the Nether raid level. inNether
 * resets the level with the given zones, sets its origin to (1000, -2000) and teleports the player
 * onto the origin. Relative coordinates can then be read directly as world position minus the
 * origin. Net.send delivers a client request to the server, and Net.got lists the payloads of one
 * type a player has received. The tests cover the HUD clock, the map snapshot, the terrain gate
 * and the storage of waypoint markers.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.PlaceMarkerPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.network.RequestMapDataPayload;
import com.renrito.exfilcraft.network.RequestTerrainPayload;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What a raider's client is sent: the HUD clock, the map snapshot, the terrain background, waypoint markers. */
class RaidMapTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether");
    }

    private ServerLevel inNether(ServerPlayer p, RaidZone... zones) {
        ServerLevel raid = fresh(host, "nether", zones);
        // The origin is set away from 0 so that relative and absolute coordinates differ, which
        // lets the assertions tell them apart.
        RaidData.get(raid).setOrigin(1000, -2000);
        p.teleportTo(raid, 1000.5, 64, -2000.5, Set.of(), 0, 0, true);
        return raid;
    }

    @Test
    void theHudClockReachesRaidersOnceASecondOnly() {
        ServerPlayer raider = host.login("hudRaider", false);
        ServerPlayer home = host.login("hudAtHome", false);
        ServerLevel raid = inNether(raider, RaidLevels.zone(0, 1_000_000));
        // The payloads sent on arrival are cleared, so only those produced by ticking are counted.
        raider.getReceivedPayloads().clear(); // the arrival's own HUD arm aside
        // At most 20 ticks, one second of game time, are run, stopping at the first HUD payload.
        for (int i = 0; i < 20 && Net.got(raider, RaidHudPayload.class).isEmpty(); i++) host.tick();
        // Exactly one HUD payload must arrive. Its remaining-ticks value is compared with a
        // reading taken after the loop, with no tick in between.
        assertEquals(List.of(new RaidHudPayload(true, RaidManager.remainingTicks(raid))),
                Net.got(raider, RaidHudPayload.class));
        assertTrue(Net.got(home, RaidHudPayload.class).isEmpty());
        // Only the home player is logged out here, because AfterEach already logs out anyone left
        // in a raid.
        host.logout(home);
    }

    @Test
    void theSnapshotShowsZonesRelativeToTheWindowOriginAndOnlyInsideARaid() {
        ServerPlayer p = host.login("snapshotZones", false);
        Net.send(p, new RequestMapDataPayload());
        assertTrue(Net.got(p, RaidSnapshotPayload.class).isEmpty(), "nothing outside a raid");
        // The zone at (1010, 70, -1990) lies 10 blocks east and 10 blocks south of the origin. The
        // snapshot must therefore carry x and z as 10 and 10, with y 70 unchanged.
        ServerLevel raid = inNether(p, new RaidZone(1010, 70, -1990, 4000, true));
        RaidData.get(raid).setElapsedTicks(321);
        Net.send(p, new RequestMapDataPayload());
        // getLast picks the reply to this request, after any payloads sent on arrival.
        RaidSnapshotPayload snap = Net.got(p, RaidSnapshotPayload.class).getLast();
        assertEquals(List.of(new RaidSnapshotPayload.Zone(10, 10, 70, 4000, true)), snap.zones());
        assertEquals(321, snap.elapsedTicks());
        assertEquals(RaidManager.windowTicks(raid), snap.durationTicks());
    }

    @Test
    void theTerrainBackgroundNeedsARaidMapInHand() {
        ServerPlayer p = host.login("terrainNeedsMap", false);
        inNether(p, RaidLevels.zone(0, 1_000_000));
        p.getReceivedPayloads().clear(); // the arrival's own terrain aside
        Net.send(p, new RequestTerrainPayload());
        // Without a raid map in the inventory, the terrain request is ignored.
        assertTrue(Net.got(p, RaidTerrainPayload.class).isEmpty());
        assertTrue(p.getInventory().add(new ItemStack(ModItems.RAID_MAP.get())));
        Net.send(p, new RequestTerrainPayload());
        assertEquals(1, Net.got(p, RaidTerrainPayload.class).size());
    }

    @Test
    void aMarkerIsStoredRelativeToTheOriginAndCleared() {
        ServerPlayer p = host.login("markerPlaced", false);
        inNether(p, RaidLevels.zone(0, 1_000_000));
        // The marker is sent relative to the origin: (5, 70, -5) plus (1000, -2000) is stored as
        // absolute (1005, 70, -2005).
        Net.send(p, new PlaceMarkerPayload(true, 5, 70, -5, ""));
        assertEquals(new BlockPos(1005, 70, -2005), RaidManager.markerOf(p.getUUID()));
        // A false flag clears the marker; its coordinates are not used.
        Net.send(p, new PlaceMarkerPayload(false, 0, 0, 0, ""));
        assertNull(RaidManager.markerOf(p.getUUID()));
    }
}
