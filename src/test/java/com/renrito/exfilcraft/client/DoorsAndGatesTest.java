package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shapes of the game's doors and fence gates, from the client start: shut they stop Alice, open she walks through. */
class DoorsAndGatesTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void aShutAshenDoorStopsAliceAndOpenedByTheUseKeyLetsHerWalkThrough() {
        ServerPlayer p = operatorAt("doorWalkerAlice", -26170, 26330);
        BlockPos door = setDownAhead(p, ModItems.ASHEN_DOOR.get());
        walk(20); // she looks south, at what she set down
        assertEquals(door.getZ() - 0.3, p.getZ(), 0.01, "stopped against the shut door's panel on her side");
        key("key.use");
        assertTrue(p.level().getBlockState(door).getValue(DoorBlock.OPEN), "opened");
        walk(20);
        assertTrue(p.getZ() > door.getZ() + 1.5, "walked through the open doorway: " + p.getZ());
    }

    @Test
    void anAshenFenceGateOpenedByTheUseKeyLetsAliceWalkThrough() {
        ServerPlayer p = operatorAt("gateWalkerAlice", -26370, 26330);
        BlockPos gate = setDownAhead(p, ModItems.ASHEN_FENCE_GATE.get());
        walk(20);
        assertEquals(gate.getZ() + 0.375 - 0.3, p.getZ(), 0.01, "stopped against the shut gate's bar");
        standLookingAt(gate.north(2), Vec3.atCenterOf(gate)); // back where she set it down: the low gate in sight
        key("key.use");
        assertTrue(p.level().getBlockState(gate).getValue(FenceGateBlock.OPEN), "opened");
        walk(20);
        assertTrue(p.getZ() > gate.getZ() + 1.5, "walked through the open gate: " + p.getZ());
    }
}
