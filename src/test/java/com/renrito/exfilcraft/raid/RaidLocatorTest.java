/*
 * Tests how RaidWaypoints builds the locator payload for each player in a raid level. Three
 * players stand in the Nether raid level 20 blocks apart along x. Only the lead and mate are in a
 * squad; the lead carries a raid compass and the mate a plain one. After the mate sets a marker
 * and the level is rebuilt, last() reads the newest RaidLocatorPayload each player received. A
 * second rebuild checks that an unchanged payload is not sent again. The marker and squad are
 * removed in finally, because that state would otherwise reach later tests.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.RaidLocatorPayload;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The raid locator: a raid compass shows squadmates and the squad's markers; a plain compass only switches it on. */
class RaidLocatorTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether");
    }

    /**
     * This scans the received payloads from newest to oldest and returns the first locator payload
     * it finds, or null if the player got none.
     */
    private static RaidLocatorPayload last(ServerPlayer p) {
        List<CustomPacketPayload> got = p.getReceivedPayloads();
        for (int i = got.size() - 1; i >= 0; i--) {
            if (got.get(i) instanceof RaidLocatorPayload l) return l;
        }
        return null;
    }

    @Test
    void aRaidCompassShowsSquadmatesAndTheirMarkersButNotStrangers() {
        ServerPlayer lead = host.login("locatorLead", false);
        ServerPlayer mate = host.login("locatorMate", false);
        ServerPlayer stranger = host.login("locatorStranger", false);
        // fresh runs after the logins but before the teleports. It logs out anyone already in the
        // raid level, so these three players must still be at home when it runs.
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        lead.teleportTo(raid, 10.5, 70, 10.5, Set.of(), 0, 0, true);
        mate.teleportTo(raid, 30.5, 70, 10.5, Set.of(), 0, 0, true);
        stranger.teleportTo(raid, 50.5, 70, 10.5, Set.of(), 0, 0, true);
        lead.getInventory().add(new ItemStack(ModItems.RAID_COMPASS.get()));
        mate.getInventory().add(new ItemStack(Items.COMPASS));
        // The squad must form; the test has no meaning without it.
        assertTrue(SquadManager.addToSquad(lead.getUUID(), mate.getUUID(), 4));
        try {
            // The marker is set on block (40, 65, 40). Below it is expected at the block centre,
            // (40.5, 65.5, 40.5).
            RaidWaypoints.updateMarker(mate, new BlockPos(40, 65, 40));
            RaidWaypoints.rebuildLevel(host.server(), raid, RaidData.get(raid));
            RaidLocatorPayload seen = last(lead);
            assertTrue(seen.hasCompass());
            // The lead sees the mate at his x and z, at eye height, in his squad colour. The
            // marker entry carries the same colour with true in its last field. The stranger at x
            // 50.5 is absent.
            assertEquals(List.of(
                    new RaidLocatorPayload.Point(30.5f, (float) mate.getEyeY(), 10.5f, SquadManager.colorOf(mate.getUUID()), false),
                    new RaidLocatorPayload.Point(40.5f, 65.5f, 40.5f, SquadManager.colorOf(mate.getUUID()), true)),
                    seen.points(), "the mate and the mate's marker, never the stranger");
            // A plain compass switches the locator on but shows no points, not even the squad
            // leader.
            assertEquals(new RaidLocatorPayload(true, List.of()), last(mate), "a plain compass: on, without points");
            assertEquals(RaidLocatorPayload.empty(), last(stranger));

            // The stranger's payload count is taken before the rebuild; it must not grow, because
            // his payload has not changed.
            int sent = stranger.getReceivedPayloads().size();
            RaidWaypoints.rebuildLevel(host.server(), raid, RaidData.get(raid));
            assertEquals(sent, stranger.getReceivedPayloads().size(), "an unchanged payload is not re-sent at once");
        } finally {
            RaidWaypoints.removeMarker(mate.getUUID());
            SquadManager.disband(lead.getUUID());
        }
    }
}
