package com.renrito.exfilcraft.saw;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModMenus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The table saw: a log put in offers the shipped cuts, a chosen cut fills the result and each taken cut uses one input. */
class TableSawTest {

    @Test
    void aLogOffersItsCutsAndAChosenCutIsOfferedUntilTheInputRunsOut(TestInfo info) {
        ServerPlayer player = onOverworld(Host.shared().login(info.getTestMethod().get().getName(), false));
        BlockPos at = new BlockPos(7, 64, 7);
        player.level().setBlock(at, ModBlocks.TABLE_SAW.get().defaultBlockState(), 3);
        player.level().getBlockState(at).useWithoutItem(player.level(), player,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, false));
        TableSawMenu menu = (TableSawMenu) player.containerMenu;
        assertEquals(ModMenus.TABLE_SAW.get(), menu.getType());
        assertFalse(menu.getSlot(TableSawMenu.INPUT_SLOT).mayPlace(new ItemStack(Items.STONE)));
        assertFalse(menu.getSlot(TableSawMenu.RESULT_SLOT).mayPlace(new ItemStack(Items.STICK)));

        // two oak logs shift-clicked from the first hotbar slot (menu slot 29, after the 27 main-row slots)
        player.getInventory().setItem(0, new ItemStack(Items.OAK_LOG, 2));
        menu.quickMoveStack(player, 29);
        assertEquals(2, menu.getSlot(TableSawMenu.INPUT_SLOT).getItem().getCount());
        assertEquals(1, menu.options().size());
        assertTrue(ItemStack.matches(new ItemStack(Items.OAK_PLANKS, 4), menu.options().get(0)));
        assertEquals(-1, menu.selectedIndex());
        assertTrue(menu.getSlot(TableSawMenu.RESULT_SLOT).getItem().isEmpty());
        assertFalse(menu.clickMenuButton(player, 1));
        assertFalse(menu.clickMenuButton(player, -1));
        assertTrue(menu.clickMenuButton(player, 0));
        ItemStack cut = menu.getSlot(TableSawMenu.RESULT_SLOT).getItem();
        assertTrue(ItemStack.matches(new ItemStack(Items.OAK_PLANKS, 4), cut));
        menu.getSlot(TableSawMenu.RESULT_SLOT).onTake(player, cut);
        assertEquals(1, menu.getSlot(TableSawMenu.INPUT_SLOT).getItem().getCount());
        assertTrue(menu.getSlot(TableSawMenu.RESULT_SLOT).getItem().is(Items.OAK_PLANKS), "the same cut again");
        menu.getSlot(TableSawMenu.RESULT_SLOT).onTake(player, menu.getSlot(TableSawMenu.RESULT_SLOT).getItem());
        assertFalse(menu.hasInput());
        assertTrue(menu.getSlot(TableSawMenu.RESULT_SLOT).getItem().isEmpty());

        menu.getSlot(TableSawMenu.INPUT_SLOT).set(new ItemStack(ModItems.ASHEN_PLANKS.get()));
        assertEquals(-1, menu.selectedIndex(), "another wood clears the choice");
        assertEquals(List.of(ModItems.ASHEN_SLAB.get(), ModItems.ASHEN_STAIRS.get()),
                menu.options().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void aTableSawBrokenOnThePlotComesBackAsAnItem(TestInfo info) {
        ServerPlayer player = Host.shared().login(info.getTestMethod().get().getName(), false);
        BlockPos floor = player.blockPosition().offset(1, -1, 0);
        assertTrue(Placing.place(player, floor, new ItemStack(ModItems.TABLE_SAW.get())));
        assertTrue(Hands.breaks(player, player.level(), floor.above(), player.level().getBlockState(floor.above())));
        Ticking.until(() -> player.getInventory().countItem(ModItems.TABLE_SAW.get()) == 1);
        assertEquals(1, player.getInventory().countItem(ModItems.TABLE_SAW.get()), "picked up again");
    }
}
