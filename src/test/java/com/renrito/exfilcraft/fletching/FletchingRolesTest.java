/*
 * Checks how FletchingRoles matches crafting stacks to four roles: flight, core, tip and modifier.
 * Each role is an Ingredient, or null when unused. assign returns the matched stacks indexed by
 * the role constants, or null when a stack has no role or a role has no stack. sources returns a
 * grid slot per role, with -1 for unused roles, or null when the roles cannot all be filled.
 * Host.shared() runs once before any test.
 */
package com.renrito.exfilcraft.fletching;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fletching: ingredients take their roles by what they are, not where they sit. */
class FletchingRolesTest {
    static final Ingredient FEATHER = Ingredient.of(Items.FEATHER);
    static final Ingredient STICK = Ingredient.of(Items.STICK);
    static final Ingredient FLINT = Ingredient.of(Items.FLINT);
    static final Ingredient ANY = Ingredient.of(Items.FEATHER, Items.STICK, Items.FLINT);

    @BeforeAll
    static void boot() {
        Host.shared();
    }

    static ItemStack s(net.minecraft.world.item.Item item) {
        return new ItemStack(item);
    }

    @Test
    void rolesAreFilledByPredicateInAnyOrderAndExtraOrMissingStacksFail() {
        // The grid holds flint, empty, feather and stick. The roles still land by item, not by
        // position, and the empty slot is skipped.
        CraftingInput grid = CraftingInput.of(2, 2, List.of(s(Items.FLINT), ItemStack.EMPTY, s(Items.FEATHER), s(Items.STICK)));
        ItemStack[] roles = FletchingRoles.assign(grid, FEATHER, STICK, FLINT, null);
        assertTrue(roles[FletchingRoles.FLIGHT].is(Items.FEATHER));
        assertTrue(roles[FletchingRoles.CORE].is(Items.STICK));
        assertTrue(roles[FletchingRoles.TIP].is(Items.FLINT));
        assertTrue(roles[FletchingRoles.MODIFIER].isEmpty());
        // With no tip role, the flint has nowhere to go, so the assignment fails.
        assertNull(FletchingRoles.assign(grid, FEATHER, STICK, null, null), "an extra stack");
        // A required modifier with no fourth stack leaves a role unfilled.
        assertNull(FletchingRoles.assign(grid, FEATHER, STICK, FLINT, FLINT), "a role left empty");
        CraftingInput twoFeathers = CraftingInput.of(2, 1, List.of(s(Items.FEATHER), s(Items.FEATHER)));
        // The second feather does not match STICK, so the core role fails.
        assertNull(FletchingRoles.assign(twoFeathers, FEATHER, STICK, null, null));
    }

    @Test
    void sourcesNameGridSlotsAndTheGreedyOrderClaimsEarlierRolesFirst() {
        List<ItemStack> grid = List.of(ItemStack.EMPTY, s(Items.STICK), s(Items.FEATHER), s(Items.FLINT));
        // Slot 0 is empty. The feather is in slot 2, the stick in 1 and the flint in 3, and the
        // unused modifier gets -1.
        assertArrayEquals(new int[] {2, 1, 3, -1}, FletchingRoles.sources(grid, FEATHER, STICK, FLINT, null));
        // ANY could take any stack, but claiming greedily it takes the earliest, slot 1, which
        // leaves slot 2 for FEATHER. The leftover flint in slot 3 does not make sources fail.
        assertArrayEquals(new int[] {1, 2, -1, -1}, FletchingRoles.sources(grid, ANY, FEATHER, null, null));
        // Four ANY roles but only three stacks, so one role cannot be filled.
        assertNull(FletchingRoles.sources(grid, ANY, ANY, ANY, ANY));
        // With every role unused, each slot index is -1.
        assertArrayEquals(new int[] {-1, -1, -1, -1}, FletchingRoles.sources(grid, null, null, null, null));
    }
}
