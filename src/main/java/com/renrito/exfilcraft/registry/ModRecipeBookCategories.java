/*
 * Registers four recipe-book categories, two for fletching and two for the kiln, each a fresh
 * RecipeBookCategory created by its no-argument constructor when the register fires.
 */
package com.renrito.exfilcraft.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom recipe-book categories, giving the Fletching and Kiln recipes their own tabs.
 */
public final class ModRecipeBookCategories {
	private ModRecipeBookCategories() {}

	/**
	 * The four tabs are keyed by path under the exfilcraft namespace. Their holders resolve only
	 * after this register has been attached to the mod bus and registration has run.
	 */
	public static final DeferredRegister<RecipeBookCategory> CATEGORIES =
		DeferredRegister.create(Registries.RECIPE_BOOK_CATEGORY, "exfilcraft");

	/** Fletching arrows tab. */
	public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> FLETCHING_ARROWS =
		CATEGORIES.register("fletching_arrows", RecipeBookCategory::new);

	/** Fletching bolts tab. */
	public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> FLETCHING_BOLTS =
		CATEGORIES.register("fletching_bolts", RecipeBookCategory::new);

	/** Kiln's blocks tab. */
	public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> KILN_BLOCKS =
		CATEGORIES.register("kiln_blocks", RecipeBookCategory::new);

	/** Kiln's miscellaneous tab. */
	public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> KILN_MISC =
		CATEGORIES.register("kiln_misc", RecipeBookCategory::new);
}
