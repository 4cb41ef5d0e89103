package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.squad.SquadManager;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent record of players suspended mid-raid.
 *
 * <p>Each entry keeps the raid the player was suspended in and the position and rotation
 * they were at, stored in the overworld's SavedData so it survives restarts. Entries can
 * be marked forfeited when the window ends, released when the raid is rebuilt, or taken
 * by a caller that needs the stored position.
 */
public final class RaidLimbo extends SavedData {

    /** A suspended player: the raid, the position and rotation, and whether the kit is forfeit. */
    public record Entry(UUID player, String mapId, double x, double y, double z,
                        float yaw, float pitch, boolean forfeited) {
        /**
         * yaw, pitch and forfeited are optional with defaults, so a saved entry lacking them still
         * loads. player, mapId and the three coordinates are required fields.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("player").forGetter(Entry::player),
                Codec.STRING.fieldOf("mapId").forGetter(Entry::mapId),
                Codec.DOUBLE.fieldOf("x").forGetter(Entry::x),
                Codec.DOUBLE.fieldOf("y").forGetter(Entry::y),
                Codec.DOUBLE.fieldOf("z").forGetter(Entry::z),
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(Entry::yaw),
                Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(Entry::pitch),
                // False by default — true only when the window ended while they were suspended.
                Codec.BOOL.optionalFieldOf("forfeited", false).forGetter(Entry::forfeited)
        ).apply(i, Entry::new));
    }

    /**
     * A save with no entries field loads as an empty limbo.
     */
    private static final Codec<RaidLimbo> CODEC = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(s -> s.entries)
    ).apply(i, RaidLimbo::new));

    private static final String ID = "exfilcraft_raid_limbo";

    /**
     * Stored under the default namespace with ID. When nothing is saved yet, the no-arg
     * constructor supplies an empty record.
     */
    private static final SavedDataType<RaidLimbo> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            RaidLimbo::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final List<Entry> entries = new ArrayList<>();

    public RaidLimbo() {}

    /**
     * The decoded list is copied into the mutable ArrayList because entries are later added,
     * replaced and removed in place.
     */
    private RaidLimbo(List<Entry> entries) { this.entries.addAll(entries); }

    public static RaidLimbo get(MinecraftServer server) {
        // Always the overworld's storage, so every caller shares one record whichever level it
        // runs in.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Record a player entering limbo mid-raid. Replaces any prior entry. */
    public static void enter(MinecraftServer server, ServerPlayer player, String mapId) {
        RaidLimbo limbo = get(server);
        // Keeps at most one entry per player. Re-entering overwrites the earlier raid and position
        // and clears any forfeit flag.
        limbo.entries.removeIf(e -> e.player().equals(player.getUUID()));
        limbo.entries.add(new Entry(player.getUUID(),
                mapId,
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(),
                false));
        // Without setDirty the change would not be written out.
        limbo.setDirty();
        ExfilCraft.LOGGER.info("Raid limbo: {} suspended in raid/{} at ({}, {}, {}) — kit held, must return before the window ends",
                player.getUUID(), mapId, (int) player.getX(), (int) player.getY(), (int) player.getZ());
    }

    /**
     * Mark every suspended player in a raid as having failed to extract.
     *
     * <p>Entries are <em>kept</em>, only flagged as forfeited, and each such player is
     * removed from their squad.
     */
    public static void forfeitAll(MinecraftServer server, String mapId) {
        RaidLimbo limbo = get(server);
        boolean any = false;
        // An indexed loop because records are immutable. A forfeited copy is swapped in with set,
        // which leaves size and order unchanged.
        for (int i = 0; i < limbo.entries.size(); i++) {
            Entry e = limbo.entries.get(i);
            // Already-forfeited entries are skipped, so a repeat call neither removes the player
            // from the squad again nor logs again.
            if (e.mapId().equals(mapId) && !e.forfeited()) {
                limbo.entries.set(i, new Entry(e.player(), e.mapId(), e.x(), e.y(), e.z(),
                        e.yaw(), e.pitch(), true));
                any = true;
                // The kit is lost, so the player leaves the squad.
                SquadManager.removeMember(e.player());
                ExfilCraft.LOGGER.info("Raid limbo: {} failed to extract from raid/{} — window ended while they were disconnected; kit forfeit on next login",
                        e.player(), mapId);
            }
        }
        // Marked dirty only when an entry actually changed.
        if (any) limbo.setDirty();
    }

    /**
     * Drop every suspension entry for a raid, because the raid was <b>rebuilt</b> rather
     * than wound down. Kits are kept; the released players are removed from their squads.
     */
    public static void releaseAll(MinecraftServer server, String mapId) {
        RaidLimbo limbo = get(server);
        // Matches are gathered first and removed afterwards, so the list is not changed while
        // being iterated. Forfeited entries are released too.
        List<Entry> released = new ArrayList<>();
        for (Entry e : limbo.entries) {
            if (e.mapId().equals(mapId)) released.add(e);
        }
        // removeAll is true only if something was removed, so with no match no squad is touched
        // and nothing is saved.
        if (limbo.entries.removeAll(released)) {
            // Their squad membership goes with the entry.
            for (Entry e : released) SquadManager.removeMember(e.player());
            limbo.setDirty();
            ExfilCraft.LOGGER.info("Raid limbo: released suspended players from raid/{} — the window was rebuilt, not ended; kits kept", mapId);
        }
    }

    /** True if the player has any suspension entry, forfeited or not. */
    public static boolean isSuspended(MinecraftServer server, UUID uuid) {
        // Forfeited entries count here, unlike in suspendedIn.
        for (Entry e : get(server).entries) {
            if (e.player().equals(uuid)) return true;
        }
        return false;
    }

    /**
     * The raid the player is still suspended in, or {@code null} if they have no entry or
     * their entry is forfeited.
     */
    public static String suspendedIn(MinecraftServer server, UUID uuid) {
        for (Entry e : get(server).entries) {
            // Returns the first match. Since enter keeps one entry per player, there is no other.
            if (e.player().equals(uuid) && !e.forfeited()) return e.mapId();
        }
        return null;
    }

    /**
     * Remove and return this player's entry, or null if none. For callers that need
     * the suspended position.
     */
    public static Entry take(MinecraftServer server, UUID uuid) {
        RaidLimbo limbo = get(server);
        for (int i = 0; i < limbo.entries.size(); i++) {
            if (limbo.entries.get(i).player().equals(uuid)) {
                // Returning straight after the removal means the shifted indices are never read.
                Entry e = limbo.entries.remove(i);
                limbo.setDirty();
                return e;
            }
        }
        return null;
    }
}
