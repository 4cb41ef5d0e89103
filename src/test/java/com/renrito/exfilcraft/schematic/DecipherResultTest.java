/*
 * Checks that decipher carriers, paper stacks stamped with a bench scope and tier, become rolled
 * schematic templates when resolved for a player. A helper stamps the paper and another tests a
 * rolled stat against the armour fit. The single test places carriers on the cursor and in
 * inventory slots, then calls DecipherResult.resolve once. It then scans every slot for rolled
 * templates and leftover armour carriers, and checks that unrollable or unstamped stacks stay put.
 */
package com.renrito.exfilcraft.schematic;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Deciphered-schematic carriers: stamped for the lobby trades, then resolved into rolled templates (cursor and inventory). */
class DecipherResultTest {

    /**
     * Stamps a new paper stack of the given size; the first asserts of the test read back the
     * category, tier and rarity this writes.
     */
    private static ItemStack carrier(BenchScope scope, int tier, int count) {
        ItemStack stack = new ItemStack(Items.PAPER, count);
        DecipherResult.stamp(stack, scope, tier);
        return stack;
    }

    /**
     * Looks the rolled stat up in the catalogue by id and tests it against the fit that
     * deciphering uses for the armour scope.
     */
    private static boolean fitsArmour(RolledTrait r) {
        return com.renrito.exfilcraft.schematic.roll.TraitRolls.allStats().get(r.statId())
                .suitsFit(Decipher.fitOf(BenchScope.ARMOR));
    }

    @Test
    void carriersOnTheCursorAndInTheInventoryBecomeRolledTemplates() {
        ServerPlayer player = Host.shared().login("decipherCarrier", false);
        // A stack of two tier-2 armour carriers, so resolving it must yield two templates.
        ItemStack stamped = carrier(BenchScope.ARMOR, 2, 2);
        assertEquals("ARMOR", stamped.get(ModDataComponents.DECIPHER_CATEGORY.get()));
        assertEquals(2, stamped.get(ModDataComponents.DECIPHER_TIER.get()));
        assertEquals(Schematics.rarityOf(2), stamped.get(DataComponents.RARITY));

        player.getInventory().setItem(0, stamped);
        // ROD cannot be deciphered, so this carrier should come through resolve untouched.
        ItemStack weapon = carrier(BenchScope.ROD, 1, 1);
        player.getInventory().setItem(1, weapon);
        // Unstamped paper, to show that resolve leaves ordinary paper alone.
        player.getInventory().setItem(2, new ItemStack(Items.PAPER, 5));
        // The cursor holds its own tier-1 carrier, checked apart from the inventory.
        player.containerMenu.setCarried(carrier(BenchScope.ARMOR, 1, 1));

        // One call handles both the carried stack and the inventory.
        DecipherResult.resolve(player);

        RolledTrait cursor = RolledTrait.of(player.containerMenu.getCarried());
        assertEquals(1, cursor.tier(), "cursor");
        assertTrue(fitsArmour(cursor), cursor.statId());
        List<RolledTrait> rolled = new ArrayList<>();
        int armourCarriers = 0;
        // Walks the whole container, collecting templates and counting armour carriers still left.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (RolledTrait.of(s) != null) rolled.add(RolledTrait.of(s));
            if ("ARMOR".equals(s.get(ModDataComponents.DECIPHER_CATEGORY.get()))) armourCarriers++;
        }
        assertEquals(0, armourCarriers, "every armour carrier is consumed");
        // The cursor's template is not in the inventory, so only the two from slot 0 are counted
        // here.
        assertEquals(2, rolled.size(), "one template per carrier in the stack");
        assertTrue(rolled.stream().allMatch(r -> r.tier() == 2 && fitsArmour(r)), rolled.toString());
        // assertSame: the very same stack object must still be in slot 1.
        assertSame(weapon, player.getInventory().getItem(1), "a scope that cannot roll keeps its carrier");
        assertEquals(5, player.getInventory().getItem(2).getCount());
    }
}
