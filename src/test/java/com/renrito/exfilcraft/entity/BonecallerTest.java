package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The Bonecaller: his ward buffs the undead around him, which soak his wounds; he raises more dead. */
class BonecallerTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static <T extends Mob> T spawn(EntityType<T> type, ServerLevel level, double x) {
        T mob = type.create(level, EntitySpawnReason.COMMAND);
        mob.snapTo(x, 64, 10600.5, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void hisWardBuffsNearbyUndeadHandsThemHisTargetAndTheySoakHisDamage(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BonecallerEntity bonecaller = spawn(ModEntities.BONECALLER.get(), level, 10600.5);
        bonecaller.setTarget(player);
        var zombie = spawn(EntityTypes.ZOMBIE, level, 10603.5);
        var skeleton = spawn(EntityTypes.SKELETON, level, 10597.5);
        var pig = spawn(EntityTypes.PIG, level, 10602.5);
        var far = spawn(EntityTypes.ZOMBIE, level, 10620.5);
        bonecaller.customServerAiStep(level);
        assertTrue(bonecaller.isWarded());
        for (Mob dead : List.of(zombie, skeleton)) {
            assertTrue(dead.hasEffect(MobEffects.STRENGTH) && dead.hasEffect(MobEffects.SPEED));
            assertSame(player, dead.getTarget());
        }
        assertFalse(pig.hasEffect(MobEffects.STRENGTH), "only the undead");
        assertFalse(far.hasEffect(MobEffects.STRENGTH), "only within twelve blocks");

        float health = bonecaller.getHealth();
        bonecaller.hurtServer(level, level.damageSources().playerAttack(player), 10f);
        assertEquals(health - Hits.afterArmour(7, 4), bonecaller.getHealth(), 1e-4, "two undead soak 30%, then his armour 4 its share");
    }

    @Test
    void heRaisesThreeTaggedDeadThatTakeUpHisFight(TestInfo info) throws Exception {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BonecallerEntity bonecaller = spawn(ModEntities.BONECALLER.get(), level, 10660.5);
        bonecaller.setTarget(player);
        IllagerSpellsTest.cast(bonecaller, "RaiseDeadGoal");
        List<Mob> raised = level.getEntitiesOfClass(Mob.class, bonecaller.getBoundingBox().inflate(6),
                m -> m.entityTags().contains(BonecallerEntity.RAISED_TAG));
        assertEquals(3, raised.size());
        assertTrue(raised.stream().allMatch(m -> m.getTarget() == player && m.isPersistenceRequired()));
    }
}
