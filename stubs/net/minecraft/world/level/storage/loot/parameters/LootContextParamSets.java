// Stand-in for Minecraft's class LootContextParamSets: the named parameter sets a loot roll can be created with.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKeySet;

public final class LootContextParamSets {
    public static final ContextKeySet EMPTY = create();
    public static final ContextKeySet CHEST = create();
    public static final ContextKeySet COMMAND = create();
    public static final ContextKeySet SELECTOR = create();
    public static final ContextKeySet FISHING = create();
    public static final ContextKeySet ENTITY = create();
    public static final ContextKeySet GIFT = create();
    public static final ContextKeySet BLOCK = create();
    public static final ContextKeySet ARCHAEOLOGY = create();
    public static final ContextKeySet ALL_PARAMS = create();

    private LootContextParamSets() {
    }

    private static ContextKeySet create() {
        // Every set here is built empty, unlike Minecraft, whose sets name required and optional
        // keys.
        return new ContextKeySet.Builder().build();
    }
}
