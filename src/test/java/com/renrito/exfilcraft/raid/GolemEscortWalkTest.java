/*
 * Tests the golem escort of a tower by making a single tower the raid's only world structure and
 * setting the tower fraction to 1.0. An enraged-tower key is also set before GolemEscort.tick is
 * driven pass by pass. One test checks that a nearby raider raises one escort: a golem leashed to
 * one of two guards, which is jailed when its lead reaches the cell. The other checks that a golem
 * whose guards all die becomes the nearest raider's ally. Before and after each test the
 * structures, the config fraction, the escort state and the jail data are saved or reset.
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
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A tower's golem escort: raised when a raider nears the tower, jailed when its lead guard reaches the cell, freed when its guards die. */
class GolemEscortWalkTest {
    private static final WorldStructure TOWER = new WorldStructure(6000, 64, 6000, 2, 1, "");
    private final Host host = Host.shared();
    /**
     * Saved in arm and put back in tidy, because the raid level and the config outlive this class.
     */
    private List<WorldStructure> structuresBefore;
    private double fraction;

    private ServerLevel raid() {
        return RaidLevels.level(host, "overworld");
    }

    @BeforeEach
    void arm() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        // List.copyOf takes an unchangeable snapshot before the structures are replaced.
        structuresBefore = List.copyOf(data.worldStructures());
        data.setWorldStructures(List.of(TOWER));
        fraction = ExfilCraftConfig.GOLEM_TOWER_FRACTION.get();
        ExfilCraftConfig.GOLEM_TOWER_FRACTION.set(1.0);
        GolemEscort.clearLevel(raid);
        GolemJailData.get(raid).clearAll();
        // tidy resets this to NO_ENRAGED_TOWER.
        GolemJailData.get(raid).setEnragedTower(((long) 1 << 32) | 1L);
    }

    @AfterEach
    void tidy() {
        ServerLevel raid = raid();
        raid.getEntitiesOfClass(IronGolem.class, box(), g -> true).forEach(IronGolem::discard);
        guards().forEach(Pillager::discard);
        RaidData.get(raid).setWorldStructures(structuresBefore);
        ExfilCraftConfig.GOLEM_TOWER_FRACTION.set(fraction);
        GolemEscort.clearLevel(raid);
        GolemJailData.get(raid).clearAll();
        GolemJailData.get(raid).setEnragedTower(GolemJailData.NO_ENRAGED_TOWER);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static AABB box() {
        // A 128-block square centred on the tower, at every height.
        return new AABB(TOWER.x() - 64, -64, TOWER.z() - 64, TOWER.x() + 64, 320, TOWER.z() + 64);
    }

    private List<Pillager> guards() {
        return raid().getEntitiesOfClass(Pillager.class, box(), p -> !p.isRemoved() && p.entityTags().contains("exfilcraft:golem_escort_pillager"));
    }

    private IronGolem escortGolem() {
        List<IronGolem> golems = raid().getEntitiesOfClass(IronGolem.class, box(), g -> !g.isRemoved());
        assertEquals(1, golems.size());
        return golems.get(0);
    }

    /** One escort pass: the escort logic runs on every third game tick. */
    private void pass() {
        ServerLevel raid = raid();
        // Rounds the game time up to the next multiple of 3, always moving forward: 100 becomes
        // (33 + 1) × 3 = 102, and 102 becomes 105.
        raid.setGameTime((raid.getGameTime() / 3 + 1) * 3);
        GolemEscort.tick(raid, RaidData.get(raid));
    }

    private ServerPlayer near(String name, double x, double y, double z) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(raid(), x, y, z, Set.of(), 0, 0, true);
        return p;
    }

    @Test
    void aRaiderNearingTheTowerRaisesOneLeashedEscortThatIsJailedWhenItsLeadReachesTheCell() {
        // 30 blocks east of the tower.
        near("escortWatcher", TOWER.x() + 30.5, 64, TOWER.z() + 0.5);
        pass();
        IronGolem golem = escortGolem();
        assertTrue(GolemEscort.isEscortGolem(golem));
        List<Pillager> men = guards();
        assertEquals(2, men.size(), "two guards walk it in");
        assertTrue(men.contains(golem.getLeashHolder()), "on a guard's leash");
        // A second pass with the raider still near must not raise a second escort.
        pass();
        assertEquals(1, raid().getEntitiesOfClass(IronGolem.class, box(), g -> !g.isRemoved()).size(), "a tower sends one escort");

        Pillager lead = (Pillager) golem.getLeashHolder();
        // The jail below is recorded at this block, x + 4 and z + 4 from the tower.
        lead.snapTo(TOWER.x() + 4.5, TOWER.y(), TOWER.z() + 4.5, 0, 0);
        pass();
        assertTrue(GolemEscort.isJailed(golem));
        assertFalse(GolemEscort.isEscortGolem(golem));
        assertTrue(golem.isNoAi());
        assertNull(golem.getLeashHolder());
        assertEquals(List.of(new GolemJail(TOWER.x() + 4, TOWER.y(), TOWER.z() + 4, false)), GolemJailData.get(raid()).jails());
    }

    @Test
    void anEscortWhoseGuardsAllDieFreesItsGolemToTheNearestRaider() {
        ServerPlayer p = near("escortBreaker", TOWER.x() + 30.5, 64, TOWER.z() + 0.5);
        pass();
        IronGolem golem = escortGolem();
        // Standing 2 blocks from the golem makes this raider the nearest one when it is freed.
        p.teleportTo(raid(), golem.getX() + 2, golem.getY(), golem.getZ(), Set.of(), 0, 0, true);
        guards().forEach(Pillager::discard);
        // Marks the message count so that only messages sent by this pass are read.
        int from = p.getReceivedMessages().size();
        pass();
        assertTrue(GolemEscort.isAlly(golem));
        assertFalse(GolemEscort.isEscortGolem(golem));
        assertEquals(p.getUUID(), GolemEscort.allyOwner(golem));
        assertTrue(RaidLevels.said(p, from).contains("You freed the golem! It will fight at your side!"), RaidLevels.said(p, from));
        assertTrue(GolemJailData.get(raid()).jails().isEmpty(), "a freed golem is never jailed");
    }
}
