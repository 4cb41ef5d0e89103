package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-raid-map seed salts, persisted in the overworld {@code DimensionDataStorage} under
 * {@code minecraft:exfilcraft_raid_seeds}. A map's salt is mixed into its derived worldgen seed,
 * so changing the salt changes the seed.
 */
public final class RaidSeedRegistry extends SavedData {
    private static final String ID = "exfilcraft_raid_seeds";
    /**
     * Only the salt map is saved. The constructor copies the decoded map into a HashMap, so later
     * merge and put calls work on a mutable copy.
     */
    private static final Codec<RaidSeedRegistry> CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT)
            .xmap(RaidSeedRegistry::new, registry -> registry.salts);
    private static final SavedDataType<RaidSeedRegistry> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), RaidSeedRegistry::new, CODEC, DataFixTypes.LEVEL);

    private final Map<String, Integer> salts;

    public RaidSeedRegistry() {
        this.salts = new HashMap<>();
    }

    private RaidSeedRegistry(Map<String, Integer> salts) {
        this.salts = new HashMap<>(salts);
    }

    /** Fetch (or create) the persistent registry. Always attached to the overworld storage. */
    public static RaidSeedRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Current salt for {@code mapId} — 0 on first encounter. */
    public int saltFor(String mapId) {
        // Absent maps read as 0 without being stored.
        return salts.getOrDefault(mapId, 0);
    }

    /** Bump {@code mapId}'s salt by one. */
    public void bumpSalt(String mapId) {
        // A first bump stores 1. Integer::sum wraps past Integer.MAX_VALUE as Java int arithmetic
        // does.
        salts.merge(mapId, 1, Integer::sum);
        setDirty();
    }

    /** Set {@code mapId}'s salt directly. */
    public void setSalt(String mapId, int salt) {
        salts.put(mapId, salt);
        setDirty();
    }

    /** XOR-combine the overworld seed with a map-id fingerprint + salt to derive the reseeded
     *  worldgen seed for a map. */
    public static long seedFor(long worldSeed, String mapId, int salt) {
        // The hash is widened to long before multiplying, and overflow wraps. With salt 0 the last
        // term is 0, so the result is worldSeed ^ (hash * first constant).
        return worldSeed
                ^ (long) mapId.hashCode() * 0x9E3779B97F4A7C15L
                ^ (long) salt * 0xC2B2AE3D27D4EB4FL;
    }
}
