package com.renrito.exfilcraft.dimension;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * Registers level stems into the server's level-stem registry at runtime, inserting only if absent.
 */
public final class DimensionRegistries {
    private DimensionRegistries() {}

    public static void registerStem(MinecraftServer server,
                                    ResourceKey<LevelStem> key, LevelStem stem) {
        // The LEVEL_STEM registry is frozen: unfreeze it, register, then refreeze. Skips keys
        // that are already present.
        Registry<LevelStem> stems = server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM);
        // An existing key returns before the registry is unfrozen, so repeated calls leave it
        // untouched.
        if (stems.getValue(key) != null) {
            return;
        }
        // Assumes the lookup returns a MappedRegistry. Nothing here catches a failure, so the
        // caller receives any exception.
        @SuppressWarnings("unchecked")
        MappedRegistry<LevelStem> mapped = (MappedRegistry<LevelStem>) stems;
        mapped.unfreeze(false);
        Registry.register(stems, key, stem);
        mapped.freeze();
    }
}
