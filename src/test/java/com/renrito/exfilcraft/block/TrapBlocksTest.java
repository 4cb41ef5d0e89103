package com.renrito.exfilcraft.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocks that act on what touches them: sculk jaws and cooling basalt. */
class TrapBlocksTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static Animal cowAt(ServerLevel level, double x, double y, double z) {
        Animal cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(cow);
        return cow;
    }

    static boolean snapped(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getValue(SculkJawsBlock.SNAPPED);
    }

    @Test
    void theJawsBiteOnlyInTheMouthAndLetGoAfterSixStruggles() {
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(1100, 64, 1100);
        SculkJawsBlock jaws = (SculkJawsBlock) ModBlocks.SCULK_JAWS.get();
        level.setBlock(pos, jaws.defaultBlockState(), 3);

        Animal edge = cowAt(level, pos.getX() + 0.1, pos.getY(), pos.getZ() + 0.5);
        jaws.stepOn(level, pos, level.getBlockState(pos), edge);
        assertFalse(snapped(level, pos), "the rim is safe");

        Animal cow = cowAt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        float before = cow.getHealth();
        jaws.stepOn(level, pos, level.getBlockState(pos), cow);
        assertTrue(snapped(level, pos));
        assertEquals(before - 3.0F, cow.getHealth(), 1e-4);

        cow.setJumping(true);
        for (int i = 0; i < 5; i++) {
            level.setGameTime(level.getGameTime() + 10);
            jaws.stepOn(level, pos, level.getBlockState(pos), cow);
            assertTrue(snapped(level, pos), "struggle " + (i + 1));
        }
        level.setGameTime(level.getGameTime() + 5);
        jaws.stepOn(level, pos, level.getBlockState(pos), cow);
        assertTrue(snapped(level, pos), "a struggle too soon does not count");
        level.setGameTime(level.getGameTime() + 5);
        jaws.stepOn(level, pos, level.getBlockState(pos), cow);
        assertFalse(snapped(level, pos), "the sixth struggle frees it");

        cow.setJumping(false);
        level.setGameTime(level.getGameTime() + 39);
        jaws.stepOn(level, pos, level.getBlockState(pos), cow);
        assertFalse(snapped(level, pos), "not rearmed yet");
        level.setGameTime(level.getGameTime() + 1);
        jaws.stepOn(level, pos, level.getBlockState(pos), cow);
        assertTrue(snapped(level, pos));
    }

    @Test
    void theJawsOpenWhenTheirVictimHasLeftAndSparesACrouchingOne() {
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(1104, 64, 1100);
        SculkJawsBlock jaws = (SculkJawsBlock) ModBlocks.SCULK_JAWS.get();
        level.setBlock(pos, jaws.defaultBlockState(), 3);
        Animal sneaky = cowAt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        sneaky.setShiftKeyDown(true);
        jaws.stepOn(level, pos, level.getBlockState(pos), sneaky);
        assertFalse(snapped(level, pos));
        Animal cow = cowAt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        jaws.stepOn(level, pos, level.getBlockState(pos), cow);
        assertTrue(snapped(level, pos));
        // The jaws check on their own scheduled ticks, every second tick of the level: nothing steps on them now.
        for (int i = 0; i < 6; i++) level.tick();
        assertTrue(snapped(level, pos), "held within the let-go time");
        for (int i = 0; i < 2; i++) level.tick();
        assertFalse(snapped(level, pos));
    }

    @Test
    void coolingBasaltWaitsWhileOccupiedAndTurnsBackToLava() {
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(1110, 64, 1100);
        CoolingBasaltBlock basalt = ModBlocks.COOLING_BASALT.get();
        level.setBlock(pos, basalt.defaultBlockState(), 3);
        Animal cow = cowAt(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // Setting it down schedules its end 100-160 ticks on; the level's own ticks run it.
        for (int i = 0; i < 180; i++) level.tick();
        assertTrue(level.getBlockState(pos).is(basalt), "someone stands on it");
        cow.discard();
        for (int i = 0; i < 20; i++) level.tick();
        assertTrue(level.getBlockState(pos).is(Blocks.LAVA));

        BlockPos broken = pos.east(2);
        level.setBlock(broken, basalt.defaultBlockState(), 3);
        basalt.playerDestroy(level, null, broken, level.getBlockState(broken), null, net.minecraft.world.item.ItemStack.EMPTY);
        assertTrue(level.getBlockState(broken).is(Blocks.LAVA));
    }
}
