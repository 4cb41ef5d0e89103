package com.renrito.exfilcraft.fletching;

import net.minecraft.world.inventory.RecipeBookType;

/**
 * The {@link RecipeBookType} the Fletching Book is filed under, looked up by name through
 * {@link RecipeBookType#valueOf} and exposed as a constant so the rest of the mod need not repeat the
 * string.
 */
public final class FletchingBookType {

    private FletchingBookType() {}

    /**
     * valueOf throws when this class loads if RecipeBookType has no EXFILCRAFT_FLETCHING constant
     * by then.
     */
    public static final RecipeBookType FLETCHING = RecipeBookType.valueOf("EXFILCRAFT_FLETCHING");
}
