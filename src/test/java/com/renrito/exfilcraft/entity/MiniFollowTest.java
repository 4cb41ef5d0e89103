/*
 * Tests a mini warden's follow goal by looking it up among the mini's registered goals and calling
 * canUse, start and tick directly. The owner moves 4, then 30, then 60 blocks from the mini's
 * start, and each step checks whether the goal takes over. A spectating owner is not followed, and
 * the owner is put back into survival at the end.
 */
package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** A deployed mini follows its owner: it holds station nearby and is brought to the owner's side when left far behind. */
class MiniFollowTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @Test
    void aMiniHoldsStationNearItsOwnerAndJumpsToThemWhenLeftFarBehind(TestInfo info) {
        ServerPlayer owner = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = owner.level();
        owner.teleportTo(10700.5, 64, 10700.5);
        MiniWardenEntity mini = ModEntities.MINI_WARDEN.get().create(level, EntitySpawnReason.COMMAND);
        mini.setOwnerUuid(owner.getUUID());
        // 4 blocks east of the owner, inside the six-block range where the goal stays idle.
        mini.snapTo(10704.5, 64, 10700.5, 0, 0);
        level.addFreshEntity(mini);
        MiniFollowGoal follow = (MiniFollowGoal) mini.goalSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal)
                .filter(MiniFollowGoal.class::isInstance).findFirst().orElseThrow();
        assertFalse(follow.canUse(), "within six blocks it holds station");

        // 30 blocks east: canUse turns true, and a single start and tick must leave the mini
        // within 2 blocks of the owner on x and z.
        owner.teleportTo(10730.5, 64, 10700.5);
        assertTrue(follow.canUse());
        follow.start();
        follow.tick();
        assertTrue(Math.abs(mini.getX() - owner.getX()) <= 2 && Math.abs(mini.getZ() - owner.getZ()) <= 2,
                "brought beside its owner: " + mini.position());

        owner.teleportTo(10760.5, 64, 10700.5);
        // Spectator mode alone makes canUse false even though the owner is now far away.
        owner.setGameMode(GameType.SPECTATOR);
        assertFalse(follow.canUse(), "a spectating owner is not followed");
        owner.setGameMode(GameType.SURVIVAL);
    }
}
