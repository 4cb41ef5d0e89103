/*
 * Puts two players 100 blocks apart in a fresh overworld raid, only one of them holding phantom
 * bait, and calls QuestPhantoms.tick at set times of day. It checks that phantoms come to the
 * carrier only at night, that their number is held at three rather than added to, that a lost one
 * is replaced, and that none come to the player without bait. The level's day time is saved in a
 * field so the cleanup can put the clock back.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Phantom bait: at night a raider carrying it is kept circled by three phantoms; by day, or without bait, none come. */
class QuestPhantomsTest {
    private final Host host = Host.shared();
    private long dayTime;

    @AfterEach
    void tidy() {
        ServerLevel raid = RaidLevels.level(host, "overworld");
        around(raid, 5800, 5800).forEach(Phantom::discard);
        // The two query boxes reach 48 blocks either way from x 5800 and x 5900 (up to 5848 and
        // from 5852), so they don't overlap and each one counts only one player's phantoms.
        around(raid, 5900, 5800).forEach(Phantom::discard);
        raid.setDayTime(dayTime);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static List<Phantom> around(ServerLevel raid, int x, int z) {
        // The box spans 96 by 96 blocks across and y 0 to 200, tall enough to include phantoms
        // spawned well above the players.
        return raid.getEntitiesOfClass(Phantom.class, new AABB(x - 48, 0, z - 48, x + 48, 200, z + 48), e -> !e.isRemoved());
    }

    @Test
    void aBaitCarrierIsToppedUpToThreePhantomsAtNightOnlyAndTheEmptyHandedGetNone() {
        ServerPlayer bait = host.login("phantomBaiter", false);
        ServerPlayer plain = host.login("phantomIgnored", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        dayTime = raid.getDayTime();
        bait.getInventory().add(new ItemStack(ModItems.PHANTOM_BAIT.get()));
        bait.teleportTo(raid, 5800.5, 64, 5800.5, Set.of(), 0, 0, true);
        plain.teleportTo(raid, 5900.5, 64, 5800.5, Set.of(), 0, 0, true);

        // A Minecraft day is 24000 ticks; 2000 into day 5 is daytime, and 15000 (set below) is
        // night.
        raid.setDayTime(24000L * 5 + 2000);
        QuestPhantoms.tick(raid, map);
        assertTrue(around(raid, 5800, 5800).isEmpty(), "not by day");
        raid.setDayTime(24000L * 5 + 15000);
        QuestPhantoms.tick(raid, map);
        List<Phantom> circling = around(raid, 5800, 5800);
        assertEquals(3, circling.size());
        // The carrier stands at y 64, so y 84 to 98 means 20 to 34 blocks above it.
        assertTrue(circling.stream().allMatch(ph -> ph.getY() >= 84 && ph.getY() <= 98), "spawned 20-34 above the carrier");
        QuestPhantoms.tick(raid, map);
        assertEquals(3, around(raid, 5800, 5800).size(), "topped up, not added to");
        // Discarding one phantom leaves two, so the next tick must add exactly one.
        circling.get(0).discard();
        QuestPhantoms.tick(raid, map);
        assertEquals(3, around(raid, 5800, 5800).size(), "one lost, one replaced");
        assertTrue(around(raid, 5900, 5800).isEmpty(), "no bait, no phantoms");
    }
}
