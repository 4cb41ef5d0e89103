package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.said;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A raider deployed from someone's plot goes back to that plot, and his whole raid minutes are credited once. */
class DeployFromTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void aGuestDeployedFromAHostsPlotExtractsBackThereWithItsWholeMinutesCreditedOnce() {
        ServerPlayer owner = host.login("dfPlotOwner", false);
        ServerPlayer guest = host.login("dfPlotGuest", false);
        ModAttachments.get(guest).faction = "wolf";
        // The raid first: a warmup another test left is ticked out there, and a tick would send the guest, no friend of
        // the owner, off the plot back to his own.
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        guest.teleportTo(owner.level(), 0.5, 80, 0.5, Set.of(), 0, 0, true);
        int seconds = ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.get();
        ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(0);
        try {
            RaidManager.beginDeploy(guest, raid, new BlockPos(4700, 64, 4700));
        } finally {
            ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(seconds);
        }
        assertSame(raid, guest.level());
        assertEquals(owner.getUUID(), RaidManager.peekDeployFrom(guest), "the plot deployed from is remembered");

        ServerLevel clock = host.server().overworld();
        clock.setGameTime(clock.getGameTime() + 2 * 1200 + 1199);
        int from = guest.getReceivedMessages().size();
        ExtractionManager.extractNow(guest);
        assertEquals(ModDimensions.homeLevelKey(owner.getUUID()), guest.level().dimension(), "back to the owner's plot");
        assertTrue(said(guest, from).contains("Contributed 2 points to "), said(guest, from));
        assertEquals(guest.getUUID(), RaidManager.peekDeployFrom(guest), "spent: his own home again");
        assertEquals(0, RaidManager.consumeRaidMinutes(guest), "the minutes are counted once");
    }
}
