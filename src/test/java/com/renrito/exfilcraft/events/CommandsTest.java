package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The player commands of this package (stats, home, unstuck), the op-only admin commands and the game's op commands. */
class CommandsTest {
    private final Host host = Host.shared();

    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private static final String[] ADMIN = {
        "exfilcraft endraid", "exfilcraft raidduration", "exfilcraft shiftto at 0 0", "exfilcraft extract",
        "exfilcraft clearbunkers", "exfilcraft villageraid", "exfilcraft illagers", "exfilcraft reset",
        "exfilcraft rebirthtest", "exfilcraft dailyreroll", "exfilcraft lobby rebuild", "exfilcraft pregen status",
        "exfilcraft quest list", "exfilcraft questnpc defs", "exfilcraft resident status", "exfilcraft season reset",
        "exfilcraft spawn minecraft:zombie 1", "exfilcraft tree minecraft:oak", "exfilcraft structures",
        "exfilcraft wanted list", "exfilcraft stats adminRefused"};

    @Test
    void everyAdminCommandRefusesANonOp() {
        ServerPlayer p = host.login("adminRefused", false);
        for (String c : ADMIN) {
            int before = p.getReceivedMessages().size();
            assertEquals(0, host.run(p, c), c);
            assertTrue(p.getReceivedMessages().size() > before, "an answer for " + c);
            assertTrue(p.getReceivedMessages().get(before).getString().startsWith("Incorrect argument")
                    || p.getReceivedMessages().get(before).getString().startsWith("Unknown"), c + ": " + said(p));
        }
    }

    @Test
    void theGamesTimeGamemodeAndXpRefuseANonOp() {
        ServerPlayer p = host.login("vanillaRefused", false);
        long time = p.level().getServer().overworld().getDayTime();
        for (String c : new String[] {"time set night", "time add 1000", "time query daytime", "gamemode creative",
                "xp add vanillaRefused 20 levels", "xp set vanillaRefused 5 levels"}) {
            int before = p.getReceivedMessages().size();
            assertEquals(0, host.run(p, c), c);
            assertTrue(p.getReceivedMessages().get(before).getString().startsWith("Unknown command"), c);
        }
        assertEquals(time, p.level().getServer().overworld().getDayTime(), "the clock untouched");
        assertFalse(p.isCreative());
        assertEquals(0, p.experienceLevel);
    }

    @Test
    void adminCommandsAnswerAnOp() {
        ServerPlayer op = host.login("adminOp", true);
        String[][] cases = {
            {"exfilcraft endraid", "You're not in a raid. Use /exfilcraft endraid <map>"},
            {"exfilcraft endraid nosuchmap", "Unknown raid map 'nosuchmap'."},
            {"exfilcraft raidduration", "You're not in a raid. Name one instead"},
            {"exfilcraft raidduration set 5x", "'5x' is not a m:ss time."},
            {"exfilcraft extract", "You're not in a raid."},
            {"exfilcraft villageraid", "You're not in a raid."},
            {"exfilcraft clearbunkers", "Run '/exfilcraft clearbunkers confirm'."},
            {"exfilcraft reset", "Run '/exfilcraft reset confirm', then RESTART the server."},
            {"exfilcraft pregen status", "pregen idle"},
            {"exfilcraft resident status", "No plot resident within 24 blocks."},
            {"exfilcraft season reset", "You are not in a faction."},
            {"exfilcraft questnpc defs", "lost_scout"},
            {"exfilcraft structures", "Loaded structures:"},
        };
        for (String[] c : cases) {
            int before = op.getReceivedMessages().size();
            host.run(op, c[0]);
            String fresh = String.join("\n", op.getReceivedMessages().subList(before, op.getReceivedMessages().size())
                    .stream().map(Component::getString).toList());
            assertTrue(fresh.contains(c[1]), c[0] + " -> " + fresh);
        }
    }

    @Test
    void rebirthTestFillsMetricsAndClearEmptiesThem() {
        ServerPlayer op = host.login("adminRebirthTest", true);
        assertEquals(1, host.run(op, "exfilcraft rebirthtest high"));
        assertTrue(ModAttachments.getMetrics(op).postResetXp > 0);
        assertEquals(1, host.run(op, "exfilcraft rebirthtest clear"));
        assertEquals(0, ModAttachments.getMetrics(op).postResetXp);
    }

    @Test
    void statsPrintsOwnLifetimeAndSinceResetAndOpsMayNameAPlayer() {
        ServerPlayer p = host.login("statsSelf", false), op = host.login("statsOp", true);
        PlayerMetricsData m = ModAttachments.getMetrics(p);
        m.lifetimePlayersKilled = 7;
        m.postResetPlayersKilled = 2;
        m.lifetimeBunkers[2] = 4;
        m.lifetimeMobKills.put("minecraft:zombie", 5L);
        m.lifetimeMobKills.put("minecraft:skeleton", 9L);
        m.postResetMobKills.put("minecraft:skeleton", 3L);
        p.setData(ModAttachments.METRICS.get(), m);
        assertEquals(1, host.run(p, "exfilcraft stats"));
        String out = said(p);
        assertTrue(out.contains("=== Stats for statsSelf (lifetime / since reset) ==="), out);
        assertTrue(out.contains("Players killed: 7 / 2"));
        assertTrue(out.contains("Bunkers defeated (T3): 4 / 0"));
        assertTrue(out.indexOf("minecraft:skeleton: 9 / 3") < out.indexOf("minecraft:zombie: 5 / 0")
                && out.contains("minecraft:zombie: 5 / 0"), out);
        assertEquals(1, host.run(op, "exfilcraft stats statsSelf"));
        assertTrue(said(op).contains("Players killed: 7 / 2"));
    }

    @Test
    void homeAndUnstuckAreRefusedInsideARaid() {
        ServerPlayer p = host.login("homeInRaid", false);
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("end"));
        p.teleportTo(raid, 0, 64, 0, Set.of(), 0f, 0f, false);
        assertTrue(ModDimensions.isRaidLevel(p.level().dimension()));
        assertEquals(0, host.run(p, "exfilcraft home"));
        assertTrue(said(p).contains("Can't go home from inside a raid"), said(p));
        assertEquals(0, host.run(p, "exfilcraft unstuck"));
        assertTrue(said(p).contains("Can't unstuck from inside a raid"));
        assertEquals(raid, p.level(), "still in the raid");
    }

}
