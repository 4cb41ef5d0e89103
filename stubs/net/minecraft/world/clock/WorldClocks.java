// Stand-in for Minecraft's class WorldClocks: the keys of the vanilla world clocks.
package net.minecraft.world.clock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
    private WorldClocks() {
    }

    public static final ResourceKey<WorldClock> OVERWORLD =
            ResourceKey.create(Registries.WORLD_CLOCK, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<WorldClock> THE_END =
            ResourceKey.create(Registries.WORLD_CLOCK, Identifier.withDefaultNamespace("the_end"));
}
