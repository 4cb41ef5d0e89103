package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.item.BoomerangItem;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Thrown boomerangs and hatchets hitting a creature or a wall. */
class ThrownWeaponHitsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static IronGolem golem(ServerLevel level, double x) {
        IronGolem golem = EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.COMMAND);
        golem.snapTo(x, 64, 7000.5, 0, 0);
        level.addFreshEntity(golem);
        return golem;
    }

    @Test
    void aBoomerangHitsAndStunsOncePerLegAndARicochetTurnsItHomeForAFreshLeg(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        IronGolem target = golem(level, 7000.5);
        float full = target.getHealth();
        ItemStack thrown = new ItemStack(ModItems.IRON_BOOMERANG.get());
        BoomerangEntity boomerang = new BoomerangEntity(level, player, thrown);
        float hit = BoomerangItem.throwDamage(thrown);
        boomerang.onHitEntity(new EntityHitResult(target));
        assertEquals(full - hit, target.getHealth(), 1e-4);
        assertTrue(target.hasEffect(ModEffects.STUNNED));
        boomerang.onHitEntity(new EntityHitResult(target));
        assertEquals(full - hit, target.getHealth(), 1e-4, "one hit per entity per leg");

        boomerang.setDeltaMovement(new Vec3(0.8, -0.4, 0));
        BlockPos floor = new BlockPos(7002, 63, 7000);
        boomerang.onHitBlock(new BlockHitResult(new Vec3(7002.5, 64, 7000.5), Direction.UP, floor, false));
        assertEquals(0.6, boomerang.getDeltaMovement().x, 1e-9);
        assertEquals(0.3, boomerang.getDeltaMovement().y, 1e-9);
        assertTrue(!boomerang.isInGround());
        target.invulnerableTime = 0; // the return leg comes after the first hit's half second of hurt cooldown
        boomerang.onHitEntity(new EntityHitResult(target));
        assertEquals(full - 2 * hit, target.getHealth(), 1e-4, "the return leg may strike it again");
    }

    @Test
    void aThrownHatchetBouncesBackOffItsTargetAtHalfSpeed(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        ItemStack hatchet = new ItemStack(ModItems.IRON_HATCHET.get());
        // (the thrower's constructor arms loyalty through an accessor mixin, not applied here)
        ThrownHatchetEntity thrown = new ThrownHatchetEntity(ModEntities.THROWN_HATCHET.get(), level) {
            { setPickupItemStack(hatchet); }
        };
        thrown.setDeltaMovement(new Vec3(0, 0, 2));
        thrown.onHitEntity(new EntityHitResult(golem(level, 7010.5)));
        assertEquals(-1.0, thrown.getDeltaMovement().z, 1e-9);
        assertTrue(thrown.getItem().is(ModItems.IRON_HATCHET.get()));
    }
}
