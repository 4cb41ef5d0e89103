/*
 * Checks that when a nether raid window ends, a mini wither owned by a player at home is taken out
 * of the raid and put beside that player. The mini is created in a fresh nether raid, given the
 * owner's UUID and placed at (120.5, 70, 120.5). Elapsed ticks are set one short of the window, so
 * a single host tick ends it. The test then expects the phase back at OPEN and no live owned mini
 * left in the raid level. It also expects one owned mini near the owner at home.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.entity.MiniWitherEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Before a window closes, the minis left in the raid are taken out to their owners rather than lost with it. */
class RaidEvacuationTest {
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        // Only the nether level is changed here, so only it is handed back.
        RaidLevels.restore(Host.shared(), "nether");
    }

    @Test
    void aMiniLeftInTheRaidIsBroughtToItsOwnerAtHomeWhenTheWindowEnds() {
        ServerPlayer owner = host.login("evacuatedOwner", false);
        assertTrue(ModDimensions.isHomeLevel(owner.level().dimension()));
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        MiniWitherEntity mini = ModEntities.MINI_WITHER.get().create(raid, EntitySpawnReason.COMMAND);
        mini.setOwnerUuid(owner.getUUID());
        mini.snapTo(120.5, 70, 120.5, 0, 0);
        raid.addFreshEntity(mini);
        // One tick short of the window, so the host tick below is the one that closes it.
        RaidData.get(raid).setElapsedTicks(RaidManager.windowTicks(raid) - 1);
        host.tick();
        assertEquals(RaidPhase.OPEN, RaidData.get(raid).phase(), "the window reopened");
        assertTrue(raid.getEntities(EntityTypeTest.forClass(MiniWitherEntity.class),
                m -> owner.getUUID().equals(m.getOwnerUuid()) && !m.isRemoved()).isEmpty(), "no longer in the raid");
        // distanceToSqr under 64 means within 8 blocks of the owner.
        assertTrue(owner.level().getEntities(EntityTypeTest.forClass(MiniWitherEntity.class),
                m -> owner.getUUID().equals(m.getOwnerUuid())).stream().anyMatch(m -> ((Entity) m).distanceToSqr(owner) < 64),
                "beside its owner at home");
    }
}
