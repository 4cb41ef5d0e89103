/*
 * Digs ponds of two depths in a fresh overworld raid level and calls PillagerBoats.boardOrRelocate
 * on mobs standing in them, checking which mobs end up in a boat and which land on the pond's
 * edge. A second test checks that a pillager entering the raid level twice still holds exactly one
 * PillagerBoatGoal and one SeekBoatGoal, while a pillager in the plain overworld gets no
 * PillagerBoatGoal. The boats config flag is changed inside try/finally so its earlier value comes
 * back even when an assertion fails.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Pillagers settling on deep water crew a boat; on shallow water, or any other mob, they are moved ashore. */
class PillagerBoatsTest {
    /**
     * The two pond centres are 20 blocks apart on x and each pond spans 5 columns, so the ponds
     * never touch.
     */
    private static final BlockPos DEEP = new BlockPos(5500, 64, 5500), SHALLOW = new BlockPos(5520, 64, 5500);
    private final Host host = Host.shared();

    @AfterEach
    void drain() {
        ServerLevel raid = RaidLevels.level(host, "overworld");
        // Replaces each pond's volume with air, reaching 8 below the feet so the deepest pond dug
        // here (5) is covered.
        for (BlockPos at : new BlockPos[] {DEEP, SHALLOW})
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-2, -8, -2), at.offset(2, 0, 2))) raid.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    // A pond dug into the floor, two blocks out on every side: the nearest dry floor is three columns away.
    private static void water(ServerLevel raid, BlockPos feet, int depth) {
        // With feet at y 64 and depth 5, water fills y 59 to 63 across x and z plus or minus 2,
        // and the feet stay above the surface.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-2, -depth, -2), feet.offset(2, -1, 2))) {
            raid.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
        }
    }

    private static void ashore(Mob mob, BlockPos from) {
        // The larger of the x and z distances from the pond's centre column must be exactly 3.0,
        // the first ring outside the pond; for DEEP, x 5503.5 gives 5503.5 - 5500 - 0.5 = 3.
        assertEquals(3.0, Math.max(Math.abs(mob.getX() - from.getX() - 0.5), Math.abs(mob.getZ() - from.getZ() - 0.5)), 1e-6);
        // A y equal to the feet level means the mob stands on the floor beside the pond, not down
        // in the water.
        assertEquals(from.getY(), mob.getY(), 1e-6, "on the floor");
    }

    private static <T extends Mob> T settle(ServerLevel raid, T mob, BlockPos at) {
        // The mob is centred on the column before it is added and handled, so the
        // board-or-relocate call sees it at the pond's centre.
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        raid.addFreshEntity(mob);
        PillagerBoats.boardOrRelocate(raid, mob, at);
        return mob;
    }

    @Test
    void onDeepWaterAPillagerBoardsABoatWhileAZombieOrAShallowSettlerIsSentAshore() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        water(raid, DEEP, 5);
        water(raid, SHALLOW, 2);
        // The current flag value is saved here and restored in the finally block.
        boolean boats = ExfilCraftConfig.PILLAGER_BOATS_ENABLED.get();
        ExfilCraftConfig.PILLAGER_BOATS_ENABLED.set(true);
        try {
            Pillager crew = settle(raid, new Pillager(EntityTypes.PILLAGER, raid), DEEP);
            assertTrue(crew.getVehicle() instanceof Boat, "crews a boat");
            // The boat is placed on the pond's centre column.
            assertEquals(DEEP.getX() + 0.5, crew.getVehicle().getX(), 1e-6);

            Zombie swimmer = settle(raid, new Zombie(EntityTypes.ZOMBIE, raid), DEEP);
            assertNull(swimmer.getVehicle());
            ashore(swimmer, DEEP); // a zombie is moved to the nearest dry land
            Pillager wader = settle(raid, new Pillager(EntityTypes.PILLAGER, raid), SHALLOW);
            assertNull(wader.getVehicle(), "too shallow for a boat");
            ashore(wader, SHALLOW);

            Pillager justAshore = new Pillager(EntityTypes.PILLAGER, raid);
            // Setting DISEMBARK_TICK to the mob's current tickCount marks it as having just come
            // ashore, so the reboard wait is in force.
            justAshore.getPersistentData().putInt(PillagerBoatGoal.DISEMBARK_TICK, justAshore.tickCount);
            assertNull(settle(raid, justAshore, DEEP).getVehicle(), "its boarding is refused while it waits to reboard");

            ExfilCraftConfig.PILLAGER_BOATS_ENABLED.set(false);
            Pillager landlubber = settle(raid, new Pillager(EntityTypes.PILLAGER, raid), DEEP);
            assertNull(landlubber.getVehicle(), "boats turned off");
            ashore(landlubber, DEEP);
            // The AABB of DEEP's single block, inflated by 2, covers the pond, so the boat made
            // for the crew is discarded with it.
            raid.getEntitiesOfClass(Boat.class, new net.minecraft.world.phys.AABB(DEEP).inflate(2), b -> true).forEach(Boat::discard);
            for (Mob m : new Mob[] {crew, swimmer, wader, justAshore, landlubber}) m.discard();
        } finally {
            ExfilCraftConfig.PILLAGER_BOATS_ENABLED.set(boats);
        }
    }

    @Test
    void aRaidPillagerJoinsWithOneBoatRideAndOneBoatSeekGoal() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        Pillager p = new Pillager(EntityTypes.PILLAGER, raid);
        // addFreshEntity returns true when the entity was actually added to the level.
        assertTrue(raid.addFreshEntity(p));
        // Out to the overworld and back: it joins the raid a second time.
        p.teleportTo(host.server().overworld(), 0.5, 64, 0.5, java.util.Set.of(), 0, 0, false);
        p.teleportTo(raid, 0.5, 64, 0.5, java.util.Set.of(), 0, 0, false);
        // The goal checks below then show that joining a second time did not register either goal
        // twice.
        p.discard();
        var goals = p.goalSelector.getAvailableGoals();
        assertEquals(1, goals.stream().filter(w -> w.getGoal() instanceof PillagerBoatGoal).count());
        assertEquals(1, goals.stream().filter(w -> w.getGoal() instanceof SeekBoatGoal).count());
        // This pillager is a control in the server's overworld, not the raid level.
        Pillager wild = new Pillager(EntityTypes.PILLAGER, host.server().overworld());
        assertTrue(host.server().overworld().addFreshEntity(wild));
        wild.discard();
        assertTrue(wild.goalSelector.getAvailableGoals().stream().noneMatch(w -> w.getGoal() instanceof PillagerBoatGoal));
    }
}
