package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/**
 * Spells of the Archevoker and the Sorcerer. The stand-in runs no AI, so each spell is cast through its own goal's
 * casting step (found among the mob's registered goals).
 */
class IllagerSpellsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static void cast(Mob caster, String goal) throws ReflectiveOperationException {
        Goal found = caster.goalSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal)
                .filter(g -> g.getClass().getSimpleName().equals(goal)).findFirst().orElseThrow();
        Method perform = found.getClass().getDeclaredMethod("performSpellCasting");
        perform.setAccessible(true);
        perform.invoke(found);
    }

    static void floor(ServerLevel level, int x, int z) {
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) level.setBlock(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState(), 3);
        }
    }

    static ArchevokerEntity archevoker(ServerLevel level, int x, ServerPlayer target) {
        floor(level, x, 9700);
        ArchevokerEntity caster = ModEntities.ARCHEVOKER.get().create(level, EntitySpawnReason.COMMAND);
        caster.snapTo(x + 0.5, 64, 9700.5, 0, 0);
        level.addFreshEntity(caster);
        caster.setTarget(target);
        return caster;
    }

    static List<ArchevokerEntity> decoys(ServerLevel level, ArchevokerEntity caster) {
        return level.getEntitiesOfClass(ArchevokerEntity.class, caster.getBoundingBox().inflate(6),
                e -> e.isAlive() && e.isDecoy());
    }

    @Test
    void theArchevokerVanishesBehindFourFrailDecoysAndReappearsWhenTheLastOneFalls(TestInfo info) throws Exception {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        ArchevokerEntity caster = archevoker(level, 9700, player);
        cast(caster, "VanishGoal");
        assertTrue(caster.isVanished());
        assertTrue(caster.hasEffect(MobEffects.INVISIBILITY));
        List<ArchevokerEntity> decoys = decoys(level, caster);
        assertEquals(4, decoys.size());
        for (ArchevokerEntity decoy : decoys) {
            assertEquals(20f, decoy.getMaxHealth());
            assertSame(caster, decoy.illusionRoot());
            assertSame(player, decoy.getTarget());
            assertFalse(decoy.shouldDropExperience());
        }
        for (int i = 0; i < 3; i++) decoys.get(i).hurtServer(level, level.damageSources().playerAttack(player), 50f);
        assertTrue(caster.isVanished(), "one decoy still stands");
        decoys.get(3).hurtServer(level, level.damageSources().playerAttack(player), 50f);
        assertFalse(caster.isVanished());
        assertFalse(caster.hasEffect(MobEffects.INVISIBILITY));
    }

    @Test
    void theRealArchevokersDeathFadesItsDecoysAndItsFangRingEncirclesTheTarget(TestInfo info) throws Exception {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        ArchevokerEntity caster = archevoker(level, 9730, player);
        cast(caster, "VanishGoal");
        List<ArchevokerEntity> decoys = decoys(level, caster);
        assertEquals(4, decoys.size());
        caster.hurtServer(level, level.damageSources().playerAttack(player), 500f);
        assertTrue(decoys.stream().allMatch(ArchevokerEntity::isRemoved));

        player.teleportTo(9760.5, 64, 9700.5);
        floor(level, 9760, 9700);
        ArchevokerEntity ringer = archevoker(level, 9790, player);
        cast(ringer, "FangRingGoal");
        List<EvokerFangs> fangs = level.getEntitiesOfClass(EvokerFangs.class, new AABB(player.blockPosition()).inflate(4));
        assertEquals(12, fangs.size());
        assertTrue(fangs.stream().allMatch(f -> Math.abs(f.distanceTo(player) - 3.0) < 0.6), "a ring of radius 3");
        assertTrue(fangs.stream().allMatch(f -> f.getY() == 64.0), "standing on the stone floor");
    }

    @Test
    void theSorcerersFlameSetsItsTargetAlightAndItsBlinkMovesItAway(TestInfo info) throws Exception {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        player.teleportTo(9820.5, 64, 9700.5);
        SorcererEntity sorcerer = ModEntities.SORCERER.get().create(level, EntitySpawnReason.COMMAND);
        sorcerer.snapTo(9824.5, 64, 9700.5, 0, 0);
        level.addFreshEntity(sorcerer);
        sorcerer.setTarget(player);
        float health = player.getHealth();
        boolean guarded = ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.get();
        ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.set(false); // idle test time would shield him
        try {
            cast(sorcerer, "ConjureFlamesGoal");
        } finally {
            ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.set(guarded);
        }
        assertTrue(player.getRemainingFireTicks() > 0);
        assertEquals(health - 3f, player.getHealth(), 1e-4);

        cast(sorcerer, "BlinkGoal");
        assertFalse(sorcerer.getX() == 9824.5 && sorcerer.getZ() == 9700.5, "blinked");
        assertTrue(Math.abs(sorcerer.getX() - 9824.5) <= 8 && Math.abs(sorcerer.getZ() - 9700.5) <= 8);
    }
}
