package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent set of player UUIDs recorded for the Home dimension, stored in
 * the overworld's data storage.
 */
public final class HomeDimensionRegistry extends SavedData {

    /**
     * Stored under the default namespace, with this name as the data file name.
     */
    private static final String ID = "exfilcraft_homes";
    /** Serialized as a UUID set using vanilla's {@link UUIDUtil#CODEC_SET}. */
    private static final Codec<HomeDimensionRegistry> CODEC =
            UUIDUtil.CODEC_SET.xmap(HomeDimensionRegistry::new, r -> r.homes);
    private static final SavedDataType<HomeDimensionRegistry> TYPE =
            new SavedDataType<>(
                    Identifier.withDefaultNamespace(ID),
                    HomeDimensionRegistry::new,
                    CODEC,
                    DataFixTypes.LEVEL);

    private final Set<UUID> homes;

    /**
     * Used by SavedDataType when no saved data exists yet.
     */
    public HomeDimensionRegistry() {
        this.homes = new HashSet<>();
    }

    private HomeDimensionRegistry(Set<UUID> homes) {
        // Copied into a HashSet so add() works whatever Set the codec supplies.
        this.homes = new HashSet<>(homes);
    }

    /** Fetch the server-wide registry, creating it on first call. */
    public static HomeDimensionRegistry get(MinecraftServer server) {
        // Always kept on the overworld, so every dimension shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** @return true iff this player was not yet in the registry. */
    public boolean add(UUID uuid) {
        // setDirty only on change, so re-adding a known player triggers no save.
        boolean changed = homes.add(uuid);
        if (changed) setDirty();
        return changed;
    }

    /** Immutable snapshot of every recorded player UUID. */
    public Set<UUID> all() {
        // A snapshot: later adds don't show up in it, and callers can't modify the registry
        // through it.
        return Set.copyOf(homes);
    }
}
