package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Test plumbing: the raid levels the boot brought up, put into a known window and handed back as the boot left them. */
public final class RaidLevels {
    private RaidLevels() {}

    /** Where each map's window stood before a planned deploy moved it, and how many moves were made. */
    private static final Map<String, int[]> MOVED_FROM = new HashMap<>();
    private static int moves;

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
        // A window a planned deploy moved onto unused ground goes back where it was.
        int[] origin = MOVED_FROM.remove(mapId);
        if (origin != null) {
            d.setOrigin(origin[0], origin[1]);
            RaidManager.applyRaidWorldBorder(raid);
        }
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

    /**
     * The player goes home and deploys into the map on its planned layout, as from the trader (a one-second
     * countdown): the first request finds it unprepared and arms the warmup that plans it; once its window is open the
     * next one deploys, paying the map's key (one the player has brought home from a raid) where it asks one.
     */
    public static ServerLevel deployPlanned(Host host, ServerPlayer p, String mapId) {
        ServerLevel raid = fresh(host, mapId);
        // The layout is planned on ground no earlier test built on: a built layout's blocks stay in the level.
        int[] o = RaidManager.effectiveOrigin(raid);
        MOVED_FROM.put(mapId, o);
        RaidData.get(raid).setOrigin(o[0] + 20_000 * ++moves, o[1]);
        RaidMapRegistry.get(mapId).map(RaidMap::keyItem).ifPresent(key -> p.getInventory().add(new ItemStack(key.get())));
        host.run(p, "exfilcraft home");
        int seconds = ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.get();
        ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(1);
        try {
            Net.send(p, new DeployRequestPayload(mapId, true));
            Ticking.until(() -> !RaidManager.isWarming(mapId) && RaidData.get(raid).phase() == RaidPhase.OPEN);
            Net.send(p, new DeployRequestPayload(mapId, true));
            Ticking.until(() -> p.level() == raid);
        } finally {
            ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(seconds);
        }
        assertSame(raid, p.level(), "deployed into " + mapId);
        return raid;
    }

    /** Where the raid's planned layout put the world structure of that id. */
    public static WorldSchematic site(ServerLevel raid, String id) {
        List<WorldSchematic> all = RaidData.get(raid).worldSchematics();
        return all.stream().filter(ws -> ws.name().equals(id)).findFirst().orElseThrow(() -> new AssertionError(id + " not in " + all));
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
