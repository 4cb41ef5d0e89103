/*
 * Exercises reward chests through a shared Host: each test logs in players named after its method,
 * puts a chest at its own spot and calls the block's useWithoutItem directly, as a right-click
 * would. A chest refuses with an action-bar message until its block entity is marked eligible. The
 * first eligible use records a claim for that player and fills a per-player item list, which later
 * opens and the open menu both read and write. Claims and contents are read straight from the
 * block entity rather than through the menu.
 */
package com.renrito.exfilcraft.block;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;
import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Per-player reward chests: sealed until eligible, one roll per player, each player's own copy. */
class RewardChestTest {

    /**
     * Set once before any test runs and reused by all of them, so tests keep apart by player name
     * and block position rather than by a fresh server.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Sums counts across every matching stack, so a reward split over several slots counts as one
     * total: stacks of 3 and 1 give 4, and no match gives 0.
     */
    static int count(List<ItemStack> items, net.minecraft.world.item.Item item) {
        return items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void placingMakesADoubleChestThatSharesOneClaimSet(TestInfo info) {
        ServerPlayer a = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        // The B suffix gives the second player its own name and UUID, so its claim and copy stay
        // apart from the first player's.
        ServerPlayer b = onOverworld(host.login(info.getTestMethod().get().getName() + "B", false));
        ServerLevel level = a.level();
        BlockPos anchor = new BlockPos(300, 64, 300);
        assertTrue(RewardChestBlock.place(level, anchor, "exfilcraft:chests/tomb_reward", Direction.NORTH, false));
        // Direction.NORTH.getClockWise() is EAST, so the partner half sits at 301, 64, 300.
        BlockPos partner = anchor.relative(Direction.NORTH.getClockWise());
        assertEquals(ChestType.LEFT, level.getBlockState(anchor).getValue(ChestBlock.TYPE));
        assertEquals(ChestType.RIGHT, level.getBlockState(partner).getValue(ChestBlock.TYPE));
        RewardChestBlockEntity left = (RewardChestBlockEntity) level.getBlockEntity(anchor);
        RewardChestBlockEntity right = (RewardChestBlockEntity) level.getBlockEntity(partner);
        assertEquals("exfilcraft:chests/tomb_reward", right.lootTable());
        RewardChestBlock block = ModBlocks.REWARD_CHEST.get();

        // A refused use still answers CONSUME, yet no menu opens and no claim is stored on the
        // left half.
        assertEquals(InteractionResult.CONSUME, block.useWithoutItem(level.getBlockState(partner), level, partner, a, null));
        assertEquals("The cache is sealed.", lastActionBar(a));
        assertSame(a.inventoryMenu, a.containerMenu);
        assertFalse(left.hasClaimed(a.getUUID()));

        // Only the left half is made eligible. Opening through the right half afterwards shows
        // that the right half reads eligibility and stores claims through the left one.
        left.setEligible(true);
        block.useWithoutItem(level.getBlockState(partner), level, partner, a, null);
        assertTrue(left.hasClaimed(a.getUUID()), "the right half defers to the left one");
        assertFalse(right.hasClaimed(a.getUUID()));
        AbstractContainerMenu menu = a.containerMenu;
        assertNotSame(a.inventoryMenu, menu);
        // Writing through the open menu's slot 0 must land in the left half's list for this
        // player; both the next assertion and the final reopen rely on it.
        menu.getSlot(0).set(new ItemStack(Items.NETHER_STAR));
        assertTrue(left.instanceFor(a.getUUID()).get(0).is(Items.NETHER_STAR), "the menu writes the player's own copy");

        // Opening through the anchor covers the other half's path, and player b's first use claims
        // for b alone.
        block.useWithoutItem(level.getBlockState(anchor), level, anchor, b, null);
        assertTrue(left.hasClaimed(b.getUUID()));
        assertFalse(b.containerMenu.getSlot(0).getItem().is(Items.NETHER_STAR), "another player sees their own roll");

        // Closing first makes containerMenu fall back before the reopen, so the slot read next
        // comes from the newly opened menu. Finding the star there shows the stored copy is shown
        // again rather than rerolled.
        a.closeContainer();
        block.useWithoutItem(level.getBlockState(anchor), level, anchor, a, null);
        assertTrue(a.containerMenu.getSlot(0).getItem().is(Items.NETHER_STAR), "no second roll");
    }

    @Test
    void theEndChestWaitsForTheDragonThenGivesTheEndRewardKeys(TestInfo info) {
        ServerPlayer a = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = a.level();
        BlockPos pos = new BlockPos(310, 64, 300);
        // Flag 3 both updates neighbours and sends the change to clients; the block entity read
        // just after is created by this call.
        level.setBlock(pos, ModBlocks.END_REWARD_CHEST.get().defaultBlockState(), 3);
        EndRewardChestBlockEntity be = (EndRewardChestBlockEntity) level.getBlockEntity(pos);
        // Used before eligibility, the end chest names the dragon as its condition and records no
        // claim.
        ModBlocks.END_REWARD_CHEST.get().useWithoutItem(level.getBlockState(pos), level, pos, a, null);
        assertEquals("The Ender Dragon must be slain first.", lastActionBar(a));
        assertFalse(be.hasClaimed(a.getUUID()));
        be.setEligible(true);
        ModBlocks.END_REWARD_CHEST.get().useWithoutItem(level.getBlockState(pos), level, pos, a, null);
        List<ItemStack> got = be.instanceFor(a.getUUID());
        // The copy has 27 entries counting empty ones, and count skips those.
        assertEquals(27, got.size());
        assertEquals(1, count(got, ModItems.END_KEY.get()));
        assertEquals(1, count(got, ModItems.NETHER_KEY.get()));
        assertEquals(4, count(got, ModItems.DRAGON_HEART.get()));
        assertEquals(0, count(got, ModItems.DEEP_DARK_KEY.get()));
        assertEquals(1, count(got, Items.DRAGON_EGG));
    }

    @Test
    void theEnderChestGivesTheConfiguredEndKeys(TestInfo info) {
        ServerPlayer a = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = a.level();
        BlockPos pos = new BlockPos(320, 64, 300);
        level.setBlock(pos, ModBlocks.ENDER_REWARD_CHEST.get().defaultBlockState(), 3);
        EnderRewardChestBlockEntity be = (EnderRewardChestBlockEntity) level.getBlockEntity(pos);
        // Made eligible before the first use, so that single use both claims and rolls.
        be.setEligible(true);
        ModBlocks.ENDER_REWARD_CHEST.get().useWithoutItem(level.getBlockState(pos), level, pos, a, null);
        assertTrue(be.hasClaimed(a.getUUID()));
        // The expected number is read from the config at run time, so the check follows whatever
        // count the config holds rather than a fixed one.
        assertEquals((int) ExfilCraftConfig.STRONGHOLD_END_KEY_COUNT.get(),
                count(be.instanceFor(a.getUUID()), ModItems.END_KEY.get()));
    }
}
