/*
 * Runs the centre ambush in order. With one bunker standing, an ambush tick spawns nothing. Once
 * that bunker is marked defeated and the all-bosses hook has run, a locked Mother cache stands
 * near the centre chest spot. Two ambush ticks then wake exactly one Mother. Her death unlocks the
 * cache, records the defeat, tells the player and opens or queues the Deep Dark, and a later tick
 * does not bring her back. Teardown clears every bunker list, the centre flags and the Deep Dark
 * flags after each test, because the server is shared.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.block.MotherCacheBlockEntity;
import com.renrito.exfilcraft.entity.MotherEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The centre of the overworld raid once every bunker is beaten: the Mother's ambush at the locked cache, and her death unlocking it. */
class CentreMotherTest {
    private final Host host = Host.shared();

    @AfterEach
    void handBack() {
        DeepDarkState st = DeepDarkState.get(host.server());
        st.setEarnedOpen(false);
        st.setPendingOpen(false);
        st.setRestartQueued(false);
        RaidData data = RaidData.get(RaidLevels.level(host, "overworld"));
        data.setBunkers(List.of());
        data.setDefeatedBunkers(List.of());
        data.setClearedBunkers(List.of());
        data.setCenterGraceRaids(0);
        // The Mother-defeated flag must be reset, or the next test's ambush would be suppressed.
        data.setCenterMotherDefeated(false);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void restore() {
        RaidLevels.restore(Host.shared(), "overworld", "deepdark");
    }

    /**
     * Collects the living Mothers in the level, cast to MotherEntity so the test can call die and
     * discard on them.
     */
    private static List<MotherEntity> mothers(ServerLevel raid) {
        return raid.getEntities(EntityTypeTest.forClass(MotherEntity.class), MotherEntity::isAlive)
                .stream().map(MotherEntity.class::cast).toList();
    }

    @Test
    void nearingTheLockedCacheWakesOneMotherWhoseDeathUnlocksItAndOpensTheDeepDark() {
        ServerPlayer p = host.login("motherAmbush", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        // Removes any Mother left from earlier runs, so that later size checks count only those
        // spawned here.
        mothers(raid).forEach(MotherEntity::discard);
        data.setBunkers(List.of(new Bunker(300, 300, 40, 20, 1)));
        data.setClearedBunkers(List.of());
        data.setCenterMotherDefeated(false);
        // The returned array holds the centre's x and z, used for the chest spot and the pit floor
        // offset.
        int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
        BlockPos spot = CenterArena.chestSpot(raid, c[0], c[1]);
        p.teleportTo(raid, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, Set.of(), 0, 0, true);

        // Called while the bunker is undefeated, this must spawn nothing; it proves the ambush is
        // gated on the bunkers.
        CenterObjective.tickAmbush(raid, data);
        assertTrue(mothers(raid).isEmpty(), "a bunker still stands");
        data.addDefeatedBunker(0);
        // The cache is searched from one block above the chest spot down to four below, and the
        // loop stops at the first match.
        CenterObjective.onAllBossesDefeated(raid, data, true);
        BlockPos cache = null;
        for (int y = spot.getY() + 1; y >= spot.getY() - 4 && cache == null; y--) {
            BlockPos b = new BlockPos(spot.getX(), y, spot.getZ());
            if (raid.getBlockState(b).is(ModBlocks.MOTHER_CACHE.get())) cache = b;
        }
        assertNotNull(cache, "the locked cache stands at the centre");
        MotherCacheBlockEntity be = (MotherCacheBlockEntity) raid.getBlockEntity(cache);
        // Forces the cache locked, so the later isEligible check shows that the Mother's death is
        // what unlocked it.
        be.setEligible(false);

        raid.setBlock(new BlockPos(c[0] + 10, 40, c[1]), Blocks.STONE.defaultBlockState(), 3); // the pit floor
        CenterObjective.tickAmbush(raid, data);
        // A second ambush tick must not add a second Mother; the size check right after covers
        // both ticks.
        CenterObjective.tickAmbush(raid, data);
        assertEquals(1, mothers(raid).size(), "one Mother erupts");
        MotherEntity mother = mothers(raid).get(0);
        mother.die(raid.damageSources().generic());
        assertTrue(be.isEligible(), "the cache opens");
        assertTrue(data.centerMotherDefeated());
        assertTrue(RaidLevels.said(p, 0).contains("The Mother has fallen. The cache at the center is open."));
        DeepDarkState st = DeepDarkState.get(host.server());
        assertTrue(st.earnedOpen() || st.pendingOpen(), "the Deep Dark opens or is queued");
        // Discarding her body and ticking again checks that the recorded defeat stops a respawn.
        mother.discard();
        CenterObjective.tickAmbush(raid, data);
        assertTrue(mothers(raid).isEmpty(), "she does not come back");
    }
}
