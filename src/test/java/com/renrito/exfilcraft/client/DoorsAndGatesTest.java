package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The shapes of the game's doors and fence gates, from the client start: shut they stop Alice, open she walks through,
 * and the crosshair passes through an open doorway.
 */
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

    @Test
    void aliceAttackThroughAnOpenDoorwayReachesTheZombieBeyondAndTheDoorStays() {
        ServerPlayer p = operatorAt("doorwayFighterAlice", -26570, 26330);
        BlockPos door = setDownAhead(p, ModItems.ASHEN_DOOR.get());
        key("key.use");
        BlockPos beyond = door.south();
        hold(p, Items.ZOMBIE_SPAWN_EGG);
        // From the side, clear of the door.
        standLookingAt(beyond.east(2), Vec3.atCenterOf(beyond.below()).add(0, 0.5, 0));
        key("key.use");
        Zombie zombie = p.level().getEntitiesOfClass(Zombie.class, new AABB(beyond), Entity::isAlive).getFirst();
        standLookingAt(door.north(), zombie.getBoundingBox().getCenter()); // through the middle of the doorway
        key("key.attack");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the zombie was hit");
        BlockState left = p.level().getBlockState(door);
        assertTrue(left.getBlock() instanceof DoorBlock && left.getValue(DoorBlock.OPEN), "the door stays open: " + left);
    }
}
