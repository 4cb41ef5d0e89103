package com.renrito.exfilcraft.faction;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Current-season faction scores, stored in a single world-level saved-data instance
 * (held on the overworld). Survives restarts and is cleared each rollover via
 * {@link #clearAll()}.
 */
public final class FactionScoreData extends SavedData {
    private static final String ID = "exfilcraft_faction_scores";

    /**
     * Scores are keyed by faction id string. The codec writes and reads the map as is.
     */
    private static final Codec<FactionScoreData> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.LONG).xmap(FactionScoreData::new, d -> d.scores);

    private static final SavedDataType<FactionScoreData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            FactionScoreData::new,
            CODEC,
            DataFixTypes.LEVEL);

    private final Map<String, Long> scores;

    public FactionScoreData() {
        this.scores = new HashMap<>();
    }

    private FactionScoreData(Map<String, Long> scores) {
        // Copied into a HashMap so merge and clear work even when the decoded map is immutable.
        this.scores = new HashMap<>(scores);
    }

    /** The single world faction-score instance. Always resolved against the overworld. */
    public static FactionScoreData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // computeIfAbsent creates an empty instance the first time and returns the stored one
        // after that.
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    public long scoreOf(Faction faction) {
        // Factions with no entry, including all of them right after a wipe, score 0.
        return scores.getOrDefault(faction.id(), 0L);
    }

    /** Wipe every faction's score (season rollover). */
    public void clearAll() {
        // An already-empty map is not marked dirty, so an empty rollover causes no save.
        if (scores.isEmpty()) return;
        scores.clear();
        setDirty();
    }

    /** Add earned points to a faction's score. */
    public void addScore(Faction faction, long amount) {
        if (amount <= 0) return;
        // The first add for a faction inserts the amount, and later adds sum onto it.
        scores.merge(faction.id(), amount, Long::sum);
        setDirty();
    }
}
