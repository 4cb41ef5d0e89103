package com.renrito.exfilcraft.saw;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModMenus;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The table saw menu: a chosen cut fills the result and each taken cut uses one input. */
class TableSawTest {

    @Test
    void aChosenCutIsOfferedUntilTheInputRunsOutAndANewInputClearsTheChoice(TestInfo info) {
        ServerPlayer player = onOverworld(Host.shared().login(info.getTestMethod().get().getName(), false));
        TableSawMenu menu = new TableSawMenu(11, player.getInventory());
        assertEquals(ModMenus.TABLE_SAW.get(), menu.getType());
        assertFalse(menu.getSlot(TableSawMenu.INPUT_SLOT).mayPlace(new ItemStack(Items.STONE)));
        assertFalse(menu.getSlot(TableSawMenu.RESULT_SLOT).mayPlace(new ItemStack(Items.STICK)));
        menu.getSlot(TableSawMenu.INPUT_SLOT).set(new ItemStack(Items.OAK_LOG, 2));
        menu.acceptOptions(List.of(new ItemStack(Items.STICK, 2), new ItemStack(Items.BOWL)));
        assertEquals(-1, menu.selectedIndex());
        assertTrue(menu.getSlot(TableSawMenu.RESULT_SLOT).getItem().isEmpty());
        assertFalse(menu.clickMenuButton(player, 2));
        assertFalse(menu.clickMenuButton(player, -1));
        assertTrue(menu.clickMenuButton(player, 0));
        ItemStack cut = menu.getSlot(TableSawMenu.RESULT_SLOT).getItem();
        assertTrue(cut.is(Items.STICK));
        assertEquals(2, cut.getCount());
        menu.getSlot(TableSawMenu.RESULT_SLOT).onTake(player, cut);
        assertEquals(1, menu.getSlot(TableSawMenu.INPUT_SLOT).getItem().getCount());
        assertTrue(menu.getSlot(TableSawMenu.RESULT_SLOT).getItem().is(Items.STICK), "the same cut again");
        menu.getSlot(TableSawMenu.RESULT_SLOT).onTake(player, menu.getSlot(TableSawMenu.RESULT_SLOT).getItem());
        assertFalse(menu.hasInput());
        assertTrue(menu.getSlot(TableSawMenu.RESULT_SLOT).getItem().isEmpty());
        menu.getSlot(TableSawMenu.INPUT_SLOT).set(new ItemStack(Items.BIRCH_LOG));
        assertEquals(-1, menu.selectedIndex(), "another wood clears the choice");
    }
}
