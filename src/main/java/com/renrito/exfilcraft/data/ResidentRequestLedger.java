/*
 * Holds at most one standing request per resident UUID, stored in the overworld's saved data and
 * shared through get. put replaces a resident's earlier request and marks the data dirty only when
 * the value changes. forget removes it, and all returns a copy for iteration.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Standing requests per resident, keyed by resident UUID.
 */
public final class ResidentRequestLedger extends SavedData {

    private static final String ID = "exfilcraft_resident_requests";

    /**
     * Resident UUIDs are written as string map keys, each mapped to its encoded request.
     */
    private static final Codec<ResidentRequestLedger> CODEC = Codec
            .unboundedMap(UUIDUtil.STRING_CODEC, Request.CODEC)
            .xmap(ResidentRequestLedger::new, l -> l.open);

    private static final SavedDataType<ResidentRequestLedger> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), ResidentRequestLedger::new, CODEC, DataFixTypes.LEVEL);

    /**
     * Map keys make each resident hold one request at most; a new put replaces the old one.
     */
    private final Map<UUID, Request> open;

    public ResidentRequestLedger() {
        this.open = new HashMap<>();
    }

    /**
     * Copies the decoded map into a HashMap so later put and forget calls can change it.
     */
    private ResidentRequestLedger(Map<UUID, Request> open) {
        this.open = new HashMap<>(open);
    }

    public static ResidentRequestLedger get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** One standing request. {@code name} may be empty. */
    public record Request(int day, String profession, long seed, String name) {
        /**
         * Day, profession and seed are required; a saved entry missing any of them fails to
         * decode.
         */
        static final Codec<Request> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("day").forGetter(Request::day),
                Codec.STRING.fieldOf("profession").forGetter(Request::profession),
                Codec.LONG.fieldOf("seed").forGetter(Request::seed),
                // Default "" keeps requests saved without a name readable.
                Codec.STRING.optionalFieldOf("name", "").forGetter(Request::name)
                ).apply(i, Request::new));
    }

    /** The resident's current standing request, or null. */
    public Request request(UUID resident) {
        // A null resident returns null instead of reaching the map.
        return resident == null ? null : open.get(resident);
    }

    public void put(UUID resident, Request request) {
        if (resident == null || request == null) return;
        // Map.put returns the previous request; if an equal record was already stored, nothing is
        // marked dirty.
        if (!request.equals(open.put(resident, request))) setDirty();
    }

    public void forget(UUID resident) {
        if (resident == null) return;
        // Only a real removal marks the data dirty.
        if (open.remove(resident) != null) setDirty();
    }

    /** A snapshot copy of every standing request. */
    public java.util.Map<UUID, Request> all() {
        // The map is copied, so adding or removing through it leaves the ledger unchanged.
        return new java.util.HashMap<>(open);
    }

}
