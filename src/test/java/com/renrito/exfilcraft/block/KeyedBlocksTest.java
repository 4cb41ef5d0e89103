/*
 * Tests blocks that a key item opens: tiered air-drop crates, rusty chests that a plot owner
 * locks, and multi-block vault doors. Each test logs in a player named after its method, passes it
 * through onOverworld and places its blocks at its own coordinates. It then calls useItemOn or
 * useWithoutItem directly and checks the lock state, the key stack's count and the menu the player
 * has open. Refusal messages are read back with lastActionBar.
 */
package com.renrito.exfilcraft.block;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;
import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Blocks a key opens: air-drop crates, rusty chests and vault doors. */
class KeyedBlocksTest {

    /**
     * Server host used by every test here, set once in boot.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static ServerPlayer login(TestInfo info) {
        // Each player is named after its test method, so no two tests share a player.
        return onOverworld(host.login(info.getTestMethod().get().getName(), false));
    }

    // ---- air-drop crates ----

    static AirDropCrateBlockEntity crate(ServerLevel level, BlockPos pos, int lootTier) {
        // Every crate is placed as the tier-1 crate block, and the loot tier is then set on its
        // block entity. For example, setLockedTier(1) gives keyTier() 2, as the first test
        // asserts.
        level.setBlock(pos, ModBlocks.AIR_DROP_CRATE_1.get().defaultBlockState(), 3);
        AirDropCrateBlockEntity be = (AirDropCrateBlockEntity) level.getBlockEntity(pos);
        be.setLockedTier(lootTier);
        return be;
    }

    @Test
    void aCrateOpensOnlyWithTheKeyOfItsTierAndSpendsIt(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(100, 64, 100);
        AirDropCrateBlockEntity be = crate(level, pos, 1);
        AirDropCrateBlock block = ModBlocks.AIR_DROP_CRATE_1.get();
        assertEquals(2, be.keyTier());

        // A bare hand returns CONSUME and shows the required key on the action bar, without
        // opening the crate.
        assertEquals(InteractionResult.CONSUME, block.useWithoutItem(level.getBlockState(pos), level, pos, player, null));
        assertEquals("This crate is locked. You need a Tier 2 Key.", lastActionBar(player));
        ItemStack wrong = new ItemStack(ModItems.TIER_1_KEY.get());
        // A wrong-tier key still returns SUCCESS, but the crate stays locked and the key is not
        // spent.
        assertEquals(InteractionResult.SUCCESS, block.useItemOn(wrong, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, null));
        assertFalse(be.isUnlocked());
        assertEquals(1, wrong.getCount());

        ItemStack keys = new ItemStack(ModItems.TIER_2_KEY.get(), 2);
        // The right key from a stack of 2 unlocks the crate, fills it with rolled loot and spends
        // one key.
        assertEquals(InteractionResult.SUCCESS, block.useItemOn(keys, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, null));
        assertTrue(be.isUnlocked());
        assertTrue(be.isFilled());
        assertFalse(be.getItem(0).isEmpty(), "rolled from the shipped chests/tier_crate_2 table");
        assertEquals(1, keys.getCount());
        // After unlocking, tier() reads -1 while keyTier() stays 2.
        assertEquals(-1, be.tier());
        assertEquals(2, be.keyTier());
        assertTrue(player.containerMenu != player.inventoryMenu, "the crate's menu opens");

        // Once the crate is open, another key passes with TRY_WITH_EMPTY_HAND and a bare hand
        // returns CONSUME; neither spends a key.
        player.closeContainer();
        ItemStack other = new ItemStack(ModItems.TIER_3_KEY.get());
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, block.useItemOn(other, level.getBlockState(pos), level,
                pos, player, InteractionHand.MAIN_HAND, null));
        assertEquals(InteractionResult.CONSUME, block.useWithoutItem(level.getBlockState(pos), level, pos, player, null));
        assertEquals(1, other.getCount());
    }

    @Test
    void aKeyRingHoldingTheKeyUnlocksTheCrateAndLosesOneKey(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(104, 64, 100);
        // Loot tier 2 asks for a Tier 3 key, following the 1 to 2 step above, and the ring holds
        // two of them beside a rusty key.
        AirDropCrateBlockEntity be = crate(level, pos, 2);
        ItemStack ring = new ItemStack(ModItems.KEY_RING.get());
        ring.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(ModItems.RUSTY_KEY.get())),
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(ModItems.TIER_3_KEY.get(), 2)))));
        ModBlocks.AIR_DROP_CRATE_1.get().useItemOn(ring, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, null);
        assertTrue(be.isUnlocked());
        // The ring still has two entries: the tier 3 count drops from 2 to 1 and the rusty key
        // stays.
        BundleContents left = ring.get(DataComponents.BUNDLE_CONTENTS);
        assertEquals(2, left.items().size());
        assertEquals(1, left.itemCopyStream().filter(s -> s.is(ModItems.TIER_3_KEY.get())).findFirst().get().getCount());
    }

    @Test
    void aCrateWithNoTierStaysShutAndBreakingOneDropsItsContents(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(108, 64, 100);
        // The tier-3 crate block, placed without setLockedTier, already reports key tier 3.
        level.setBlock(pos, ModBlocks.AIR_DROP_CRATE_3.get().defaultBlockState(), 3);
        AirDropCrateBlockEntity be = (AirDropCrateBlockEntity) level.getBlockEntity(pos);
        assertEquals(3, be.keyTier());
        be.setItem(0, new ItemStack(Items.DIAMOND, 5));
        // Only playerWillDestroy is called; the check passes if a diamond item entity lies within
        // 2 blocks of the crate.
        ModBlocks.AIR_DROP_CRATE_3.get().playerWillDestroy(level, pos, level.getBlockState(pos), player);
        assertTrue(java.util.stream.StreamSupport.stream(level.getAllEntities().spliterator(), false).anyMatch(e -> e instanceof ItemEntity item
                && item.getItem().is(Items.DIAMOND) && item.blockPosition().closerThan(pos, 2)));
    }

    // ---- rusty chests ----

    @Test
    void thePlotOwnerLocksARustyChestAndOnlyTheLockerUnlocksIt(TestInfo info) {
        ServerPlayer owner = login(info);
        // The visitor is a second player, named with a V suffix.
        ServerPlayer visitor = onOverworld(host.login(info.getTestMethod().get().getName() + "V", false));
        // The chest is placed in the owner's home level, which counts as the owner's plot.
        ServerLevel home = levelOf(ModDimensions.homeLevelKey(owner.getUUID()));
        BlockPos pos = new BlockPos(3, 64, 3);
        RustyChestBlock block = ModBlocks.RUSTY_CHEST.get();
        // The chest starts unlocked, so the first key use is an attempt to lock it.
        home.setBlock(pos, block.defaultBlockState().setValue(RustyChestBlock.UNLOCKED, true), 3);
        ItemStack key = new ItemStack(ModItems.RUSTY_KEY.get());

        // The visitor holds a rusty key but cannot lock the chest.
        block.useItemOn(key, home.getBlockState(pos), home, pos, visitor, InteractionHand.MAIN_HAND, null);
        assertFalse(RustyChestBlock.isLocked(home, pos, home.getBlockState(pos)), "only the plot owner locks");
        // The owner's key locks the chest, records the owner as locker and is not spent.
        block.useItemOn(key, home.getBlockState(pos), home, pos, owner, InteractionHand.MAIN_HAND, null);
        assertTrue(RustyChestBlock.isLocked(home, pos, home.getBlockState(pos)));
        assertEquals(owner.getUUID(), ((RustyChestBlockEntity) home.getBlockEntity(pos)).getLockerUuid());
        assertEquals(1, key.getCount());

        // A copy is used so that whatever the visitor's attempt does cannot change the owner's key
        // count.
        block.useItemOn(key.copy(), home.getBlockState(pos), home, pos, visitor, InteractionHand.MAIN_HAND, null);
        assertTrue(RustyChestBlock.isLocked(home, pos, home.getBlockState(pos)), "a visitor's key does not unlock");
        // A bare hand leaves the chest locked and opens no menu.
        block.useWithoutItem(home.getBlockState(pos), home, pos, owner, null);
        assertTrue(RustyChestBlock.isLocked(home, pos, home.getBlockState(pos)), "a bare hand never unlocks");
        assertTrue(owner.containerMenu == owner.inventoryMenu);
        // The locker's own key unlocks it again, still without spending.
        block.useItemOn(key, home.getBlockState(pos), home, pos, owner, InteractionHand.MAIN_HAND, null);
        assertFalse(RustyChestBlock.isLocked(home, pos, home.getBlockState(pos)));
        assertEquals(1, key.getCount(), "the locker spends no key");
    }

    @Test
    void aLockedChestWithNoLockerSpendsOneRustyKeyAndOpens(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(112, 64, 100);
        RustyChestBlock block = ModBlocks.RUSTY_CHEST.get();
        // The default state with no locker is locked.
        level.setBlock(pos, block.defaultBlockState(), 3);
        assertTrue(RustyChestBlock.isLocked(level, pos, level.getBlockState(pos)));
        RustyChestBlockEntity be = (RustyChestBlockEntity) level.getBlockEntity(pos);
        ItemStack stone = new ItemStack(Items.STONE);
        // A non-key item leaves the chest locked and is not spent.
        block.useItemOn(stone, level.getBlockState(pos), level, pos, player, InteractionHand.MAIN_HAND, null);
        assertTrue(RustyChestBlock.isLocked(level, pos, level.getBlockState(pos)));
        assertEquals(1, stone.getCount());
        ItemStack keys = new ItemStack(ModItems.RUSTY_KEY.get(), 3);
        // A rusty key unlocks it, spends one (3 to 2) and opens the chest menu.
        block.useItemOn(keys, level.getBlockState(pos), level, pos, player, InteractionHand.MAIN_HAND, null);
        assertFalse(RustyChestBlock.isLocked(level, pos, level.getBlockState(pos)));
        assertEquals(2, keys.getCount());
        assertTrue(player.containerMenu != player.inventoryMenu, "the chest opens");
    }

    // ---- vault doors ----

    @Test
    void theVaultDoorKeyOpensTheWholeConnectedDoor(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        VaultDoorBlock door = ModBlocks.VAULT_DOOR.get();
        // Tier 2, facing north; six of these form a 3-wide, 2-high door at z = 200.
        BlockState closed = door.defaultBlockState().setValue(VaultDoorBlock.TIER, 2)
                .setValue(VaultDoorBlock.FACING, Direction.NORTH);
        BlockPos base = new BlockPos(200, 64, 200);
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 2; dy++) {
                level.setBlock(base.offset(dx, dy, 0), closed, 3);
            }
        }
        // One block directly behind the base and one at x + 3 facing east are same-tier neighbours
        // that must stay shut.
        BlockPos behind = base.offset(0, 0, 1);
        level.setBlock(behind, closed, 3);
        BlockPos turned = base.offset(3, 0, 0);
        level.setBlock(turned, closed.setValue(VaultDoorBlock.FACING, Direction.EAST), 3);

        ItemStack wrong = new ItemStack(ModItems.TIER_1_KEY.get());
        // A tier 1 key on the base leaves it closed and names the Tier 2 key in the message.
        door.useItemOn(wrong, closed, level, base, player, InteractionHand.MAIN_HAND, null);
        assertFalse(level.getBlockState(base).getValue(VaultDoorBlock.OPEN));
        assertEquals("This vault is sealed. Open it with a Tier 2 Key.", lastActionBar(player));

        ItemStack key = new ItemStack(ModItems.TIER_2_KEY.get());
        // The key is used on the top middle block (1,1) and all six open. The opening spreads
        // through neighbours that have the same facing and lie in the door's plane.
        assertEquals(InteractionResult.SUCCESS, door.useItemOn(key, closed, level, base.offset(1, 1, 0), player,
                InteractionHand.MAIN_HAND, null));
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 2; dy++) {
                assertTrue(level.getBlockState(base.offset(dx, dy, 0)).getValue(VaultDoorBlock.OPEN), dx + "," + dy);
            }
        }
        assertFalse(level.getBlockState(behind).getValue(VaultDoorBlock.OPEN), "a door behind is not joined");
        assertFalse(level.getBlockState(turned).getValue(VaultDoorBlock.OPEN), "another facing is not joined");
        // The single key is used up.
        assertTrue(key.isEmpty());
        // A bare hand on the opened door returns PASS.
        assertEquals(InteractionResult.PASS, door.useWithoutItem(level.getBlockState(base), level, base, player, null));
    }
}
