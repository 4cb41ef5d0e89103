/*
 * Spawns the Mother with an arena set on her own block and checks three behaviours. The first is
 * her maximum health and attack damage against the config after applyDifficulty. The second is the
 * emerge sequence, driven by sixty direct ticks, and the third is the half-health enrage, driven
 * by two generic hits. The brood helper counts only spiders that have left her, so riders still
 * aboard are kept out of that count.
 */
package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The Mother of the Center of the Earth: configured strength, an untouchable rise that ends in a slam, and her enrage. */
class MotherTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Creates her with the COMMAND reason at y 64, adds her to the level, and centres her arena on
     * her own block with 32 as its size argument.
     */
    static MotherEntity mother(ServerLevel level, double x, double z) {
        MotherEntity mother = ModEntities.MOTHER.get().create(level, EntitySpawnReason.COMMAND);
        mother.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(mother);
        mother.setArena(BlockPos.containing(x, 64, z), 32);
        return mother;
    }

    /**
     * Counts cave spiders within 8 blocks of her block that carry the brood tag and are not
     * passengers.
     */
    static int brood(ServerLevel level, MotherEntity mother) {
        return level.getEntitiesOfClass(CaveSpider.class, new AABB(mother.blockPosition()).inflate(8),
                s -> s.entityTags().contains(MotherEntity.BROOD_TAG) && !s.isPassenger()).size();
    }

    @Test
    void herHealthScalesWithThePlayersInTheArenaAndHerBiteWithTheConfig() {
        MotherEntity mother = mother(host.server().overworld(), 10100.5, 9900.5);
        // applyDifficulty(3) must give the configured base health plus the per-player amount
        // twice, with current health set to that maximum. applyDifficulty(0) must fall back to the
        // base alone.
        mother.applyDifficulty(3);
        double hp = ExfilCraftConfig.CENTER_MOTHER_HEALTH.get() + 2 * ExfilCraftConfig.CENTER_MOTHER_HEALTH_PER_PLAYER.get();
        assertEquals(hp, mother.getMaxHealth(), 1e-4);
        assertEquals(hp, mother.getHealth(), 1e-4);
        assertEquals(ExfilCraftConfig.CENTER_MOTHER_ATTACK_DAMAGE.get(), mother.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        mother.applyDifficulty(0);
        assertEquals(ExfilCraftConfig.CENTER_MOTHER_HEALTH.get(), mother.getMaxHealth(), 1e-4);
    }

    @Test
    void sheRisesUntouchableThroughTheFloorThenSlamsAndLetsHerBroodOut(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        player.teleportTo(10150.5, 64, 9905.5);
        MotherEntity mother = mother(level, 10150.5, 9900.5);
        // The player stands five blocks south; beginEmerge must sink her below y 64, darken the
        // player and make her refuse the hit.
        mother.beginEmerge(64);
        assertTrue(mother.isEmerging());
        assertTrue(mother.getY() < 64);
        assertTrue(player.hasEffect(MobEffects.DARKNESS));
        assertFalse(mother.hurtServer(level, level.damageSources().playerAttack(player), 5f));
        float health = player.getHealth();
        // Sixty ticks run inside Hits.withoutLagImmunity. Afterwards she must stand at exactly y
        // 64, be damageable, have hurt the player, and have released exactly four brood spiders.
        Hits.withoutLagImmunity(() -> {
            for (int i = 0; i < 60; i++) mother.tick();
        });
        assertFalse(mother.isEmerging());
        assertEquals(64.0, mother.getY(), 1e-9);
        assertFalse(mother.isInvulnerable());
        assertTrue(player.getHealth() < health, "the surfacing slam");
        assertEquals(4, brood(level, mother));
    }

    @Test
    void atHalfHealthSheEnragesSpeedsUpAndEmptiesHerBelly(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        MotherEntity mother = mother(level, 10200.5, 9900.5);
        mother.populateBelly();
        assertEquals(20, mother.getPassengers().size());
        double calm = mother.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Health starts two points over half. The first 1-point hit keeps her above half, may shed
        // at most one of the twenty riders, and leaves speed unchanged. The 2-point hit then
        // brings her to exactly half, which must drop every rider and set speed to 0.3 outright.
        mother.setHealth(mother.getMaxHealth() * 0.5f + 2f);
        assertTrue(mother.hurtServer(level, level.damageSources().generic(), 1f));
        assertTrue(mother.getPassengers().size() >= 19, "above half: at most one baby drops");
        assertEquals(calm, mother.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(mother.hurtServer(level, level.damageSources().generic(), 2f));
        assertEquals(0, mother.getPassengers().size());
        assertEquals(0.3, mother.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }
}
