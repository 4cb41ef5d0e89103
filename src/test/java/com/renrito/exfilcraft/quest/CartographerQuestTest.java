/*
 * Plays the cartographer's atlas quest end to end. The player takes it and is given a raid map by
 * command, then walks nine chunks east in a fresh raid level. After the turn-in, the test checks
 * the journal, the atlas count and the favour flag. Then the free-map plot purchase is sent twice,
 * and the test expects exactly one more map and the claimed flag.
 */
package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.PlotPurchasePayload;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Cartographer's Atlas on the shipped data: a survey carried through a raid, imprinted at the cartographer's
 * turn-in, earns the cartographer's favour, which the plot shop pays out once as a free raid map.
 */
class CartographerQuestTest {
    private static final String CARTOGRAPHER = "market_merchant:cartographer";
    private static final String QUEST = "cartographers_atlas";
    private final Host host = Host.shared();

    @AfterEach
    void leave() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void aSurveyImprintedAtTheCartographerEarnsTheFavourAndItsOneFreeMap() {
        ServerPlayer p = host.login("atlasSurveyor", true);
        Givers.take(p, CARTOGRAPHER, QUEST);

        host.run(p, "give atlasSurveyor exfilcraft:raid_map");
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // Steps 0 to 8 inclusive give nine stops, sixteen blocks apart, from x 300.5 to 428.5,
        // with a tick at each so the move is seen.
        for (int step = 0; step <= 8; step++) {
            p.teleportTo(raid, 300.5 + 16 * step, 64, 300.5, Set.of(), 0, 0, true); // a chunk further east each time
            host.tick();
        }
        Givers.turnIn(p, CARTOGRAPHER, QUEST);
        assertTrue(ModAttachments.getQuestJournal(p).completed.contains(QUEST));
        assertTrue(ExplorationAtlasData.get(host.server()).count(p.getUUID()) >= 32, "the survey is on the atlas");
        assertTrue(QuestUnlocks.has(p, "exfilcraft:cartographer_favor"));

        // The map count before the purchases, so the check below measures only what they add.
        int maps = Net.count(p, ModItems.RAID_MAP.get());
        // Plot id 37 with an empty string is the request the shop answers with the free map; the
        // second identical send checks the gift cannot be taken twice.
        Net.send(p, new PlotPurchasePayload(37, ""));
        Net.send(p, new PlotPurchasePayload(37, ""));
        assertEquals(maps + 1, Net.count(p, ModItems.RAID_MAP.get()), "the gift is claimed once");
        assertTrue(QuestUnlocks.has(p, "exfilcraft:cartographer_gift_claimed"));
    }
}
