package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A raider who disconnects mid-raid: held in limbo, put back while the window is open, his kit lost once it ends. */
class RaidLimboTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether");
    }

    // He stands in the raid with his kit, then quits as "!logout Name" types it.
    private ServerPlayer quitFromRaid(String name, ServerLevel raid) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(raid, 30.5, 70, 40.5, Set.of(), 90f, 0f, true);
        p.getInventory().add(new ItemStack(Items.IRON_SWORD));
        assertEquals(1, host.run("!logout " + name));
        return p;
    }

    // He comes back as "!login Name" types it.
    private ServerPlayer comeBack(String name) {
        assertEquals(1, host.run("!login " + name));
        return host.server().getPlayerList().getPlayerByName(name);
    }

    @Test
    void aRaiderWhoQuitsIsHeldInLimboAndPutBackWhereHeLeftWhileTheWindowIsOpen() {
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        ServerPlayer gone = quitFromRaid("limboReturner", raid);
        assertEquals("nether", RaidLimbo.suspendedIn(host.server(), gone.getUUID()));
        ServerPlayer back = comeBack("limboReturner");
        assertEquals(raid, back.level());
        assertEquals(1, back.getInventory().countItem(Items.IRON_SWORD), "with his kit");
        assertEquals(30.5, back.getX(), 1e-6);
        assertEquals(40.5, back.getZ(), 1e-6);
        assertTrue(RaidLevels.said(back, 0).contains(
                "You are still in the raid. Get to an extraction portal before the window closes."));
        assertFalse(RaidLimbo.isSuspended(host.server(), back.getUUID()), "the entry is settled once");
    }

    @Test
    void theWindowEndingWhileHeIsAwayForfeitsHisKitAndStartsTheReentryCooldown() {
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        ServerPlayer gone = quitFromRaid("limboLoser", raid);
        RaidData.get(raid).setVisitedSinceReset(false); // the window reopens in place rather than resetting the map
        RaidData.get(raid).setElapsedTicks(RaidManager.windowTicks(raid) - 1);
        host.tick();
        assertTrue(RaidLimbo.isSuspended(host.server(), gone.getUUID()));
        assertNull(RaidLimbo.suspendedIn(host.server(), gone.getUUID()), "flagged forfeit");
        ServerPlayer back = comeBack("limboLoser");
        assertNotEquals(raid, back.level());
        assertTrue(RaidLevels.said(back, 0).contains("The raid ended while you were disconnected. You did not make it to"
                + " an extraction portal, so your kit is gone."));
        assertTrue(back.getInventory().isEmpty());
        assertTrue(RaidManager.reentryCooldownRemaining(back, "nether") > 0);
    }

    @Test
    void aRaidNeitherOpenNorGassingReleasesHimHomeWithHisKit() {
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        ServerPlayer gone = quitFromRaid("limboReleased", raid);
        RaidData.get(raid).setPhase(RaidPhase.TEARDOWN);
        ServerPlayer back;
        try {
            back = host.login("limboReleased", false);
        } finally {
            RaidData.get(raid).setPhase(RaidPhase.OPEN);
        }
        assertTrue(ModDimensions.isHomeLevel(back.level().dimension()));
        assertFalse(RaidLevels.said(back, 0).contains("your kit is gone"));
        // He logs back in where he left, in the raid level: being sent home from it is leaving it.
        assertTrue(RaidManager.reentryCooldownRemaining(back, "nether") > 0);
        assertFalse(RaidLimbo.isSuspended(host.server(), gone.getUUID()));
    }
}
