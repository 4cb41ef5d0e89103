/*
 * Checks KillCredit.playerFor and the owner's lifetime zombie-kill metric as a plot resident's
 * enlistment and squad owner change. A zombie is killed by the resident's mob attack before and
 * after enlisting. playerFor is queried with the owner online, with a random owner, and once for a
 * plain player attack.
 */
package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Kills by an enlisted plot resident count for its online squad owner; other residents credit nobody. */
class ResidentKillCreditTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static long zombieKills(ServerPlayer player) {
        // Reads the count under the zombie's id from the player's metrics, with zero when no entry
        // exists yet.
        return ModAttachments.getMetrics(player).lifetimeMobKills.getOrDefault("minecraft:zombie", 0L);
    }

    static void killedBy(ServerLevel level, PlotVillagerEntity resident) {
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(zombie);
        // Float.MAX_VALUE makes the single hit lethal regardless of the zombie's health.
        zombie.hurtServer(level, level.damageSources().mobAttack(resident), Float.MAX_VALUE);
    }

    @Test
    void anEnlistedResidentsKillIsCreditedToItsOnlineOwnerOnly(TestInfo info) {
        ServerPlayer owner = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = owner.level();
        PlotVillagerEntity resident = ModEntities.PLOT_VILLAGER.get().create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(resident);
        resident.setSquadOwner(owner.getUUID());
        // The baseline is taken after setup, so the checks compare a difference rather than an
        // absolute count.
        long before = zombieKills(owner);

        killedBy(level, resident);
        assertEquals(before, zombieKills(owner), "not enlisted: nobody is credited");
        assertNull(KillCredit.playerFor(level.damageSources().mobAttack(resident)));

        resident.setEnlisted(true);
        assertSame(owner, KillCredit.playerFor(level.damageSources().mobAttack(resident)));
        killedBy(level, resident);
        assertEquals(before + 1, zombieKills(owner));

        // A random UUID names no logged-in player, so no credit may resolve; a direct player
        // attack must still resolve to that player.
        resident.setSquadOwner(UUID.randomUUID());
        assertNull(KillCredit.playerFor(level.damageSources().mobAttack(resident)), "an offline owner gets nothing");
        assertSame(owner, KillCredit.playerFor(level.damageSources().playerAttack(owner)));
    }
}
