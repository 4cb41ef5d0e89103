package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Raid maps queued at boot warm up one at a time: the next waits while one is still planning or warming. */
class BootWarmupQueueTest {
    private static final List<String> MAPS = List.of("nether", "end");
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), MAPS.toArray(String[]::new));
    }

    @Test
    void queuedMapsWarmOneAtATime() {
        // Queued as the boot queues each raid level it creates.
        for (String id : MAPS) RaidManager.onRaidLevelCreatedAtBoot(fresh(host, id));
        Set<String> warmed = new HashSet<>();
        int[] most = {0};
        Ticking.until(() -> {
            int now = 0;
            for (String id : MAPS) {
                if (RaidManager.isWarming(id)) {
                    now++;
                    warmed.add(id);
                }
            }
            most[0] = Math.max(most[0], now);
            return warmed.size() == MAPS.size() && now == 0;
        });
        assertEquals(Set.copyOf(MAPS), warmed, "every queued map warmed");
        assertEquals(1, most[0], "never two at once");
    }
}
