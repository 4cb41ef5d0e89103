package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Test plumbing: the raid levels the boot brought up, put into a known window and handed back as the boot left them. */
public final class RaidLevels {
    private RaidLevels() {}

    /** The map's raid level; one another test ended after a visit is torn down and built again: that is waited out. */
    public static ServerLevel level(Host host, String mapId) {
        if (RaidManager.isResetting(mapId)) Ticking.until(() -> !RaidManager.isResetting(mapId));
        return host.server().getLevel(ModDimensions.raidLevelKey(mapId));
    }

    /**
     * The map's raid level in a plain open window, empty, with no planned layout. A warmup the boot queue or another test left behind (also one
     * whose phase was since overwritten) is let finish first, so it cannot take the level over mid-test.
     */
    public static ServerLevel fresh(Host host, String mapId, RaidZone... zones) {
        ServerLevel raid = level(host, mapId);
        assertNotNull(raid, "the boot created raid/" + mapId);
        if (RaidManager.isWarming(mapId)) {
            RaidData.get(raid).setPhase(RaidPhase.WARMUP);
            // The warmup plan runs off-thread: tick until it is done, bounded by the wall clock, not a tick count.
            Ticking.until(() -> !RaidManager.isWarming(mapId));
        }
        // Players another test left in this raid would turn its window end into suffocation and draw its rolls.
        for (ServerPlayer p : List.copyOf(raid.players())) host.logout(p);
        RaidData d = RaidData.get(raid);
        d.setPhase(RaidPhase.OPEN);
        d.setElapsedTicks(0);
        d.setVisitedSinceReset(false);
        d.setZones(List.of(zones));
        // A layout another test planned (bunkers, schematic footprints) would steer landings and spawns.
        d.setBunkers(List.of());
        d.setWorldSchematics(List.of());
        // Bunkers another test marked cleared would come back cleared when the same layout is planned again (a reset
        // clears them): their bosses would not wake.
        d.setClearedBunkers(List.of());
        // Structures another test's warmup queued for building on demand would refuse the landing columns near them.
        DemandBuilds.clear(raid.dimension());
        return raid;
    }

    /** Back to the state the boot left: open, clock at 0, no layout. */
    public static void restore(Host host, String... mapIds) {
        for (String id : mapIds) fresh(host, id);
    }

    /** Logs out every player a test left standing in a raid level, so later tests find their raids empty. */
    public static void leaveRaids(Host host) {
        for (ServerPlayer p : List.copyOf(host.players())) {
            if (ModDimensions.isRaidLevel(p.level().dimension())) host.logout(p);
        }
    }

    public static RaidZone zone(int x, int deadline) {
        return new RaidZone(x, 64, 0, deadline, true);
    }

    static String said(ServerPlayer p, int from) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages().subList(from, p.getReceivedMessages().size())) {
            sb.append(c.getString()).append('\n');
        }
        return sb.toString();
    }
}
