package com.renrito.exfilcraft.fletching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/**
 * The four ingredient roles of a fletching recipe, in one canonical order:
 * {@linkplain #FLIGHT flight, core, tip, modifier}.
 */
public final class FletchingRoles {

    /** The flight ingredient. */
    public static final int FLIGHT = 0;
    /** The core ingredient. */
    public static final int CORE = 1;
    /** The tip ingredient. */
    public static final int TIP = 2;
    /** The modifier ingredient. */
    public static final int MODIFIER = 3;

    /** Number of ingredient roles, and so the length of every per-role array. */
    public static final int COUNT = 4;

    private FletchingRoles() {}

    /**
     * Assign the present ingredients to roles by <em>predicate</em> rather than position: each named role
     * is claimed, in role order, by the first unclaimed stack its ingredient matches.
     *
     * @return the matched stacks by role ({@link ItemStack#EMPTY} where a role is absent), or
     *         {@code null} if the ingredient count differs or a role cannot be filled
     */
    public static ItemStack @Nullable [] assign(final CraftingInput container,
            @Nullable final Ingredient flight, @Nullable final Ingredient core,
            @Nullable final Ingredient tip, @Nullable final Ingredient modifier) {
        // Array positions match FLIGHT, CORE, TIP and MODIFIER, so the loops below can use the
        // role constants as indices.
        final Ingredient[] wanted = {flight, core, tip, modifier};

        int named = 0;
        for (final Ingredient ingredient : wanted) if (ingredient != null) named++;
        // Extra stacks are rejected here. Once the counts agree, filling every named role also
        // claims every present stack. For example, with only flight and core named, a grid holding
        // three stacks returns null.
        if (container.ingredientCount() != named) return null;

        // This list drops empty slots, so indices into it and into claimed are not grid slots.
        final List<ItemStack> present = new ArrayList<>(named);
        for (int i = 0; i < container.size(); i++) {
            final ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) present.add(stack);
        }

        final ItemStack[] filled = new ItemStack[COUNT];
        Arrays.fill(filled, ItemStack.EMPTY);
        final boolean[] claimed = new boolean[present.size()];

        // The match is greedy in role order. A stack that fits two roles goes to the earlier one,
        // and a later role can then find nothing and return null.
        for (int role = 0; role < COUNT; role++) {
            final Ingredient ingredient = wanted[role];
            if (ingredient == null) continue;

            int found = -1;
            for (int i = 0; i < present.size(); i++) {
                if (!claimed[i] && ingredient.test(present.get(i))) {
                    found = i;
                    break;
                }
            }
            if (found < 0) return null;

            claimed[found] = true;
            filled[role] = present.get(found);
        }

        return filled;
    }

    /**
     * Which grid indices feed each role, matched the same way as {@link #assign}.
     *
     * @return grid indices by role, {@code -1} where a role is absent, or {@code null} when a role cannot
     *         be filled
     */
    public static int @Nullable [] sources(final List<ItemStack> grid,
            @Nullable final Ingredient flight, @Nullable final Ingredient core,
            @Nullable final Ingredient tip, @Nullable final Ingredient modifier) {
        // Unlike assign, there is no ingredient-count check, so unclaimed extra stacks are
        // ignored. The returned indices are grid positions, empty slots included.
        final Ingredient[] wanted = {flight, core, tip, modifier};
        final int[] from = new int[COUNT];
        Arrays.fill(from, -1);
        final boolean[] claimed = new boolean[grid.size()];

        for (int role = 0; role < COUNT; role++) {
            final Ingredient ingredient = wanted[role];
            if (ingredient == null) continue;

            int found = -1;
            for (int i = 0; i < grid.size(); i++) {
                final ItemStack stack = grid.get(i);
                // Empty stacks are never claimed, even by an ingredient that would accept them.
                if (!claimed[i] && !stack.isEmpty() && ingredient.test(stack)) {
                    found = i;
                    break;
                }
            }
            if (found < 0) return null;

            claimed[found] = true;
            from[role] = found;
        }
        return from;
    }

}
