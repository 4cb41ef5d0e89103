/*
 * Tests the Master Supplier and his guard golem. The first test deploys a raider through the
 * network payload after removing every existing supplier and quest NPC. It expects exactly one
 * supplier in the raid afterwards, with one enraged golem near him. The second test builds a
 * supplier by hand, spawns his guard, checks its distance, and tries targets with vetoed. The
 * guard and supplier must refuse each other, while the guard may still target a raider or another
 * villager, and a calm golem may target the supplier. After each test the golems near SUPPLIER are
 * discarded.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.quest.QuestActors;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Master Supplier arrives with a deploy; his enraged guard golem stands a few blocks off, and the two never fight each other. */
class MasterSupplierTest {
    private static final BlockPos SUPPLIER = new BlockPos(5700, 64, 5700);
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        guards(RaidLevels.level(host, "overworld")).forEach(IronGolem::discard);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static List<IronGolem> guards(ServerLevel raid) {
        // Searches 16 blocks out from the supplier's spot horizontally and 400 vertically,
        // counting only golems that are still alive.
        return raid.getEntitiesOfClass(IronGolem.class, new AABB(SUPPLIER).inflate(16, 400, 16), g -> !g.isRemoved());
    }

    /**
     * Sets the target and reports true when it did not take. The target is cleared afterwards so
     * the mob is not left hostile for later checks.
     */
    private static boolean vetoed(net.minecraft.world.entity.Mob who, net.minecraft.world.entity.LivingEntity target) {
        who.setTarget(target);
        boolean refused = who.getTarget() != target;
        who.setTarget(null);
        return refused;
    }

    @Test
    void theShippedSupplierAndHisGuardArriveWithTheFirstDeploy() {
        ServerPlayer p = host.login("supplierDeployer", false);
        ServerLevel raid = fresh(host, "overworld", zone(0, 1_000_000));
        // Clears the recorded quest NPCs and removes any existing supplier so the count below sees
        // only the one this deploy brings.
        RaidData.get(raid).setQuestNpcs(List.of());
        raid.getEntitiesOfClass(Villager.class, new AABB(BlockPos.ZERO).inflate(1_000_000), MasterSupplierEncounter::isSupplier)
                .forEach(Villager::discard);
        int seconds = ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.get();
        // A one-second countdown, waited out by Ticking.until running the server until the player
        // is in the raid.
        ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(1);
        try {
            Net.send(p, new DeployRequestPayload("overworld", true));
            Ticking.until(() -> p.level() == raid);
        } finally {
            ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.set(seconds);
        }
        assertSame(raid, p.level());
        List<Villager> suppliers = raid.getEntitiesOfClass(Villager.class, new AABB(BlockPos.ZERO).inflate(1_000_000),
                MasterSupplierEncounter::isSupplier);
        assertEquals(1, suppliers.size(), "the supplier stands in the raid");
        Villager supplier = suppliers.get(0);
        // Only enraged golems within 9 blocks horizontally and 400 vertically count as his guard.
        List<IronGolem> guard = raid.getEntitiesOfClass(IronGolem.class, supplier.getBoundingBox().inflate(9, 400, 9),
                AngryGolem::isAngry);
        try {
            assertEquals(1, guard.size(), "his guard beside him");
        } finally {
            guard.forEach(IronGolem::discard);
            supplier.discard();
        }
    }

    @Test
    void theSuppliersGuardGolemIsEnragedFiveToEightBlocksOffAndKeepsATruceWithHimOnly() {
        ServerPlayer p = host.login("supplierVisitor", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // The raider stands 12 blocks east, within reach as a target for the guard.
        p.teleportTo(raid, SUPPLIER.getX() + 12.5, 64, SUPPLIER.getZ() + 0.5, Set.of(), 0, 0, true);
        // The supplier is created and stamped but not added to the level; vetoed needs only
        // setTarget.
        Villager supplier = new Villager(EntityTypes.VILLAGER, raid);
        supplier.snapTo(SUPPLIER.getX() + 0.5, SUPPLIER.getY(), SUPPLIER.getZ() + 0.5, 0, 0);
        QuestActors.stamp(supplier, MasterSupplierEncounter.SUPPLIER_ID);
        MasterSupplierEncounter.spawnGuardGolem(raid, SUPPLIER);
        List<IronGolem> spawned = guards(raid);
        assertEquals(1, spawned.size());
        IronGolem guard = spawned.get(0);
        assertTrue(AngryGolem.isAngry(guard));
        // Horizontal distance from the centre of the supplier's block. The accepted band of 4 to 9
        // is wider than the 5 to 8 blocks in the test name.
        double d = Math.hypot(guard.getX() - (SUPPLIER.getX() + 0.5), guard.getZ() - (SUPPLIER.getZ() + 0.5));
        assertTrue(d >= 4 && d <= 9, "a few blocks off: " + d);

        assertTrue(vetoed(guard, supplier), "the guard never turns on the Supplier");
        assertTrue(vetoed(supplier, guard), "nor he on it");
        assertFalse(vetoed(guard, p), "a raider is fair game");
        Villager stranger = new Villager(EntityTypes.VILLAGER, raid);
        assertFalse(vetoed(guard, stranger), "the truce is with the Supplier alone");
        IronGolem calm = new IronGolem(EntityTypes.IRON_GOLEM, raid);
        // A golem that is not enraged may target the supplier, so the truce depends on the guard's
        // enraged state.
        assertFalse(vetoed(calm, supplier), "only an enraged golem is truced");
    }
}
