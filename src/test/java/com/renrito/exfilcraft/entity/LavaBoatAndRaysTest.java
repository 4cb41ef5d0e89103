package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.entity.boat.LavaBoat;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Boats that ride on lava, and rays that zap or sting what brushes them (players only in raids). */
class LavaBoatAndRaysTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @Test
    void aLavaBoatRisesToTheLavaSurfaceAndIsSlowedButIgnoresDryGround() {
        ServerLevel level = host.server().overworld();
        BlockPos lava = new BlockPos(9900, 63, 9800);
        level.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        LavaBoat boat = ModEntities.BRIMWOOD_BOAT.get().create(level, EntitySpawnReason.COMMAND);
        boat.snapTo(9900.5, 63.2, 9800.5, 0, 0);
        level.addFreshEntity(boat);
        assertTrue(boat.canBoatInFluid(level.getFluidState(lava)));
        boat.setDeltaMovement(1.0, -0.5, 0);
        boat.tick();
        double surface = 63 + level.getFluidState(lava).getHeight(level, lava);
        // The boat floats on a fluid it may boat in, so it comes up to the surface itself, above the lift's draft.
        assertEquals(surface, boat.getY(), 1e-6);
        assertEquals(0.0, boat.getDeltaMovement().y);
        assertTrue(boat.getDeltaMovement().x < 1.0, "lava drags the boat");

        LavaBoat dry = ModEntities.BRIMWOOD_BOAT.get().create(level, EntitySpawnReason.COMMAND);
        dry.snapTo(9910.5, 63.2, 9800.5, 0, 0);
        level.addFreshEntity(dry);
        dry.setDeltaMovement(Vec3.ZERO);
        dry.tick();
        assertEquals(63.2, dry.getY(), 1e-6);
    }

    static AbstractFish ray(ServerLevel level, String id, double x, double z) {
        AbstractFish ray = ModEntities.fishType(id).create(level, EntitySpawnReason.COMMAND);
        ray.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(ray);
        return ray;
    }

    // The brush is a chance roll each step (5% for an electric ray, 10% for a stingray).
    static void brushUntilHurt(AbstractFish ray, LivingEntity victim) {
        float health = victim.getHealth();
        for (int i = 0; i < 600 && victim.getHealth() == health; i++) ray.aiStep();
    }

    @Test
    void anElectricRayZapsAMobThatTouchesItAndAStingrayPoisonsIt(TestInfo info) {
        ServerLevel level = host.server().overworld();
        AbstractFish electric = ray(level, "electric_ray", 9920.5, 9800.5);
        var zapped = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        zapped.snapTo(9920.5, 64, 9800.5, 0, 0);
        level.addFreshEntity(zapped);
        float full = zapped.getHealth();
        brushUntilHurt(electric, zapped);
        assertEquals(full - 3f, zapped.getHealth(), 1e-4);
        assertFalse(zapped.hasEffect(MobEffects.POISON));

        AbstractFish sting = ray(level, "stingray", 9930.5, 9800.5);
        var stung = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        stung.snapTo(9930.5, 64, 9800.5, 0, 0);
        level.addFreshEntity(stung);
        brushUntilHurt(sting, stung);
        assertEquals(full - 1f, stung.getHealth(), 1e-4);
        assertEquals(150, stung.getEffect(MobEffects.POISON).getDuration());
    }

    @Test
    void aRayLeavesPlayersAloneOutsideARaidButStingsThemInOne(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel overworld = player.level();
        player.teleportTo(9940.5, 64, 9800.5);
        AbstractFish calm = ray(overworld, "stingray", 9940.5, 9800.5);
        float full = player.getHealth();
        for (int i = 0; i < 300; i++) calm.aiStep();
        assertEquals(full, player.getHealth());

        ServerLevel raid = levelOf(ModDimensions.raidLevelKey("end"));
        player.teleportTo(raid, 9940.5, 64, 9800.5, Set.of(), 0f, 0f, true);
        AbstractFish stinger = ray(raid, "stingray", 9940.5, 9800.5);
        stinger.setNoAi(true); // held where the player stands: its own mind would swim it off from him
        Hits.withoutLagImmunity(() -> brushUntilHurt(stinger, player));
        assertEquals(full - 1f, player.getHealth(), 1e-4);
        assertTrue(player.hasEffect(MobEffects.POISON));
        stinger.discard();
        calm.discard();
        player.teleportTo(overworld, 0.5, 64, 0.5, Set.of(), 0f, 0f, true);
    }
}
