package com.renrito.exfilcraft.pet;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.raid.RaidManager;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved record of companions seen in raid maps: owner, entity id, map and last known block
 * position, so that {@link CompanionRecovery} can find a stranded companion again.
 *
 * <p>Keyed by entity uuid, so a companion that moved updates its one record.
 */
public final class CompanionTracker extends SavedData {

    /**
     * Saved under the default namespace in the overworld data storage. Changing this id orphans
     * existing saved records.
     */
    private static final String ID = "exfilcraft_companions";

    /**
     * One companion's last known position.
     *
     * <p>{@code mini} marks a Mini companion; {@code owed} marks a companion whose owner had
     * already left the raid without it.
     */
    public record Seen(UUID owner, UUID entity, String mapId, int x, int y, int z,
                       boolean mini, boolean owed) {
        /**
         * mini and owed default to false, so records saved without them still load.
         */
        public static final Codec<Seen> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(Seen::owner),
            UUIDUtil.STRING_CODEC.fieldOf("entity").forGetter(Seen::entity),
            Codec.STRING.fieldOf("mapId").forGetter(Seen::mapId),
            Codec.INT.fieldOf("x").forGetter(Seen::x),
            Codec.INT.fieldOf("y").forGetter(Seen::y),
            Codec.INT.fieldOf("z").forGetter(Seen::z),
            Codec.BOOL.optionalFieldOf("mini", false).forGetter(Seen::mini),
            Codec.BOOL.optionalFieldOf("owed", false).forGetter(Seen::owed)
        ).apply(i, Seen::new));
    }

    /**
     * A save with no "entries" field loads as an empty tracker.
     */
    private static final Codec<CompanionTracker> CODEC = RecordCodecBuilder.create(i -> i.group(
        Seen.CODEC.listOf().optionalFieldOf("entries", List.of())
            .forGetter(s -> s.entries)
    ).apply(i, (Function<List<Seen>, CompanionTracker>) CompanionTracker::new));

    private static final SavedDataType<CompanionTracker> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(ID), CompanionTracker::new, CODEC, DataFixTypes.LEVEL);

    /**
     * Any change to which entities have records must be followed by reindex, or isTracked goes
     * stale. Position and owed updates keep the ids, so they skip it.
     */
    private final List<Seen> entries = new ArrayList<>();

    /** Ids of every entity with a record, rebuilt whenever the set of entities changes. */
    private static volatile Set<UUID> TRACKED = Set.of();

    public CompanionTracker() {
        // A world with no saved tracker must not keep reporting the previous world's ids.
        this.reindex();
    }

    private CompanionTracker(List<Seen> entries) {
        this.entries.addAll(entries);
        this.reindex();
    }

    /**
     * TRACKED is replaced by an immutable copy, so isTracked reads the old set or the new one,
     * never a half-built one.
     */
    private void reindex() {
        Set<UUID> ids = new HashSet<>();
        for (Seen e : entries) ids.add(e.entity());
        TRACKED = Set.copyOf(ids);
    }

    /** True if this entity has a record. Loads the server's tracker first, so its ids are indexed. */
    public static boolean isTracked(MinecraftServer server, UUID entity) {
        get(server);
        return TRACKED.contains(entity);
    }

    private static CompanionTracker get(MinecraftServer server) {
        // Always the overworld's storage, so one record set covers every level.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    private static String mapOf(ServerLevel level) {
        return RaidManager.raidMapIdOf(level.dimension());
    }

    /** Record where {@code companion} is, owned by {@code owner}, if the owner is in a raid map. */
    public static void note(ServerPlayer owner, Mob companion) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        MinecraftServer server = level.getServer();
        String mapId = mapOf(level);
        if (server == null || mapId == null) return;

        CompanionTracker data = get(server);
        // Removing first keeps at most one record per entity. Re-noting resets owed to false and
        // mini to the companion's current type.
        data.entries.removeIf(e -> e.entity().equals(companion.getUUID()));
        BlockPos p = companion.blockPosition();
        data.entries.add(new Seen(owner.getUUID(), companion.getUUID(), mapId,
            p.getX(), p.getY(), p.getZ(), companion instanceof AbstractMiniEntity, false));
        data.reindex();
        data.setDirty();
    }

    /** Drop every record owned by {@code owner}. */
    public static void clear(MinecraftServer server, UUID owner) {
        CompanionTracker data = get(server);
        if (data.entries.removeIf(e -> e.owner().equals(owner))) {
            data.reindex();
            data.setDirty();
        }
    }

    /** Drop every record in {@code mapId}. */
    public static void clearMap(MinecraftServer server, String mapId) {
        CompanionTracker data = get(server);
        if (data.entries.removeIf(e -> e.mapId().equals(mapId))) {
            data.reindex();
            data.setDirty();
        }
    }

    /** Every owner with a record in {@code mapId}. */
    public static java.util.List<UUID> trackedOwners(net.minecraft.server.MinecraftServer server, String mapId) {
        // LinkedHashSet drops duplicate owners and keeps first-seen order.
        Set<UUID> out = new java.util.LinkedHashSet<>();
        for (Seen e : get(server).entries) if (e.mapId().equals(mapId)) out.add(e.owner());
        return new java.util.ArrayList<>(out);
    }

    /** The owner recorded for {@code entity}, or null when it has no record. */
    public static UUID ownerOf(MinecraftServer server, UUID entity) {
        for (Seen e : get(server).entries) if (e.entity().equals(entity)) return e.owner();
        return null;
    }

    /** Update the recorded position of an already tracked companion. */
    public static void moved(ServerLevel level, Mob companion) {
        MinecraftServer server = level.getServer();
        String mapId = mapOf(level);
        if (server == null || mapId == null) return;

        CompanionTracker data = get(server);
        // Only existing records are updated; an untracked companion gains none here. Its mapId
        // becomes the current level's map.
        for (int i = 0; i < data.entries.size(); i++) {
            Seen e = data.entries.get(i);
            if (!e.entity().equals(companion.getUUID())) continue;
            BlockPos p = companion.blockPosition();
            // Sticky: once a companion has been a Mini it is a Mini, even dismissed.
            data.entries.set(i, new Seen(e.owner(), e.entity(), mapId,
                p.getX(), p.getY(), p.getZ(), e.mini() || companion instanceof AbstractMiniEntity, e.owed()));
            data.setDirty();
            return;
        }
    }

    /** All recorded companions of {@code owner} in {@code raid}. */
    public static List<Seen> recordsFor(ServerLevel raid, UUID owner) {
        MinecraftServer server = raid.getServer();
        String mapId = mapOf(raid);
        if (server == null || mapId == null) return List.of();
        List<Seen> out = new ArrayList<>();
        for (Seen e : get(server).entries) {
            if (e.owner().equals(owner) && e.mapId().equals(mapId)) out.add(e);
        }
        return out;
    }

    /** Stamp everything recorded for {@code owner} in {@code raid}'s map as owed. */
    public static void markOwed(ServerLevel raid, UUID owner) {
        MinecraftServer server = raid.getServer();
        String mapId = mapOf(raid);
        if (server == null || mapId == null) return;
        CompanionTracker data = get(server);
        boolean changed = false;
        for (int i = 0; i < data.entries.size(); i++) {
            Seen e = data.entries.get(i);
            // Already owed records are skipped, so the data is marked dirty only on a real change.
            if (e.owed() || !e.owner().equals(owner) || !e.mapId().equals(mapId)) continue;
            data.entries.set(i, new Seen(e.owner(), e.entity(), e.mapId(), e.x(), e.y(), e.z(), e.mini(), true));
            changed = true;
        }
        if (changed) data.setDirty();
    }

    /** Owners whose recorded companions in {@code mapId} include one that was owed. */
    public static java.util.List<UUID> owedOwners(net.minecraft.server.MinecraftServer server, String mapId) {
        Set<UUID> out = new java.util.LinkedHashSet<>();
        for (Seen e : get(server).entries) {
            if (e.owed() && e.mapId().equals(mapId)) out.add(e.owner());
        }
        return new java.util.ArrayList<>(out);
    }

    /** Forget the entity, unless one of its records is owed. */
    public static void forgetUnlessOwed(MinecraftServer server, UUID entity) {
        CompanionTracker data = get(server);
        // A single owed record for the entity keeps all of its records.
        for (Seen e : data.entries) {
            if (e.entity().equals(entity) && e.owed()) return;
        }
        forget(server, entity);
    }

    /** Drop every record of {@code entity}. */
    public static void forget(MinecraftServer server, UUID entity) {
        CompanionTracker data = get(server);
        if (data.entries.removeIf(e -> e.entity().equals(entity))) {
            data.reindex();
            data.setDirty();
        }
    }

    /**
     * Load the chunks around the owner's recorded companions in {@code raid} that are not
     * currently loaded, so they can be found.
     *
     * <p>Each missing companion loads the 3x3 chunks around its last-seen chunk; chunks are
     * deduplicated first, since {@code getChunk} blocks until the chunk is ready.
     *
     * @return how many recorded companions were missing
     */
    public static int ensureLoaded(ServerLevel raid, UUID owner) {
        MinecraftServer server = raid.getServer();
        String mapId = mapOf(raid);
        if (server == null || mapId == null) return 0;

        CompanionTracker data = get(server);
        if (data.entries.isEmpty()) return 0;

        List<Seen> missing = new ArrayList<>();
        for (Seen e : data.entries) {
            if (e.owner().equals(owner) && e.mapId().equals(mapId)
                    && raid.getEntity(e.entity()) == null) missing.add(e);
        }
        if (missing.isEmpty()) return 0;

        java.util.Set<Long> done = new java.util.HashSet<>();
        for (Seen e : missing) {
            int cx = e.x() >> 4;
            int cz = e.z() >> 4;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Packs chunk x into the high 32 bits and z into the low 32. The mask stops a
                    // negative z from sign-extending over x: (2, -1) gives 0x00000002FFFFFFFF.
                    if (done.add((((long) (cx + dx)) << 32) | ((cz + dz) & 0xFFFFFFFFL))) {
                        // Loads synchronously; each distinct chunk is loaded once even when
                        // companions share neighbourhoods.
                        raid.getChunk(cx + dx, cz + dz);
                    }
                }
            }
        }
        ExfilCraft.LOGGER.info(
                "Companion recovery for {} in raid/{}: loaded {} chunk(s) to collect {} unloaded companion(s)",
                owner, mapId, done.size(), missing.size());
        // Counts companions, not chunks loaded.
        return missing.size();
    }
}
