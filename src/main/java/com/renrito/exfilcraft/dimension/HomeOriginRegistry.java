package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-player Home origin (x, z) and optional custom Home spawn, persisted
 * in the overworld's data storage.
 */
public final class HomeOriginRegistry extends SavedData {

    /** A player-chosen Home spawn position and facing. */
    public record CustomSpawn(int x, int y, int z, float yaw) {
        static final Codec<CustomSpawn> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("x").forGetter(CustomSpawn::x),
                Codec.INT.fieldOf("y").forGetter(CustomSpawn::y),
                Codec.INT.fieldOf("z").forGetter(CustomSpawn::z),
                Codec.FLOAT.fieldOf("yaw").forGetter(CustomSpawn::yaw)
        ).apply(i, CustomSpawn::new));
    }

    /** Serialized form of one player's origin and optional custom spawn. */
    public record Entry(UUID uuid, int x, int z, Optional<CustomSpawn> spawn) {
        /**
         * spawn is an optional field, written only when a custom spawn exists.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("uuid").forGetter(Entry::uuid),
                Codec.INT.fieldOf("x").forGetter(Entry::x),
                Codec.INT.fieldOf("z").forGetter(Entry::z),
                CustomSpawn.CODEC.optionalFieldOf("spawn").forGetter(Entry::spawn)
        ).apply(i, Entry::new));
    }

    private static final String ID = "exfilcraft_home_origins";
    private static final Codec<HomeOriginRegistry> CODEC =
            Entry.CODEC.listOf().xmap(HomeOriginRegistry::new, HomeOriginRegistry::toList);
    private static final SavedDataType<HomeOriginRegistry> TYPE =
            new SavedDataType<>(Identifier.withDefaultNamespace(ID),
                    HomeOriginRegistry::new, CODEC, DataFixTypes.LEVEL);

    /** uuid -> {x, z} origin. */
    private final Map<UUID, int[]> origins = new HashMap<>();
    /** uuid -> custom spawn. Absent = none set. */
    private final Map<UUID, CustomSpawn> spawns = new HashMap<>();

    public HomeOriginRegistry() {}

    /**
     * If the saved list repeats a UUID, the later entry overwrites the earlier.
     */
    private HomeOriginRegistry(List<Entry> list) {
        for (Entry e : list) {
            origins.put(e.uuid(), new int[]{e.x(), e.z()});
            e.spawn().ifPresent(s -> spawns.put(e.uuid(), s));
        }
    }

    /**
     * Walks origins only: a custom spawn stored for a UUID with no origin is not written and is
     * lost on reload.
     */
    private List<Entry> toList() {
        List<Entry> out = new ArrayList<>();
        origins.forEach((u, xz) -> out.add(new Entry(u, xz[0], xz[1],
                Optional.ofNullable(spawns.get(u)))));
        return out;
    }

    public static HomeOriginRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public void set(UUID uuid, int x, int z) {
        int[] prev = origins.get(uuid);
        // An unchanged origin does not mark the data dirty.
        if (prev != null && prev[0] == x && prev[1] == z) return;
        origins.put(uuid, new int[]{x, z});
        setDirty();
    }

    /** Store or clear a custom spawn. {@code null} clears. */
    public void setCustomSpawn(UUID uuid, CustomSpawn spawn) {
        CustomSpawn prev = spawns.get(uuid);
        // Objects.equals handles null, so clearing an absent spawn or storing an equal one does
        // nothing and triggers no save.
        if (Objects.equals(prev, spawn)) return;
        if (spawn == null) spawns.remove(uuid);
        else spawns.put(uuid, spawn);
        setDirty();
    }

    /** @return a copy of {x, z}, or null if this player has no recorded origin. */
    @org.jetbrains.annotations.Nullable
    public int[] originOf(UUID uuid) {
        int[] xz = origins.get(uuid);
        // A clone, so callers can't alter the stored pair.
        return xz == null ? null : xz.clone();
    }

    /** @return the player's custom spawn, or null if none is set. */
    @org.jetbrains.annotations.Nullable
    public CustomSpawn customSpawnOf(UUID uuid) {
        return spawns.get(uuid);
    }
}
