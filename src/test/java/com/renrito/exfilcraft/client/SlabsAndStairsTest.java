package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModArcheologyBlocks;
import com.renrito.exfilcraft.registry.ModArcheologyItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The game's slabs and stairs the mod's wood blocks are built on, from the client start: Alice walking with the
 * forward key steps up a bottom slab, and up a flight of stairs she set down by hand.
 */
class SlabsAndStairsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /** The player, standing at stand, uses the held item on the top face of the block at. */
    private static void useOnTopOf(BlockPos stand, BlockPos at) {
        standLookingAt(stand, Vec3.atCenterOf(at).add(0, 0.5, 0));
        key("key.use");
    }

    /** The player, turned south at stand, holds the forward key for the ticks. */
    private static void walkSouth(BlockPos stand, int ticks) {
        standLookingAt(stand, Vec3.atCenterOf(stand.south(3)));
        walk(ticks);
    }

    @Test
    void aliceWalksUpABottomSlab() {
        ServerPlayer p = operatorAt("slabWalker", 16100, 16300);
        BlockPos stand = p.blockPosition();
        BlockPos slab = setDownAhead(p, ModArcheologyItems.ROTTEN_SLAB.get());
        assertEquals(SlabType.BOTTOM, p.level().getBlockState(slab).getValue(SlabBlock.TYPE));
        walkSouth(stand, 10);
        assertEquals(slab.getY() + 0.5, p.getY(), 1.0E-6, "stepped up onto the slab");
        assertEquals(slab, p.blockPosition(), "standing on it");
    }

    @Test
    void aliceWalksUpAFlightOfStairsSheSetDown() {
        ServerPlayer p = operatorAt("stairClimber", 16300, 16300);
        BlockPos stand = p.blockPosition(), floor = stand.below();
        host().run("/give @s " + id(ModArcheologyItems.ROTTEN_STAIRS.get()) + " 2");
        host().run("/give @s " + id(ModArcheologyItems.ROTTEN_PLANKS.get()));
        // Planks under the upper stair, then the stairs from the top down, each set looking south.
        select(p, ModArcheologyItems.ROTTEN_PLANKS.get());
        useOnTopOf(stand, floor.south(3));
        select(p, ModArcheologyItems.ROTTEN_STAIRS.get());
        useOnTopOf(stand, floor.south(3).above());
        useOnTopOf(stand, floor.south(2));
        for (BlockPos at : new BlockPos[] {stand.south(2), stand.south(3).above()}) {
            BlockState stair = p.level().getBlockState(at);
            assertTrue(stair.is(ModArcheologyBlocks.ROTTEN_STAIRS.get()), "a stair at " + at);
            assertEquals(Direction.SOUTH, stair.getValue(StairBlock.FACING), "facing the way she looked");
            assertEquals(Half.BOTTOM, stair.getValue(StairBlock.HALF));
        }
        walkSouth(stand, 15);
        assertEquals(stand.getY() + 2.0, p.getY(), 1.0E-6, "up both stairs, half a block at a time");
        assertEquals(stand.south(3).above(), p.blockPosition().below(), "on the upper stair's step");
    }
}
