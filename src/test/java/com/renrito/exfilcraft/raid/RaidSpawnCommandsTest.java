/*
 * Runs the two operator spawn commands inside a fresh overworld raid and checks both the chat
 * reply and what lands in the world. Each test first spawns a valid id at the operator. It then
 * runs an unknown id and expects a result of 0 and an error line naming that id.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestActors;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The op commands that place raid content at the caller: quest NPCs from their defs and structures by id. */
class RaidSpawnCommandsTest {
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
    void questNpcSpawnPlacesTheDefsStampedNpcWhereTheOpStandsAndNamesABadId() {
        ServerPlayer op = host.login("questNpcSpawner", true);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        op.teleportTo(raid, 2400.5, 64, 2400.5, Set.of(), 0, 0, true);
        assertEquals(1, host.run(op, "exfilcraft questnpc spawn lost_scout"));
        // said(op, 0) reads every message the operator has received. The reply gives block
        // coordinates, so 2400.5 shows as 2400.
        assertTrue(RaidLevels.said(op, 0).contains("spawned 1 x lost_scout at 2400,64,2400"), RaidLevels.said(op, 0));
        // Finds the NPC by the def id stamped on it, within two blocks of the operator's block,
        // rather than by entity type alone.
        List<Villager> scouts = raid.getEntitiesOfClass(Villager.class, new AABB(new BlockPos(2400, 64, 2400)).inflate(2),
                v -> "lost_scout".equals(QuestActors.stampedId(v)));
        assertEquals(1, scouts.size());
        assertEquals("Lost Scout", scouts.get(0).getCustomName().getString());
        scouts.get(0).discard();

        // Message count before the bad id, so the next check reads only the replies that come
        // after it.
        int from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft questnpc spawn nosuchnpc"));
        assertTrue(RaidLevels.said(op, from).contains("no quest_npcs def with id 'nosuchnpc'"), RaidLevels.said(op, from));
    }

    @Test
    void structuresSpawnBuildsARuinTowerAheadOfTheOpAndRefusesAnUnknownId() {
        ServerPlayer op = host.login("ruinSpawner", true);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        op.teleportTo(raid, 2500.5, 64, 2500.5, Set.of(), 0, 0, true);
        // The reported spawn point is this stone block, 12 blocks along +Z from the operator, the
        // direction a yaw of 0 faces.
        raid.setBlock(new BlockPos(2500, 63, 2512), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(1, host.run(op, "exfilcraft structures spawn ruin_tower"));
        String said = RaidLevels.said(op, 0);
        assertTrue(said.contains("Spawned ruin tower 'ruin_tower' at 2500, 63, 2512"), said);
        int built = 0;
        // Counts non-air blocks in a 21 by 47 by 21 box above that spot; more than 20 is taken as
        // a built tower.
        for (BlockPos b : BlockPos.betweenClosed(2490, 64, 2502, 2510, 110, 2522)) {
            if (!raid.getBlockState(b).isAir()) built++;
        }
        assertTrue(built > 20, "tower blocks ahead: " + built);

        int from = op.getReceivedMessages().size();
        assertEquals(0, host.run(op, "exfilcraft structures spawn zzz_no_such_structure"));
        assertTrue(RaidLevels.said(op, from).contains("Unknown structure 'zzz_no_such_structure'"), RaidLevels.said(op, from));
    }
}
