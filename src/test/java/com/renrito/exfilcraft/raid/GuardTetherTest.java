/*
 * Checks the two ways a guard or boss is kept near its post, using vindicators created in the
 * nether raid level. The mobs are only positioned and never added to the level here.
 * GuardLeash.apply must refuse a mob without a stroll goal. Otherwise it replaces the stroll goal
 * with a capped one at the same priority and a return walk one priority ahead, drops the vanilla
 * home, and makes no change when applied again. BossTether.hold anchors a boss to its spawn block
 * with HOLD_RADIUS, and release keeps that anchor but widens the radius to the guard leash
 * setting.
 */
package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.illager.Vindicator;
import org.junit.jupiter.api.Test;

/** Keeping guards and bosses near their post: the stroll leash and the boss tether. */
class GuardTetherTest {
    private final ServerLevel raid = RaidLevels.level(Host.shared(), "nether");

    private Vindicator mob(double x, double z) {
        Vindicator v = (Vindicator) EntityTypes.VINDICATOR.create(raid, EntitySpawnReason.EVENT);
        v.snapTo(x, 70, z, 0, 0);
        return v;
    }

    @Test
    void theLeashSwapsTheFreeStrollForACappedOneWithAReturnWalkAheadOfItOnce() {
        Vindicator guard = mob(100.5, 100.5);
        // A freshly created vindicator has no RandomStrollGoal for the leash to replace.
        assertFalse(GuardLeash.apply(guard, 100, 100, 8), "nothing to leash without a stroll goal");
        guard.goalSelector.addGoal(6, new RandomStrollGoal(guard, 1.0));
        // A vanilla home far from the post, so the test can show that the leash clears it.
        guard.setHomeTo(new BlockPos(500, 70, 500), 3);
        assertTrue(GuardLeash.apply(guard, 100, 100, 8));
        List<WrappedGoal> goals = List.copyOf(guard.goalSelector.getAvailableGoals());
        // Exactly two goals, so the original stroll goal was replaced, not kept beside the capped
        // one.
        assertEquals(2, goals.size());
        assertTrue(goals.stream().anyMatch(w -> w.getPriority() == 6 && w.getGoal() instanceof RandomStrollGoal), "capped stroll");
        assertTrue(goals.stream().anyMatch(w -> w.getPriority() == 5 && !(w.getGoal() instanceof RandomStrollGoal)), "return walk");
        assertFalse(guard.hasHome(), "the leash replaces the vanilla home");
        assertTrue(GuardLeash.apply(guard, 100, 100, 8));
        // The second apply still returns true but adds no goals.
        assertEquals(2, guard.goalSelector.getAvailableGoals().size(), "applied once");
    }

    @Test
    void aHeldBossStaysWithinFiveOfItsSpawnUntilReleasedToTheGuardRadius() {
        Vindicator boss = mob(200.5, 200.5);
        // release is called before any hold to show it has no effect then.
        BossTether.release(boss);
        assertFalse(boss.hasHome(), "releasing a boss never held changes nothing");
        BossTether.hold(boss);
        assertTrue(BossTether.isHeld(boss));
        assertTrue(boss.isPersistenceRequired());
        assertEquals(new BlockPos(200, 70, 200), boss.getHomePosition());
        assertEquals(BossTether.HOLD_RADIUS, boss.getHomeRadius());
        // The boss is moved 30 blocks away before release; the anchor stays at its spawn block,
        // not where it now stands.
        boss.snapTo(230.5, 70, 200.5, 0, 0);
        BossTether.release(boss);
        assertFalse(BossTether.isHeld(boss));
        assertEquals(new BlockPos(200, 70, 200), boss.getHomePosition(), "the anchor stays");
        assertEquals(ExfilCraftConfig.STRUCTURE_GUARD_LEASH_RADIUS.get(), boss.getHomeRadius());
    }
}
