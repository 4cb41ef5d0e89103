package com.renrito.exfilcraft.pet;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniWitherEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.Set;

import java.util.stream.StreamSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** A stranded mini is held for until its chunk produces it, then brought to its owner. */
class CompanionRecoveryTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @Test
    void aQueuedMiniIsWaitedForThenBroughtToItsOwnerInAnotherDimension(TestInfo info) {
        ServerPlayer owner = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel nether = host.server().getLevel(Level.NETHER);
        MiniWitherEntity mini = ModEntities.MINI_WITHER.get().create(nether, EntitySpawnReason.COMMAND);
        mini.setOwnerUuid(owner.getUUID());
        mini.snapTo(4000.5, 70, 4000.5, 0, 0);
        assertTrue(CompanionRecovery.queue(host.server(), Level.NETHER, owner.getUUID(), mini.getUUID(),
                new ChunkPos(250, 250), CompanionRecovery.Reason.EXTRACTED));
        assertFalse(CompanionRecovery.queue(host.server(), Level.NETHER, owner.getUUID(), mini.getUUID(),
                new ChunkPos(250, 250), CompanionRecovery.Reason.LOGGED_OUT), "one task per entity");
        CompanionRecovery.tick(host.server());
        assertTrue(CompanionRecovery.pendingEntity(mini.getUUID()), "kept while its chunk has not produced it");

        nether.addFreshEntity(mini);
        CompanionRecovery.tick(host.server());
        assertFalse(CompanionRecovery.pendingEntity(mini.getUUID()));
        assertTrue(StreamSupport.stream(owner.level().getAllEntities().spliterator(), false)
                .anyMatch(e -> e instanceof AbstractMiniEntity m && owner.getUUID().equals(m.getOwnerUuid())
                        && e.distanceTo(owner) < 8), "the mini lands beside its owner");
        assertTrue(nether.getEntity(mini.getUUID()) == null || nether.getEntity(mini.getUUID()).isRemoved());
    }

    @Test
    void atWindowEndOnlyMissingMinisAreQueuedWhileLiveOnesAreForgottenAndPetsStay(TestInfo info) {
        ServerPlayer owner = host.login(info.getTestMethod().get().getName(), false);
        ServerLevel raid = levelOf(ModDimensions.raidLevelKey(RaidMapRegistry.OVERWORLD_ID));
        owner.teleportTo(raid, 4100.5, 64, 4100.5, Set.of(), 0f, 0f, true);
        Animal pet = EntityTypes.COW.create(raid, EntitySpawnReason.COMMAND);
        MiniWitherEntity missing = ModEntities.MINI_WITHER.get().create(raid, EntitySpawnReason.COMMAND);
        MiniWitherEntity live = ModEntities.MINI_WITHER.get().create(raid, EntitySpawnReason.COMMAND);
        for (Mob m : new Mob[] {pet, missing, live}) {
            m.snapTo(4102.5, 64, 4102.5, 0, 0);
            CompanionTracker.note(owner, m);
        }
        missing.setOwnerUuid(owner.getUUID());
        raid.addFreshEntity(live);
        try {
            assertEquals(1, CompanionRecovery.queueForWindowEnd(raid, owner.getUUID(), CompanionRecovery.Reason.WINDOW_END));
            assertTrue(CompanionRecovery.pendingEntity(missing.getUUID()));
            assertTrue(CompanionRecovery.pendingFor(RaidMapRegistry.OVERWORLD_ID));
            assertFalse(CompanionRecovery.pendingEntity(pet.getUUID()), "ordinary pets are left at window end");
            assertFalse(CompanionTracker.isTracked(host.server(), live.getUUID()), "a loaded mini is not stranded");
        } finally {
            raid.addFreshEntity(missing);
            CompanionRecovery.tick(host.server());
            CompanionTracker.clear(host.server(), owner.getUUID());
            onOverworld(owner);
        }
        assertFalse(CompanionRecovery.pendingEntity(missing.getUUID()));
    }
}
