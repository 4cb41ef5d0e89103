/*
 * Uses items on blocks through UseOnContext and checks the world, the item's wear or count, and
 * any data left behind. The echo hoe and shovel tests lay out a small patch of ground and count
 * which blocks change. The fertilizer test compares the overworld with the player's home level,
 * found by UUID. The flare test reads its refusal from the action bar.
 */
package com.renrito.exfilcraft.item;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;
import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Items used on the land: echo tools work the ring around the block, fertilizer only at home, flares only in raids. */
class FieldItemsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Puts the tool in the main hand first, then clicks the top face at the block's centre. This
     * UseOnContext constructor takes its level from the player.
     */
    private static InteractionResult useOn(ServerPlayer player, ItemStack tool, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        return tool.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    @Test
    void theEchoHoeTillsTheClickedBlockThenTheEightAroundAndWearsOncePerBlock(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos centre = new BlockPos(1200, 64, 1200);
        // Lays a 3x3 patch of dirt around the centre. The next lines make the south-east corner
        // coarse dirt, cover the north-west corner with stone one block up, and turn the north
        // middle block into stone.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlock(centre.offset(dx, 0, dz), Blocks.DIRT.defaultBlockState(), 3);
            }
        }
        level.setBlock(centre.offset(1, 0, 1), Blocks.COARSE_DIRT.defaultBlockState(), 3);
        level.setBlock(centre.offset(-1, 1, -1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(centre.offset(0, 0, -1), Blocks.STONE.defaultBlockState(), 3);
        ItemStack hoe = new ItemStack(ModItems.ECHO_HOE.get());
        // Of the nine blocks, the centre tills and six neighbours change, while the stone one and
        // the covered one do not. Coarse dirt counts among the six even though it only turns to
        // dirt, giving 1 + 6 = 7 damage.
        assertEquals(InteractionResult.SUCCESS, useOn(player, hoe, centre));
        assertTrue(level.getBlockState(centre).is(Blocks.FARMLAND), "the hoe's own use tills the clicked block");
        assertEquals(7, hoe.getDamageValue(), "the clicked block and the six around it");
        assertTrue(level.getBlockState(centre.offset(1, 0, 0)).is(Blocks.FARMLAND));
        assertTrue(level.getBlockState(centre.offset(1, 0, 1)).is(Blocks.DIRT), "coarse dirt becomes dirt");
        assertTrue(level.getBlockState(centre.offset(-1, 0, -1)).is(Blocks.DIRT), "covered soil stays");
        // Clicking stone returns PASS and the damage stays at 7, so the ring around is not worked
        // when the clicked block cannot be tilled.
        assertEquals(InteractionResult.PASS, useOn(player, hoe, centre.offset(0, 0, -1)), "stone is not tilled");
        assertEquals(7, hoe.getDamageValue(), "and nothing around it either");

        ItemStack shovel = new ItemStack(ModItems.ECHO_SHOVEL.get());
        BlockPos lawn = centre.offset(10, 0, 0);
        level.setBlock(lawn, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        level.setBlock(lawn.east(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        // The shovel turns both grass blocks into paths and wears once per block, two in all.
        assertEquals(InteractionResult.SUCCESS, useOn(player, shovel, lawn));
        assertTrue(level.getBlockState(lawn).is(Blocks.DIRT_PATH) && level.getBlockState(lawn.east()).is(Blocks.DIRT_PATH));
        assertEquals(2, shovel.getDamageValue());
    }

    @Test
    void fertilizerMarksACropOnlyOnAHomePlot(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel overworld = player.level();
        BlockPos pos = new BlockPos(1210, 64, 1200);
        overworld.setBlock(pos, Blocks.WHEAT.defaultBlockState(), 3);
        ItemStack fertilizer = new ItemStack(ModItems.FERTILIZER.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, fertilizer);
        // On the overworld the use still returns SUCCESS, but it spends nothing and marks nothing.
        UseOnContext off = new UseOnContext(overworld, player, InteractionHand.MAIN_HAND, fertilizer,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertEquals(InteractionResult.SUCCESS, fertilizer.getItem().useOn(off));
        assertEquals(2, fertilizer.getCount());
        assertFalse(FertilizedCropData.get(overworld).isFertilized(pos));

        // The home level is looked up by the player's UUID, and the crop there gets the same
        // position as the overworld one.
        ServerLevel home = levelOf(ModDimensions.homeLevelKey(player.getUUID()));
        home.setBlock(pos, Blocks.WHEAT.defaultBlockState(), 3);
        BlockPos stone = pos.east();
        home.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // Wheat at home is marked in that level's FertilizedCropData and one of the two
        // fertilizers is spent. The stone next to it returns PASS and spends none.
        assertEquals(InteractionResult.SUCCESS, fertilizer.getItem().useOn(new UseOnContext(home, player,
                InteractionHand.MAIN_HAND, fertilizer, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))));
        assertTrue(FertilizedCropData.get(home).isFertilized(pos));
        assertEquals(1, fertilizer.getCount());
        assertEquals(InteractionResult.PASS, fertilizer.getItem().useOn(new UseOnContext(home, player,
                InteractionHand.MAIN_HAND, fertilizer, new BlockHitResult(Vec3.atCenterOf(stone), Direction.UP, stone, false))));
        assertEquals(1, fertilizer.getCount());
    }

    @Test
    void anAirDropFlareWorksOnlyInARaid(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ItemStack flare = new ItemStack(ModItems.AIR_DROP_FIREWORK_2.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, flare);
        // Used on the overworld, a flare fails, explains why on the action bar and keeps its
        // count.
        assertEquals(InteractionResult.FAIL, flare.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
        assertEquals("Air-drop fireworks only work out in a raid.", lastActionBar(player));
        assertEquals(1, flare.getCount());
    }
}
