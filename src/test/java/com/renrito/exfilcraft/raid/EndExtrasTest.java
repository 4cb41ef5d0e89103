/*
 * Places the End structures in a fresh End raid level through the op spawn command and checks what
 * appears with them. First it counts the shadow villagers around a village. Then it walks to new
 * spots along x, placing one spike per spot, until a spike gets a crystal, and checks where that
 * crystal stands. Entities found by the test are discarded so that later tests do not see them.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.entity.ShadowVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shipped End structures as they are placed: a village gets its shadow villagers, a spike may get a crystal on top. */
class EndExtrasTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "end");
    }

    /** Stands the op at x, facing south, with ground 12 blocks ahead where the structure goes. */
    private static AABB standBefore(ServerPlayer op, ServerLevel raid, int x) {
        op.teleportTo(raid, x + 0.5, 64, 3000.5, Set.of(), 0, 0, true);
        // Flag 3 updates the neighbours and sends the change to clients.
        raid.setBlock(new BlockPos(x, 63, 3012), Blocks.END_STONE.defaultBlockState(), 3);
        // A box of 25 blocks on each side, centred on the placement spot, so it catches the
        // entities the structure places around itself.
        return new AABB(new BlockPos(x, 64, 3012)).inflate(12);
    }

    @Test
    void anEndVillageGetsShadowVillagersAndASpikeACrystalForItsChest() {
        ServerPlayer op = host.login("endDresser", true);
        ServerLevel raid = fresh(host, "end", zone(-300, 1_000_000));
        AABB village = standBefore(op, raid, 3000);
        // A successful spawn command returns 1.
        assertEquals(1, host.run(op, "exfilcraft structures spawn end_village"));
        List<ShadowVillagerEntity> folk = raid.getEntitiesOfClass(ShadowVillagerEntity.class, village);
        // The villagers are removed before the count is checked, so even a failing assertion
        // leaves none of them behind.
        folk.forEach(ShadowVillagerEntity::discard);
        assertTrue(folk.size() >= 4, "villagers on the plaza: " + folk.size());

        // Half the spikes roll a crystal, by where they stand.
        EndCrystal crystal = null;
        // Tries up to 16 spots at x = 3100, 3140 … 3700 and stops at the first crystal. The spots
        // are 40 apart, which is more than the 25-block boxes, so no spike's box reaches its
        // neighbour's.
        for (int x = 3100; x < 3100 + 40 * 16 && crystal == null; x += 40) {
            AABB spike = standBefore(op, raid, x);
            assertEquals(1, host.run(op, "exfilcraft structures spawn end_spike"));
            List<EndCrystal> on = raid.getEntitiesOfClass(EndCrystal.class, spike);
            if (!on.isEmpty()) crystal = on.get(0);
        }
        assertNotNull(crystal, "some spike got a crystal");
        // The crystal stands in the block where the chest would be, which is air, with the spike's
        // obsidian directly under it.
        assertTrue(raid.getBlockState(crystal.blockPosition()).isAir(), "in place of the chest on top");
        assertTrue(raid.getBlockState(crystal.blockPosition().below()).is(Blocks.OBSIDIAN));
        crystal.discard();
    }
}
