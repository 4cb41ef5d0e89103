package com.renrito.exfilcraft.weather;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.SandstormPayload;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Rain in a weather-capable dimension starts a sandstorm and its end stops it; players there are told. */
class SandstormManagerTest {
    private final Host host = Host.shared();

    private static List<SandstormPayload> storms(ServerPlayer p) {
        return p.getReceivedPayloads().stream().filter(SandstormPayload.class::isInstance)
                .map(SandstormPayload.class::cast).toList();
    }

    private void second() {
        for (int i = 0; i < 20; i++) host.tick();
    }

    @Test
    void rainStartsAStormAndClearSkiesEndIt() {
        ServerPlayer p = host.login("sandstormWatcher", false), away = host.login("sandstormAway", false);
        ServerLevel ow = host.server().overworld();
        // In creative, hostiles an earlier test left about the origin leave the watcher be: killed, he'd respawn as a
        // new player entity, and this one would hear no more.
        p.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        p.teleportTo(ow, 0, 64, 0, java.util.Set.of(), 0f, 0f, false);
        // (away's home plot shares the overworld's weather; the nether keeps its own)
        away.teleportTo(host.server().getLevel(net.minecraft.world.level.Level.NETHER), 0, 64, 0, java.util.Set.of(), 0f, 0f, false);
        try {
            ow.setRaining(true);
            second();
            assertTrue(SandstormManager.active(ow));
            List<SandstormPayload> got = storms(p);
            SandstormPayload start = got.get(got.size() - 1);
            assertTrue(start.active());
            assertEquals(SandstormManager.windYaw(ow), start.windYaw());
            assertTrue(start.windYaw() >= 0f && start.windYaw() < 360f);
            assertTrue(storms(away).stream().noneMatch(SandstormPayload::active), "only players in that level are told");
            int sent = got.size();
            second();
            assertEquals(sent, storms(p).size(), "steady weather sends nothing");
            ow.setRaining(false);
            second();
            assertFalse(SandstormManager.active(ow));
            assertEquals(0f, SandstormManager.windYaw(ow));
            SandstormPayload end = storms(p).get(storms(p).size() - 1);
            assertFalse(end.active());
        } finally {
            ow.setRaining(false);
            second();
        }
    }
}
