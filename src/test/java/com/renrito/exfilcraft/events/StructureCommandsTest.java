/*
 * Runs the structures locate and spawn subcommands as an operator and reads back the chat they
 * produce. locate is tried outside a raid, then in a fresh nether raid level whose schematic list
 * is set by hand, so the distance, direction and count in the reply come from known positions. The
 * player is moved back and the raid level restored in finally, since the host is shared. The spawn
 * tests use a new player's home plot and the lobby template, checking the reply text and that no
 * pig appears nearby.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import org.junit.jupiter.api.Test;

/** /exfilcraft structures spawn builds in front of the player; locate finds the nearest placed one in a raid with a click-to-tp. */
class StructureCommandsTest {
    private final Host host = Host.shared();

    /**
     * Joins every message since index from, one per line, so assertions can search the whole reply
     * at once.
     */
    private static String said(ServerPlayer p, int from) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages().subList(from, p.getReceivedMessages().size())) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private static int blocksIn(ServerLevel level, int x0, int z0, int r) {
        int n = 0;
        for (int x = x0 - r; x <= x0 + r; x++)
            for (int z = z0 - r; z <= z0 + r; z++)
                for (int y = 64; y < 90; y++) if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) n++;
        return n;
    }

    @Test
    void locateNamesTheNearestPlacedInstanceWithAClickToTeleport() {
        ServerPlayer op = host.login("structLocateOp", true);
        int from = op.getReceivedMessages().size();
        // Outside a raid dimension the command refuses with 0.
        assertEquals(0, host.run(op, "exfilcraft structures locate old_mill"));
        assertTrue(said(op, from).contains("only tracked inside a raid dimension"), said(op, from));

        // With a zone on record the arrival below finds a layout and arms no warmup, whose planner would write its
        // own schematics over these from its worker thread mid-test.
        ServerLevel raid = RaidLevels.fresh(host, "nether", RaidLevels.zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        // Two old_mill entries at x 300 and x -40 plus one watchtower; from the player near (0.5,
        // 0.5) the one at x -40 is nearer, giving 40 blocks west and 2 in this map.
        data.setWorldSchematics(List.of(new WorldSchematic(300, 70, 0, "old_mill", 0, false, 0, false, "", 0),
                new WorldSchematic(-40, 65, 0, "old_mill", 0, false, 0, false, "", 0),
                new WorldSchematic(0, 65, 900, "watchtower", 0, false, 0, false, "", 0)));
        op.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        try {
            from = op.getReceivedMessages().size();
            // The name is given in upper case and still matches, so lookup ignores case.
            assertEquals(1, host.run(op, "exfilcraft structures locate OLD_MILL"));
            Component answer = op.getReceivedMessages().get(from);
            assertTrue(answer.getString().contains("('old_mill'): 40 blocks west at [-40, 65, 0] (2 in this map)"),
                    answer.getString());
            // The clickable part runs /tp one block above the recorded y (65 becomes 66) at the
            // nearer mill.
            assertTrue(answer.toFlatList().stream().anyMatch(c -> c.getStyle().getClickEvent()
                    instanceof ClickEvent.RunCommand run && run.command().equals("/tp @s -40 66 0")));
            assertEquals(0, host.run(op, "exfilcraft structures locate castle"));
            // An unknown name returns 0 and lists the placed names with each one once, although
            // old_mill appears twice.
            assertTrue(said(op, from).contains("No 'castle' in this map. Placed here: old_mill, watchtower"), said(op, from));
        } finally {
            op.teleportTo(host.server().overworld(), 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
            RaidLevels.restore(host, "nether");
        }
    }

    @Test
    void spawnBuildsAWorldScatterStructureOnAHomePlotWithNoIsleCorrection() {
        ServerPlayer op = host.login("structHomeSpawner", true);
        // The spawn below builds on the home plot a new player lands on.
        assertTrue(ModDimensions.isHomeLevel(op.level().dimension()), "a new player lands on their plot");
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft structures spawn crane"));
        assertTrue(said(op, from).contains("Spawned world-scatter structure"), said(op, from));
    }

    @Test
    void spawnPlacesTheLobbyTemplateWhoseVendorSignsNameNoMob() {
        ServerPlayer op = host.login("structLobbySpawner", true);
        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft structures spawn trading_lobby"));
        assertTrue(said(op, from).contains("Spawned lobby template file 'trading_lobby'"), said(op, from));
        // The reply must name no mob, and no pig may stand within 32 blocks after the template is
        // placed.
        assertFalse(said(op, from).contains(" mob"), "a vendor's job is no mob's name: " + said(op, from));
        assertTrue(op.level().getEntitiesOfClass(Entity.class, op.getBoundingBox().inflate(32), e -> e.getType() == EntityTypes.PIG).isEmpty(),
                "no pigs");
    }
}
