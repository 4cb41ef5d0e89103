// Stand-in for Minecraft's enum RecipeBookType: a recipe book kind; looked up by name, unknown names are added.
package net.minecraft.world.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RecipeBookType {
    private static final Map<String, RecipeBookType> BY_NAME = new LinkedHashMap<>();

    public static final RecipeBookType CRAFTING = valueOf("CRAFTING");
    public static final RecipeBookType FURNACE = valueOf("FURNACE");
    public static final RecipeBookType BLAST_FURNACE = valueOf("BLAST_FURNACE");
    public static final RecipeBookType SMOKER = valueOf("SMOKER");

    private final String name;
    private final int ordinal;

    private RecipeBookType(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    // The host's enum extension step is not run, so extension constants come to life on first lookup.
    public static synchronized RecipeBookType valueOf(String name) {
        return BY_NAME.computeIfAbsent(name, n -> new RecipeBookType(n, BY_NAME.size()));
    }

    public static synchronized RecipeBookType[] values() {
        return BY_NAME.values().toArray(new RecipeBookType[0]);
    }

    public String name() {
        return name;
    }

    public int ordinal() {
        return ordinal;
    }

    @Override
    public String toString() {
        return name;
    }
}
