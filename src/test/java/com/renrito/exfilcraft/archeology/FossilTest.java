/*
 * Tests two mod fossils on the overworld. The villager fossil's placement state is computed from a
 * placement context built by hand, so its facing can be compared with the player's look, and a
 * click with no item opens a menu whose slot writes land in the fossil's block entity. The ocelot
 * fossil's empty-hand click reports success but leaves both the block state and the player's open
 * menu untouched. Each test logs in a player named after itself and clears its inventory through
 * onOverworld.
 */
package com.renrito.exfilcraft.archeology;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.archeology.block.FossilBaseWithEntityBlock;
import com.renrito.exfilcraft.archeology.entity.VillagerFossilBlockEntity;
import com.renrito.exfilcraft.archeology.screen.FossilInventoryMenu;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModArcheologyBlocks;
import com.renrito.exfilcraft.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Fossils: placed facing the player; the villager fossil opens its nine-slot inventory. */
class FossilTest {

    @Test
    void aVillagerFossilFacesThePlayerAndOpensItsOwnInventory(TestInfo info) {
        Host host = Host.shared();
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        player.snapTo(0.5, 64, 0.5, 0f, 0f); // yaw 0: looking south
        FossilBaseWithEntityBlock block = (FossilBaseWithEntityBlock) ModArcheologyBlocks.VILLAGER_FOSSIL.get();
        BlockPos pos = new BlockPos(900, 64, 900);
        // The click hits the top face of the block below pos, so the context places at pos; the
        // stone stack only fills the context, and only the player's look decides the facing.
        BlockState placed = block.getStateForPlacement(new BlockPlaceContext(player, InteractionHand.MAIN_HAND,
                new ItemStack(Items.STONE), new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos.below(), false)));
        // The fossil faces the player: looking south, the front points north.
        assertEquals(player.getDirection().getOpposite(), placed.getValue(FossilBaseWithEntityBlock.FACING));
        level.setBlock(pos, placed, 3);
        // No hit result is passed; the empty-hand use is expected not to need one.
        assertEquals(InteractionResult.SUCCESS, block.useWithoutItem(placed, level, pos, player, null));
        assertTrue(player.containerMenu instanceof FossilInventoryMenu);
        assertEquals(ModMenus.FOSSIL_MENU.get(), player.containerMenu.getType());
        // Setting slot 0 through the menu must show up in the block entity, proving the menu is
        // backed by that fossil's own container.
        player.containerMenu.getSlot(0).set(new ItemStack(Items.BONE, 3));
        VillagerFossilBlockEntity fossil = (VillagerFossilBlockEntity) level.getBlockEntity(pos);
        assertTrue(fossil.getItem(0).is(Items.BONE));
        // The container size must equal the entity's declared SLOTS constant.
        assertEquals(VillagerFossilBlockEntity.SLOTS, fossil.getContainerSize());
    }

    @Test
    void anEmptyHandOnABareFossilIsAcceptedAndChangesNothing(TestInfo info) {
        Host host = Host.shared();
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(904, 64, 900);
        // The ocelot fossil is cast below to reach useWithoutItem.
        var block = ModArcheologyBlocks.OCELOT_FOSSIL.get();
        level.setBlock(pos, block.defaultBlockState(), 3);
        BlockState before = level.getBlockState(pos);
        assertEquals(InteractionResult.SUCCESS, ((FossilBaseWithEntityBlock) block).useWithoutItem(before, level, pos, player, null));
        // assertSame: the very same state object is still there, so the click changed nothing on
        // the block.
        assertSame(before, level.getBlockState(pos));
        // The player's own inventory menu stays open, so no other menu was opened.
        assertSame(player.inventoryMenu, player.containerMenu);
    }
}
