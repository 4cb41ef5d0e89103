/*
 * Places a kiln in the overworld and checks that its block entity opens a kiln menu whose canSmelt
 * accepts clay and cobblestone but rejects raw iron. Also checks that getBurnDuration halves the
 * fuel value from a supplied FuelValues table, rounding down.
 */
package com.renrito.exfilcraft.kiln;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModMenus;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.FuelValues;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The kiln: a furnace for kiln inputs only, whose fuel burns half as long. */
class KilnTest {

    @org.junit.jupiter.api.BeforeAll
    static void boot() {
        Host.shared();
    }

    @Test
    void thePlacedKilnOpensAKilnMenuThatSmeltsOnlyKilnInputs(TestInfo info) {
        Host host = Host.shared();
        // The player is named after the test method and only supplies the inventory for the menu.
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(800, 64, 800);
        // Flag 3 both updates neighbours and sends the change to clients, and placing the block
        // creates the kiln block entity read back next.
        level.setBlock(pos, ModBlocks.KILN.get().defaultBlockState(), 3);
        KilnBlockEntity kiln = (KilnBlockEntity) level.getBlockEntity(pos);
        // 9 is just the container id handed to the new menu.
        AbstractContainerMenu menu = kiln.createMenu(9, player.getInventory());
        assertTrue(menu instanceof KilnMenu);
        assertEquals(ModMenus.KILN.get(), menu.getType());
        KilnMenu kilnMenu = (KilnMenu) menu;
        assertTrue(kilnMenu.canSmelt(new ItemStack(Items.CLAY_BALL)));
        assertTrue(kilnMenu.canSmelt(new ItemStack(Items.COBBLESTONE)));
        assertFalse(kilnMenu.canSmelt(new ItemStack(Items.RAW_IRON)));
    }

    @Test
    void fuelBurnsHalfAsLongRoundedDown() {
        KilnBlockEntity kiln = new KilnBlockEntity(BlockPos.ZERO, ModBlocks.KILN.get().defaultBlockState());
        // A custom fuel table fixes the inputs: 1600 halves to 800, 301 to 150 under integer
        // division, 1 to 0, and stone, absent from the table, gives 0.
        FuelValues fuel = new FuelValues(Map.of(Items.COAL, 1600, Items.STICK, 301, Items.PAPER, 1));
        assertEquals(800, kiln.getBurnDuration(fuel, new ItemStack(Items.COAL)));
        assertEquals(150, kiln.getBurnDuration(fuel, new ItemStack(Items.STICK)));
        assertEquals(0, kiln.getBurnDuration(fuel, new ItemStack(Items.PAPER)));
        assertEquals(0, kiln.getBurnDuration(fuel, new ItemStack(Items.STONE)));
    }
}
