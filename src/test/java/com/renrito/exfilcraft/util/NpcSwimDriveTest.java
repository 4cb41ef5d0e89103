package com.renrito.exfilcraft.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * NPC swimming: a mob stalled in water is taken over and steered at its target, then warped onto dry land when it
 * still makes no progress. (The stand-in has no fluid physics: the swimmer stays where it is until warped.)
 */
class NpcSwimDriveTest {
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        level = Host.shared().server().overworld();
    }

    // A zombie in a two-deep pool dug into the overworld floor (its top is y=63), feet and eyes in the water.
    private static Zombie swimmerAt(int x, int z) {
        for (int y = 62; y <= 63; y++) level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        Zombie swimmer = new Zombie(EntityTypes.ZOMBIE, level);
        swimmer.snapTo(x + 0.5, 62, z + 0.5, 0, 0);
        level.addFreshEntity(swimmer);
        return swimmer;
    }

    @Test
    void aStalledSwimmerIsDrivenTowardsItsTargetAfterThirtyTicksAndWarpedAshoreAfterAHundredAndTwenty() {
        Zombie swimmer = swimmerAt(10500, 10000);

        assertFalse(NpcWater.handle(swimmer, 10520.5, 10000.5), "the pathfinder keeps control at first");
        for (int i = 0; i < 30; i++) NpcWater.waterTick(swimmer);
        assertFalse(NpcWater.handle(swimmer, 10520.5, 10000.5), "a first tick banks the distance, then 29 stalls");
        NpcWater.waterTick(swimmer);
        assertTrue(NpcWater.handle(swimmer, 10520.5, 10000.5), "stalled thirty ticks: the water AI drives");
        swimmer.setDeltaMovement(Vec3.ZERO);
        NpcWater.waterTick(swimmer);
        double swim = ExfilCraftConfig.NPC_SWIM_SPEED.get();
        assertEquals(swim * 0.25, swimmer.getDeltaMovement().x, 1e-6, "ramps up by a quarter of the swim speed");
        assertEquals(0.0, swimmer.getDeltaMovement().z, 1e-6);
        assertTrue(swimmer.getDeltaMovement().y > 0, "buoyancy");

        for (int i = 32; i < 120; i++) NpcWater.waterTick(swimmer);
        assertEquals(new Vec3(10500.5, 62, 10000.5), swimmer.position(), "not yet");
        NpcWater.waterTick(swimmer);
        assertEquals(new Vec3(10520.5, 64, 10000.5), swimmer.position(), "onto the dry floor at the target");
        assertFalse(NpcWater.handle(swimmer, 10520.5, 10000.5), "the warp starts the stall count over");
    }

    @Test
    void theSwimStateLastsAGraceWindowOnceOutOfDeepWaterThenGivesControlBack() {
        Zombie swimmer = swimmerAt(10540, 10000);
        NpcWater.handle(swimmer, 10560.5, 10000.5);
        for (int i = 0; i < 31; i++) NpcWater.waterTick(swimmer);
        assertTrue(NpcWater.handle(swimmer, 10560.5, 10000.5));

        swimmer.setPos(10540.5, 66, 10000.5); // hopped out: over the air, out of the water
        for (int i = 0; i < 39; i++) NpcWater.waterTick(swimmer);
        assertTrue(NpcWater.handle(swimmer, 10560.5, 10000.5), "still within the 40-tick grace");
        NpcWater.waterTick(swimmer);
        assertFalse(NpcWater.handle(swimmer, 10560.5, 10000.5), "grace spent: movement goes back to the caller");
    }
}
