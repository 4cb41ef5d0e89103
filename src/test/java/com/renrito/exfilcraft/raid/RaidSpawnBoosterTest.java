package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.Net;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The managed hostile population of a raid: spawns around a raider in raid gear, the stray cull and the dimension cap trim, looters spared. */
class RaidSpawnBoosterTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "deepdark", "nether", "overworld"); // the maps it lays a zone into
    }

    private static Zombie managed(ServerLevel raid, double x) {
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid);
        z.snapTo(x, 64, 0.5, 0, 0);
        z.getPersistentData().putBoolean("exfilcraft:managed", true);
        assertTrue(raid.addFreshEntity(z));
        return z;
    }

    private ServerLevel raidWithPlayer(String name) {
        return raidWithPlayer(name, "deepdark");
    }

    private ServerLevel raidWithPlayer(String name, String mapId) {
        ServerPlayer p = host.login(name, false);
        ServerLevel raid = fresh(host, mapId, zone(0, 1_000_000));
        // Hostiles the booster drew to earlier tests' raiders, walked up to where they stood, would count here too.
        List.copyOf(raid.getEntities(EntityTypeTest.forClass(Mob.class),
                m -> m.getPersistentData().getBooleanOr("exfilcraft:managed", false))).forEach(Mob::discard);
        p.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        return raid;
    }

    private static WeightedList<MobSpawnSettings.SpawnerData> monstersAt(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).value().getMobSettings().getMobs(MobCategory.MONSTER);
    }

    @Test
    void hostilesOfTheBiomesRoamAroundARaiderInTheOverworldNetherAndEndRaidsInRaidGear() {
        for (String map : List.of("overworld", "nether", "end")) {
            ServerPlayer p = host.login("booster_" + map, false);
            ServerLevel landed = RaidLevels.deployPlanned(host, p, map);
            // A planned layout can land the raider in a biome that lists no monsters (the overworld's mushroom
            // fields): the next deploy moves the window to another region.
            for (int tries = 0; monstersAt(landed, p.blockPosition()).unwrap().isEmpty(); tries++) {
                host.logout(p);
                p = host.login("booster_" + map + tries, false);
                landed = RaidLevels.deployPlanned(host, p, map);
            }
            ServerLevel raid = landed;
            AABB around = p.getBoundingBox().inflate(ExfilCraftConfig.RAID_SPAWN_RADIUS.get());
            Predicate<Mob> managed = m -> m.getPersistentData().getBooleanOr("exfilcraft:managed", false);
            Ticking.until(() -> raid.getEntitiesOfClass(Mob.class, around, managed).size() >= 2);
            List<Mob> spawned = raid.getEntitiesOfClass(Mob.class, around, managed);
            assertTrue(spawned.size() >= 2, "hostiles around the raider in the " + map + " raid: " + spawned);
            assertTrue(spawned.stream().allMatch(m -> m instanceof Enemy && monstersAt(raid, m.blockPosition()).unwrap().stream()
                    .anyMatch(w -> w.value().type() == m.getType())), "of its biome's monsters: " + spawned);
            assertTrue(spawned.stream().allMatch(m -> m.getPersistentData().getBooleanOr("exfilcraft:gear_rolled", false)),
                    "each one's raid gear was rolled");
            spawned.forEach(Mob::discard);
            host.logout(p);
        }
    }

    @Test
    void straysBeyondTheSpawnRadiusAreCulledButLootersAreSpared() {
        ServerLevel raid = raidWithPlayer("boosterStrays");
        int far = ExfilCraftConfig.RAID_SPAWN_RADIUS.get() + 32 + 10;
        Zombie near = managed(raid, far - 20);
        Zombie stray = managed(raid, far);
        Zombie looter = managed(raid, -far);
        looter.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        looter.setGuaranteedDrop(EquipmentSlot.MAINHAND);
        RaidSpawnBooster.tick(host.server(), raid, RaidManager.mapForLevelPublic(raid));
        assertFalse(near.isRemoved());
        assertTrue(stray.isRemoved());
        assertFalse(looter.isRemoved());
        assertFalse(looter.getPersistentData().getBooleanOr("exfilcraft:managed", false), "no longer counted");
        assertTrue(looter.isPersistenceRequired());
        near.discard();
        looter.discard();
    }

    @Test
    void overTheDimensionCapTheFarthestAreTrimmedAndThoseCloseToAPlayerKept() {
        ServerLevel raid = raidWithPlayer("boosterCap");
        int max = ExfilCraftConfig.RAID_DIMENSION_HOSTILE_MAX.get();
        ExfilCraftConfig.RAID_DIMENSION_HOSTILE_MAX.set(2);
        Zombie close = managed(raid, 10);
        Zombie mid = managed(raid, 30);
        Zombie farther = managed(raid, 50);
        Zombie farthest = managed(raid, 70);
        Zombie close2 = managed(raid, -10);
        try {
            RaidSpawnBooster.tick(host.server(), raid, RaidManager.mapForLevelPublic(raid));
        } finally {
            ExfilCraftConfig.RAID_DIMENSION_HOSTILE_MAX.set(max);
        }
        assertFalse(close.isRemoved(), "inside the inner radius");
        assertFalse(close2.isRemoved(), "inside the inner radius");
        assertTrue(farthest.isRemoved());
        assertTrue(farther.isRemoved());
        assertTrue(mid.isRemoved(), "three over the cap of two: the three trimmable ones go");
        close.discard();
        close2.discard();
    }

    @Test
    void aPlayersCrowdIsTrimmedToTheLocalTargetItsMapReadsFromTheConfig() {
        ServerLevel nether = raidWithPlayer("boosterNetherTarget", "nether");
        ServerLevel deep = raidWithPlayer("boosterOverworldTarget", "deepdark");
        int netherTarget = ExfilCraftConfig.NETHER_HOSTILE_TARGET.get();
        int day = ExfilCraftConfig.OVERWORLD_DAY_HOSTILE_TARGET.get();
        int night = ExfilCraftConfig.OVERWORLD_NIGHT_HOSTILE_TARGET.get();
        ExfilCraftConfig.NETHER_HOSTILE_TARGET.set(1);
        ExfilCraftConfig.OVERWORLD_DAY_HOSTILE_TARGET.set(500);
        ExfilCraftConfig.OVERWORLD_NIGHT_HOSTILE_TARGET.set(500);
        List<Zombie> inNether = List.of(managed(nether, 30), managed(nether, 40), managed(nether, 50));
        List<Zombie> inDeep = List.of(managed(deep, 30), managed(deep, 40), managed(deep, 50));
        try {
            RaidSpawnBooster.tick(host.server(), nether, RaidManager.mapForLevelPublic(nether));
            RaidSpawnBooster.tick(host.server(), deep, RaidManager.mapForLevelPublic(deep));
        } finally {
            ExfilCraftConfig.NETHER_HOSTILE_TARGET.set(netherTarget);
            ExfilCraftConfig.OVERWORLD_DAY_HOSTILE_TARGET.set(day);
            ExfilCraftConfig.OVERWORLD_NIGHT_HOSTILE_TARGET.set(night);
        }
        assertEquals(List.of(false, true, true), inNether.stream().map(Zombie::isRemoved).toList(),
                "the nether target of 1 keeps the nearest");
        assertEquals(List.of(false, false, false), inDeep.stream().map(Zombie::isRemoved).toList(),
                "the deep dark reads the overworld targets");
        inNether.forEach(Zombie::discard);
        inDeep.forEach(Zombie::discard);
    }
}
