package com.renrito.exfilcraft.faction;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-player donation tallies (lifetime, per season and donated levels) plus the faction each donor
 * gave to, used by the donor leaderboards.
 */
public final class FactionDonationData extends SavedData {

    /**
     * The saved-data name. Changing it would stop existing saves from loading under this type.
     */
    private static final String ID = "exfilcraft_faction_donors";

    /**
     * Every field is optional with an empty default, so a save missing any of the four maps still
     * loads.
     */
    private static final Codec<FactionDonationData> RECORD_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("donations", Map.of())
                    .forGetter(d -> d.donations),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("factions", Map.of())
                    .forGetter(d -> d.factions),
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("levels", Map.of())
                    .forGetter(d -> d.levels),
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("season", Map.of())
                    .forGetter(d -> d.season)
    ).apply(i, FactionDonationData::new));

    // Legacy shape: a bare uuid -> lifetime total map. Loaded with empty faction/level/season maps.
    private static final Codec<FactionDonationData> LEGACY_CODEC = Codec.unboundedMap(Codec.STRING, Codec.LONG)
            .xmap(m -> new FactionDonationData(m, Map.of(), Map.of(), Map.of()), d -> d.donations);

    // Reads either shape; always writes the record shape.
    private static final Codec<FactionDonationData> CODEC = Codec.either(LEGACY_CODEC, RECORD_CODEC)
            .xmap(e -> e.map(Function.identity(), Function.identity()), Either::right);

    private static final SavedDataType<FactionDonationData> TYPE =
            new SavedDataType<>(Identifier.withDefaultNamespace(ID), FactionDonationData::new, CODEC, DataFixTypes.LEVEL);

    private final Map<String, Long> donations; // uuid -> lifetime donated amount
    private final Map<String, String> factions; // uuid -> faction id of the latest donation
    private final Map<String, Long> levels; // uuid -> lifetime XP levels donated
    private final Map<String, Long> season; // uuid -> current season's donated amount

    public FactionDonationData() {
        this.donations = new HashMap<>();
        this.factions = new HashMap<>();
        this.levels = new HashMap<>();
        this.season = new HashMap<>();
    }

    private FactionDonationData(Map<String, Long> donations, Map<String, String> factions,
                                Map<String, Long> levels, Map<String, Long> season) {
        // Copied into HashMaps because the Map.of() defaults are immutable, and merge, put and
        // remove need mutable maps.
        this.donations = new HashMap<>(donations);
        this.factions = new HashMap<>(factions);
        this.levels = new HashMap<>(levels);
        this.season = new HashMap<>(season);
    }

    public static FactionDonationData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Records a donation for {@code player} into the lifetime and season tallies. A non-null
     * {@code factionId} replaces the player's recorded faction. Non-positive amounts are ignored.
     */
    public void addDonation(UUID player, long amount, String factionId) {
        // Skipping non-positive amounts keeps tallies from ever decreasing through this method.
        if (amount <= 0) return;
        donations.merge(player.toString(), amount, Long::sum);
        season.merge(player.toString(), amount, Long::sum);
        // A null factionId keeps the earlier entry, so the recorded faction is that of the latest
        // donation that named one.
        if (factionId != null) factions.put(player.toString(), factionId);
        setDirty();
    }

    /** Season rollover: clear the per-season tally (lifetime totals and levels are kept). */
    public void clearSeason() {
        // Skipped when already empty, so a rollover with no season donations does not mark the
        // data dirty.
        if (season.isEmpty()) return;
        season.clear();
        setDirty();
    }

    /** Records XP levels donated by the player. */
    public void addLevels(UUID player, long levelsDonated) {
        if (levelsDonated <= 0) return;
        levels.merge(player.toString(), levelsDonated, Long::sum);
        setDirty();
    }

    public long levelsFor(UUID player) {
        return levels.getOrDefault(player.toString(), 0L);
    }

    /**
     * Clears all of one player's entries: lifetime total, faction, levels and season tally. Marks
     * dirty only when there was something to clear.
     */
    public void resetPlayer(UUID player) {
        // |= does not short-circuit, so all four maps are always cleared even after an earlier
        // hit.
        boolean changed = donations.remove(player.toString()) != null;
        changed |= factions.remove(player.toString()) != null;
        changed |= levels.remove(player.toString()) != null;
        changed |= season.remove(player.toString()) != null;
        if (changed) setDirty();
    }

    /** Lifetime donated total. */
    public long totalFor(UUID player) {
        return donations.getOrDefault(player.toString(), 0L);
    }

    /** The faction a donor contributed to, or null if none recorded. */
    public String factionOf(String uuidStr) {
        // Takes the uuid string form, matching the keys returned by the top lists.
        return factions.get(uuidStr);
    }

    public long seasonFor(UUID player) {
        return season.getOrDefault(player.toString(), 0L);
    }

    /** Season top donors, descending. */
    public List<Map.Entry<String, Long>> topSeasonDonors(int n) {
        return top(season, n);
    }

    /** Season top donors for one faction only, descending; all factions when the id is null or empty. */
    public List<Map.Entry<String, Long>> topSeasonDonorsIn(String factionId, int n) {
        if (factionId == null || factionId.isEmpty()) return topSeasonDonors(n);
        Map<String, Long> mine = new HashMap<>();
        for (var e : season.entrySet()) {
            // The filter uses the latest recorded faction. A donor who switched has their whole
            // season tally listed under the new faction, including amounts given to the old one.
            if (factionId.equals(factions.get(e.getKey()))) mine.put(e.getKey(), e.getValue());
        }
        return top(mine, n);
    }

    /** Lifetime top donors, descending. */
    public List<Map.Entry<String, Long>> topDonors(int n) {
        return top(donations, n);
    }

    private static List<Map.Entry<String, Long>> top(Map<String, Long> src, int n) {
        List<Map.Entry<String, Long>> all = new ArrayList<>(src.entrySet());
        // Equal amounts come out in HashMap order, which is unspecified.
        all.sort(Comparator.comparingLong((Map.Entry<String, Long> e) -> e.getValue()).reversed());
        // Returns a view of the copied list, so callers never modify src through it.
        return all.size() > n ? all.subList(0, n) : all;
    }
}
