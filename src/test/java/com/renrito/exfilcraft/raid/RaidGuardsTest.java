/*
 * Covers the raid's guard spawners against hand-set RaidData in the overworld raid. Each test
 * calls the spawners' tick methods directly or moves a player across chunk borders. The bunker
 * test expects one guard ring once a player is inside and a boss group staged once. It also
 * expects the vault breached only when the last boss dies. The tower test expects a trip between
 * 60 and 40 blocks off. The patrol test expects a patrol only by day and only when no one stands
 * at its spawn spot, and the golem test one roaming golem three to four chunks away. After each
 * test the lists are emptied and every live entity with one of the three guard tags is discarded.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The raid's guards: bunker rings and bosses, tower garrisons, and the patrols and golem armed in chunks. */
class RaidGuardsTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidData data = RaidData.get(RaidLevels.level(host, "overworld"));
        data.setBunkers(List.of());
        data.setWorldStructures(List.of());
        data.setPatrolArmedChunks(List.of());
        data.setGolemArmedChunks(List.of());
        for (String tag : List.of(BunkerGuardians.GUARD_TAG, PillagerTower.RING_TAG, OverworldPatrols.TAG)) {
            tagged(RaidLevels.level(host, "overworld"), tag).forEach(Entity::discard);
        }
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    /**
     * Keeps only live entities, so killed guards drop out of later counts.
     */
    private static List<Entity> tagged(ServerLevel raid, String tag) {
        return raid.getEntities(EntityTypeTest.forClass(Entity.class), e -> e.entityTags().contains(tag) && e.isAlive())
                .stream().map(Entity.class::cast).toList();
    }

    /**
     * Filters by a square, not a circle: x and z must each be within r, and y is ignored.
     */
    private static List<Entity> near(List<Entity> all, double x, double z, double r) {
        return all.stream().filter(e -> Math.abs(e.getX() - x) <= r && Math.abs(e.getZ() - z) <= r).toList();
    }

    // The raider steps a chunk west and back, entering his chunk again.
    private void enterChunk(ServerPlayer p) {
        // A 16-block step always crosses a chunk border, since chunks are 16 wide, so the step
        // back counts as entering the chunk again.
        double x = p.getX();
        p.teleportTo(x - 16, p.getY(), p.getZ());
        p.teleportTo(x, p.getY(), p.getZ());
    }

    @Test
    void aRaiderInsideABunkerRaisesItsRingOnceAndTheVaultDoorItsBossWhoseDeathBreachesTheVault() {
        ServerPlayer p = host.login("bunkerIntruder", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        Bunker bunker = new Bunker(1200, 1200, 40, 24, 2);
        data.setBunkers(List.of(bunker));
        // The bunker's flags are looked up under a key built from its centre coordinates.
        long key = RaidData.bunkerKey(1200, 1200);
        BunkerGuardians.tick(raid, data);
        assertFalse(data.isBunkerGuarded(key), "nobody inside yet");
        p.teleportTo(raid, 1205.5, 40, 1200.5, Set.of(), 0, 0, true);
        BunkerGuardians.tick(raid, data);
        // A second tick with the player still inside must not raise a second ring; the count below
        // checks that.
        BunkerGuardians.tick(raid, data);
        List<Entity> guards = near(tagged(raid, BunkerGuardians.GUARD_TAG), 1200, 1200, 64);
        // The expected count is patrol size plus 2, which the message ties to one tier above 1.
        assertEquals(ExfilCraftConfig.PILLAGER_PATROL_SIZE.get() + 2, guards.size(), "patrol size + 2 per tier above 1, once");
        assertTrue(data.isBunkerGuarded(key));
        assertTrue(guards.stream().noneMatch(BunkerGuardians::isBunkerBoss), "a grid bunker's boss waits behind its door");

        assertTrue(BunkerGuardians.spawnBossFor(raid, p.blockPosition()));
        // A second call for the same spot must return false and stage nothing.
        assertFalse(BunkerGuardians.spawnBossFor(raid, p.blockPosition()), "staged once");
        List<Entity> bosses = near(tagged(raid, BunkerGuardians.GUARD_TAG), 1200, 1200, 64).stream()
                .filter(BunkerGuardians::isBunkerBoss).toList();
        assertFalse(bosses.isEmpty());
        Entity first = bosses.get(0);
        p.teleportTo(raid, first.getX() + 2, first.getY(), first.getZ(), Set.of(), 0, 0, true);
        String breach = "The wall behind the boss splits open. Something is humming in the dark beyond it.";
        for (int i = 0; i < bosses.size(); i++) {
            LivingEntity boss = (LivingEntity) bosses.get(i);
            boss.kill(raid);
            boolean last = i == bosses.size() - 1;
            // Checked after each kill: with three bosses the expected values run false, false,
            // true.
            assertEquals(last, RaidLevels.said(p, 0).contains(breach), "breached only when the whole group is down");
        }
        assertTrue(BunkerRooms.isVaultBreached(raid, bunker));
        // A breach alone must not mark the bunker cleared.
        assertFalse(data.isBunkerCleared(key), "the crystal, not the boss, clears a grid bunker");
    }

    @Test
    void aTowerTripsOnceWhenARaiderComesWithinRangeAndIsGarrisoned() {
        ServerPlayer p = host.login("towerTripper", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setWorldStructures(List.of(new WorldStructure(1400, 60, 1400, 2, 1, "")));
        data.setTriggeredTowers(List.of());
        p.teleportTo(raid, 1460.5, 60, 1400.5, Set.of(), 0, 0, true);
        PillagerTowers.tick(raid, data);
        // At 60 blocks nothing trips, while at 40 below it does, so the trigger range lies between
        // those distances.
        assertTrue(data.triggeredTowers().isEmpty(), "60 blocks off: not yet");
        p.teleportTo(raid, 1440.5, 60, 1400.5, Set.of(), 0, 0, true);
        PillagerTowers.tick(raid, data);
        PillagerTowers.tick(raid, data);
        // The tower key packs x into the high 32 bits and z into the low 32.
        assertEquals(List.of(((long) 1400 << 32) | 1400), data.triggeredTowers());
        assertEquals(ExfilCraftConfig.PILLAGER_PATROL_SIZE.get(),
                near(tagged(raid, PillagerTower.RING_TAG), 1400, 1400, 20).size(), "a factionless raider meets the base garrison");
        // Emptied again so the trip does not carry into other tests.
        data.setTriggeredTowers(List.of());
    }

    @Test
    void enteringAnArmedChunkByDaySendsOnePatrolAheadUnlessSomeoneStandsThere() {
        ServerPlayer p = host.login("patrolTrigger", false);
        ServerPlayer blocker = host.login("patrolBlocker", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        raid.setDayTime(24000L * 5 + 1000);
        p.teleportTo(raid, 1600.5, 64, 1600.5, Set.of(), 0, 0, true);
        // Block to chunk coordinates by shifting right 4 bits: 1600 >> 4 is chunk 100.
        long armed = ChunkPos.pack(1600 >> 4, 1600 >> 4);
        // Listed twice, so the disarm later must remove duplicates too.
        data.setPatrolArmedChunks(List.of(armed, armed));
        // The spawn distance ahead in blocks: the configured chunk count times 16. The blocker
        // stands exactly that far ahead along z.
        int ahead = ExfilCraftConfig.OVERWORLD_PATROL_SPAWN_AHEAD_CHUNKS.get() * 16;
        blocker.teleportTo(raid, 1600.5, 64, 1600.5 + ahead, Set.of(), 0, 0, true);
        enterChunk(p);
        assertEquals(2, data.patrolArmedChunks().size(), "deferred: a patrol never pops up beside a raider");
        assertTrue(near(tagged(raid, OverworldPatrols.TAG), 1600, 1600 + ahead, 8).isEmpty());

        blocker.teleportTo(raid, 1900.5, 64, 1900.5, Set.of(), 0, 0, true);
        raid.setDayTime(24000L * 5 + 13000);
        enterChunk(p);
        assertEquals(2, data.patrolArmedChunks().size(), "no patrols at night");
        raid.setDayTime(24000L * 5 + 1000);
        enterChunk(p);
        // Only with the spawn spot free and daylight does entering disarm the chunk.
        assertTrue(data.patrolArmedChunks().isEmpty(), "the chunk is disarmed, duplicates too");
        List<Entity> patrol = near(tagged(raid, OverworldPatrols.TAG), 1600, 1600 + ahead, 4); // members spread 3 blocks off the base
        assertTrue(patrol.size() >= 1 && patrol.size() <= ExfilCraftConfig.OVERWORLD_PATROL_SIZE.get(), "" + patrol.size());
        assertTrue(patrol.stream().anyMatch(e -> e instanceof PatrollingMonster m && m.isPatrolLeader()));
    }

    @Test
    void enteringAGolemArmedChunkLetsLooseOneRoamingGolemThreeToFourChunksOff() {
        ServerPlayer p = host.login("golemTrigger", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        p.teleportTo(raid, 1800.5, 64, 1800.5, Set.of(), 0, 0, true);
        // 1800 >> 4 is chunk 112. Only the entered chunk must be disarmed; the far one at (0, 0)
        // stays.
        data.setGolemArmedChunks(List.of(ChunkPos.pack(1800 >> 4, 1800 >> 4), ChunkPos.pack(0, 0)));
        enterChunk(p);
        assertEquals(List.of(ChunkPos.pack(0, 0)), data.golemArmedChunks());
        // Restricted to golems within 70 blocks of the player, so golems elsewhere in the shared
        // level are not counted.
        List<IronGolem> roaming = raid.getEntities(EntityTypeTest.forClass(IronGolem.class), AngryGolem::isRoaming)
                .stream().map(IronGolem.class::cast).filter(g -> Math.hypot(g.getX() - 1800.5, g.getZ() - 1800.5) < 70).toList();
        assertEquals(1, roaming.size());
        double d = Math.hypot(roaming.get(0).getX() - 1800.5, roaming.get(0).getZ() - 1800.5);
        // Three to four chunks is 48 to 64 blocks; the check allows 2 blocks of slack either way.
        assertTrue(d >= 46 && d <= 66, "" + d);
        // Discarded because the golem carries no guard tag, so the cleanup after each test would
        // leave it in the level.
        roaming.get(0).discard();
    }
}
