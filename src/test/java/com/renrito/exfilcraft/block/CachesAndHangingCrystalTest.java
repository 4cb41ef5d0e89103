/*
 * Checks three block behaviours on the shared server. A reward chest placed in a player's home
 * dimension opens as a plain chest. The Mother's cache refuses players until it has been placed,
 * and then rolls its contents once per player. Hanging prismarite chains shape themselves and fall
 * when they lose their anchor. Tests that need a player log one in under the test method's name,
 * and every test drives blocks by calling their use and updateShape methods directly instead of
 * ticking the world.
 */
package com.renrito.exfilcraft.block;

import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Reward chests at home, the Mother's cache made eligible by placing it, and hanging prismarite chains. */
class CachesAndHangingCrystalTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @Test
    void aRewardChestInAHomeDimensionOpensAsAPlainChestWithoutRollingOrSealing(TestInfo info) {
        // Unlike the other tests, this login is not passed through onOverworld, so the player
        // stays where login put them. The next assertion expects that to be their home dimension.
        ServerPlayer player = host.login(info.getTestMethod().get().getName(), false);
        ServerLevel home = player.level();
        assertEquals(player.getUUID(), ModDimensions.homeOwner(home.dimension()), "login lands at home");
        BlockPos pos = new BlockPos(40, 90, 40);
        // place must return true for this loot table path and facing in a home level, or the test
        // stops here.
        assertTrue(RewardChestBlock.place(home, pos, "exfilcraft:chests/tomb_reward", Direction.NORTH, false));
        RewardChestBlockEntity be = (RewardChestBlockEntity) home.getBlockEntity(pos);
        // The message count before the click is kept so that any message the click sends, such as
        // a sealed notice, shows up as a difference.
        int messages = player.getSystemMessages().size();
        ModBlocks.REWARD_CHEST.get().useWithoutItem(home.getBlockState(pos), home, pos, player, null);
        assertEquals(messages, player.getSystemMessages().size(), "no sealed message");
        // No claim is recorded for the player, so no per-player roll took place.
        assertFalse(be.hasClaimed(player.getUUID()));
        // An open menu other than the player's inventory menu means a chest screen opened.
        assertNotSame(player.inventoryMenu, player.containerMenu, "the vanilla chest menu");
    }

    @Test
    void aPlacedMotherCacheIsEligibleAtOnceAndRollsOncePerPlayer(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        MotherCacheBlock block = ModBlocks.MOTHER_CACHE.get();
        BlockPos sealed = new BlockPos(330, 64, 300);
        // A cache put down with setBlock alone, without setPlacedBy, is the sealed case.
        level.setBlock(sealed, block.defaultBlockState(), 3);
        assertEquals(InteractionResult.CONSUME, block.useWithoutItem(level.getBlockState(sealed), level, sealed, player, null));
        assertEquals("The cache is sealed.", lastActionBar(player));
        // The player's menu is still the inventory menu, so the sealed cache opened nothing.
        assertSame(player.inventoryMenu, player.containerMenu);

        BlockPos placed = new BlockPos(334, 64, 300);
        level.setBlock(placed, block.defaultBlockState(), 3);
        // Calling setPlacedBy by hand, with an empty stack, is the step that makes this second
        // cache eligible.
        block.setPlacedBy(level, placed, level.getBlockState(placed), player, ItemStack.EMPTY);
        MotherCacheBlockEntity be = (MotherCacheBlockEntity) level.getBlockEntity(placed);
        assertTrue(be.isEligible());
        block.useWithoutItem(level.getBlockState(placed), level, placed, player, null);
        assertTrue(be.hasClaimed(player.getUUID()));
        assertNotSame(player.inventoryMenu, player.containerMenu);
        // A diamond is written into slot 0 of this player's own instance after the first roll.
        // Reopening shows it only if the second use does not roll a fresh instance over it.
        be.instanceFor(player.getUUID()).set(0, new ItemStack(net.minecraft.world.item.Items.DIAMOND));
        // The menu is closed first so that the next use opens a new menu instead of leaving the
        // old one in place.
        player.closeContainer();
        block.useWithoutItem(level.getBlockState(placed), level, placed, player, null);
        assertTrue(player.containerMenu.getSlot(0).getItem().is(net.minecraft.world.item.Items.DIAMOND), "no second roll");
    }

    @Test
    void hangingPrismariteShapesItsChainFromBelowAndFallsWithoutAnAnchor() {
        ServerLevel level = host.server().overworld();
        HangingPrismariteBlock block = (HangingPrismariteBlock) ModBlocks.HANGING_PRISMARITE.get();
        BlockPos top = new BlockPos(5400, 80, 5400);
        // Stone above the top block is the anchor; below(0) is top itself, so the chain fills top,
        // top-1 and top-2.
        level.setBlock(top.above(), Blocks.STONE.defaultBlockState(), 3);
        for (int i = 0; i < 3; i++) level.setBlock(top.below(i), block.defaultBlockState(), 3);
        BlockState[] shaped = new BlockState[3];
        // Shaping runs bottom up (i = 2 first) because each block is shaped from the state below
        // it, and that state must already hold its final shape. Each result is written back before
        // the block above reads it.
        for (int i = 2; i >= 0; i--) {
            BlockPos pos = top.below(i);
            shaped[i] = level.getBlockState(pos).updateShape(level, level, pos, Direction.DOWN, pos.below(),
                    level.getBlockState(pos.below()), level.getRandom());
            level.setBlock(pos, shaped[i], 3);
        }
        // Worked out: top sits over a chain block and becomes COLUMN, the middle becomes FRUSTUM,
        // and the bottom, with air below, becomes TIP.
        assertEquals(HangingPrismariteBlock.Shape.COLUMN, shaped[0].getValue(HangingPrismariteBlock.SHAPE));
        assertEquals(HangingPrismariteBlock.Shape.FRUSTUM, shaped[1].getValue(HangingPrismariteBlock.SHAPE));
        assertEquals(HangingPrismariteBlock.Shape.TIP, shaped[2].getValue(HangingPrismariteBlock.SHAPE));

        level.setBlock(top.above(), Blocks.AIR.defaultBlockState(), 3);
        // With the stone gone, an update from above turns the top block into air.
        BlockState unanchored = level.getBlockState(top).updateShape(level, level, top, Direction.UP, top.above(),
                Blocks.AIR.defaultBlockState(), level.getRandom());
        assertTrue(unanchored.isAir());
        // That air is written back so that the block below then sees an empty neighbour above it
        // and also turns to air, one link per update.
        level.setBlock(top, unanchored, 3);
        BlockPos next = top.below();
        assertTrue(level.getBlockState(next).updateShape(level, level, next, Direction.UP, top, unanchored,
                level.getRandom()).isAir(), "the chain falls from the top down");
    }
}
