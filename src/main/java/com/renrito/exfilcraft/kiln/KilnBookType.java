package com.renrito.exfilcraft.kiln;

import net.minecraft.world.inventory.RecipeBookType;

/**
 * The Kiln's own recipe-book category, looked up by its enum name at class-load time.
 */
public final class KilnBookType {
    private KilnBookType() {}

    /**
     * valueOf throws if no EXFILCRAFT_KILN constant exists, so the class fails to load instead of
     * yielding null.
     */
    public static final RecipeBookType KILN =
            RecipeBookType.valueOf("EXFILCRAFT_KILN");
}
