/*
 * Checks the Repairsmith's pricing in RepairsmithEconomy and its menu on the shared test host.
 * Prices are a material base times prior work plus one. A percentage discount lowers the price but
 * keeps it at 1 or more, and canRepair applies a ceiling that takes no discount. The menu tests
 * log in a player named after the test method, fill the gear and pay slots directly, and read the
 * preview and the result slot.
 */
package com.renrito.exfilcraft.repair;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The Repairsmith: base cost by material times prior work, the rescue discount, the ceiling and the menu. */
class RepairsmithTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Ten points of damage make the stack need repair; priorWork becomes the REPAIR_COST component
     * only when positive, so 0 or less leaves it absent.
     */
    static ItemStack worn(Item item, int priorWork) {
        ItemStack stack = new ItemStack(item);
        stack.setDamageValue(10);
        if (priorWork > 0) stack.set(DataComponents.REPAIR_COST, priorWork);
        return stack;
    }

    @Test
    void costIsTheMaterialBaseTimesPriorWorkPlusOne() {
        // Bases by material here: wood 1, iron and gold 2, diamond 3, netherite and the echo sword
        // 5. A diamond sword with prior work 2 costs 3 × (2 + 1) = 9, and prior work -4 is never
        // stored, so it costs 3.
        assertEquals(1, RepairsmithEconomy.cost(worn(Items.WOODEN_SWORD, 0)));
        assertEquals(2, RepairsmithEconomy.cost(worn(Items.IRON_SWORD, 0)));
        assertEquals(2, RepairsmithEconomy.cost(worn(Items.GOLDEN_HELMET, 0)));
        assertEquals(3, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, 0)));
        assertEquals(5, RepairsmithEconomy.cost(worn(Items.NETHERITE_SWORD, 0)));
        assertEquals(5, RepairsmithEconomy.cost(worn(ModItems.ECHO_SWORD.get(), 0)));
        assertEquals(9, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, 2)));
        assertEquals(3, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, -4)));
        // An undamaged stack costs 0 from cost, yet costIfDamaged still quotes 3; a stick has no
        // base and is not serviceable.
        assertEquals(0, RepairsmithEconomy.cost(new ItemStack(Items.DIAMOND_SWORD)));
        assertEquals(3, RepairsmithEconomy.costIfDamaged(new ItemStack(Items.DIAMOND_SWORD)));
        assertEquals(0, RepairsmithEconomy.cost(new ItemStack(Items.STICK)));
        assertFalse(RepairsmithEconomy.isServiceable(new ItemStack(Items.STICK)));
    }

    @Test
    void discountRoundsAndNeverGoesBelowOneAndTheCeilingIgnoresIt() {
        // 25% off 9 is 6.75, expected as 7. 100% or more would reach 0 or below and is held at 1,
        // and 0% leaves 9.
        assertEquals(7, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, 2), 25));
        assertEquals(1, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, 2), 100));
        assertEquals(1, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, 2), 250));
        assertEquals(9, RepairsmithEconomy.cost(worn(Items.DIAMOND_SWORD, 2), 0));
        // With a netherite base of 5, prior work 229 gives 5 × 230 = 1150 and passes, while 230
        // gives 1155 and fails. An undamaged stack cannot be repaired at all.
        assertTrue(RepairsmithEconomy.canRepair(worn(Items.NETHERITE_SWORD, 229)));
        assertFalse(RepairsmithEconomy.canRepair(worn(Items.NETHERITE_SWORD, 230)));
        assertFalse(RepairsmithEconomy.canRepair(new ItemStack(Items.IRON_SWORD)));
    }

    @Test
    void aDaggerIsRepairedOnlyWhenDepletedAndComesBackRefilled() {
        // A dagger with blades left costs nothing despite its damage; only once BLADES_SPENT
        // reaches DaggerItem.BLADES does it cost the iron base of 2.
        ItemStack dagger = worn(ModItems.IRON_DAGGER.get(), 0);
        assertEquals(0, RepairsmithEconomy.cost(dagger));
        dagger.set(ModDataComponents.BLADES_SPENT.get(), DaggerItem.BLADES);
        assertEquals(2, RepairsmithEconomy.cost(dagger));
        // The repaired copy has full blades and no damage, and its REPAIR_COST goes from none to
        // 1, so the next quote is 2 × (1 + 1) = 4.
        ItemStack fixed = RepairsmithEconomy.repaired(dagger);
        assertEquals(DaggerItem.BLADES, DaggerItem.bladesLeft(fixed));
        assertEquals(0, fixed.getDamageValue());
        assertEquals(1, fixed.get(DataComponents.REPAIR_COST));
        assertEquals(4, RepairsmithEconomy.costIfDamaged(fixed));
    }

    @Test
    void theMenuTakesBlocksRefundsChangeAndHandsBackTheMendedItem(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        RepairsmithMenu menu = new RepairsmithMenu(3, player.getInventory());
        // The gear slot refuses an item that cannot be repaired, and a pay slot refuses diamonds.
        assertFalse(menu.getSlot(RepairsmithMenu.GEAR_SLOT).mayPlace(new ItemStack(Items.STICK)));
        assertFalse(menu.getSlot(RepairsmithMenu.PAY_A_SLOT).mayPlace(new ItemStack(Items.DIAMOND)));
        menu.getSlot(RepairsmithMenu.GEAR_SLOT).set(worn(Items.DIAMOND_SWORD, 1));
        menu.setDiscountPct(0);
        // Prior work 1 on a diamond sword gives 3 × 2 = 6; with nothing paid, the preview is not
        // valid.
        assertEquals(6, menu.previewCost());
        assertFalse(menu.previewValid());
        // Two emeralds plus an emerald block are worth 2 + 9 = 11 emeralds. Taking the result
        // spends 6, empties the gear and both pay slots, and leaves 5 emeralds as change in the
        // inventory.
        menu.getSlot(RepairsmithMenu.PAY_A_SLOT).set(new ItemStack(Items.EMERALD, 2));
        menu.getSlot(RepairsmithMenu.PAY_B_SLOT).set(new ItemStack(Items.EMERALD_BLOCK, 1));
        assertTrue(menu.previewValid());
        ItemStack result = menu.getSlot(RepairsmithMenu.RESULT_SLOT).getItem();
        assertEquals(0, result.getDamageValue());
        // The mended sword's REPAIR_COST rises by one, from 1 to 2.
        assertEquals(2, result.get(DataComponents.REPAIR_COST));
        menu.getSlot(RepairsmithMenu.RESULT_SLOT).onTake(player, result);
        assertTrue(menu.getSlot(RepairsmithMenu.GEAR_SLOT).getItem().isEmpty());
        assertTrue(menu.getSlot(RepairsmithMenu.PAY_A_SLOT).getItem().isEmpty());
        assertTrue(menu.getSlot(RepairsmithMenu.PAY_B_SLOT).getItem().isEmpty());
        int change = player.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(Items.EMERALD))
                .mapToInt(ItemStack::getCount).sum();
        assertEquals(5, change);
    }

    @Test
    void theRescueDiscountLowersTheMenuPrice(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        RepairsmithMenu menu = new RepairsmithMenu(4, player.getInventory());
        menu.getSlot(RepairsmithMenu.GEAR_SLOT).set(worn(Items.DIAMOND_SWORD, 2));
        // 25% off 9 gives 7, which seven emeralds cover. A negative discount is clamped to 0,
        // which puts the price back at 9 and makes the same payment too little.
        menu.setDiscountPct(25);
        assertEquals(7, menu.previewCost());
        menu.getSlot(RepairsmithMenu.PAY_A_SLOT).set(new ItemStack(Items.EMERALD, 7));
        assertTrue(menu.previewValid());
        menu.setDiscountPct(-5);
        assertEquals(0, menu.discountPct());
        assertFalse(menu.previewValid());
    }
}
