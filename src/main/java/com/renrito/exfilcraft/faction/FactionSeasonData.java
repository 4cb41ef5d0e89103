package com.renrito.exfilcraft.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Seasonal faction-objective state, server-wide. Three state slices:
 * <ul>
 *   <li><b>counters</b>:    progress toward the objective's row targets,
 *       keyed &#123;faction → &#123;rowKey → progress&#125;&#125;;</li>
 *   <li><b>completions</b>: per-objective completion stamps,
 *       &#123;faction → &#123;objectiveId → seasonCompleted&#125;&#125;;</li>
 *   <li><b>claims</b>:      per-objective claim stamps,
 *       &#123;playerUuid → &#123;objectiveId → seasonClaimed&#125;&#125;.</li>
 * </ul>
 *
 * <p>Older saves stored two flat maps —
 * <code>{faction → seasonCompleted}</code> and
 * <code>{playerUuid → claimedSeason}</code> — that didn't name which objective
 * was done. They're replayed into the collectibles slot on load.
 *
 * <p>Rollover wipes every counter and drops completions/claims older
 * than {@code newSeason - 1}, so a completed objective stays claimable
 * for one further season before it expires.
 */
public final class FactionSeasonData extends SavedData {

    /**
     * Saved-data file name. Changing it makes existing worlds load an empty record.
     */
    private static final String ID = "exfilcraft_faction_season";

    /**
     * One codec shared by the three slices. Outer keys are faction ids or player UUID strings.
     */
    private static final Codec<Map<String, Map<String, Integer>>> NESTED =
        Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, Codec.INT));

    /**
     * Every field is optional with an empty default, so a save lacking any slice still decodes.
     * The legacy fields always encode as empty maps, so after one re-save old data lives only in
     * the new slices.
     */
    private static final Codec<FactionSeasonData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.INT.optionalFieldOf("season", 0).forGetter(d -> d.season),
        NESTED.optionalFieldOf("counters", Map.of()).forGetter(d -> d.counters),
        NESTED.optionalFieldOf("completions", Map.of()).forGetter(d -> d.completions),
        NESTED.optionalFieldOf("claims", Map.of()).forGetter(d -> d.claims),
        Codec.STRING.listOf().optionalFieldOf("capeGranted", List.<String>of())
            .forGetter(d -> new ArrayList<>(d.capeGranted)),
        // Legacy flat {faction → season}: read only, replayed into the supply-run slot.
        Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("completed", Map.of())
            .forGetter(d -> Map.of()),
        // Matching legacy {player → season}.
        Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("claimed", Map.of())
            .forGetter(d -> Map.of())
    ).apply(i, (season, counters, completions, claims, capeGranted, legacyCompleted, legacyClaimed) ->
        new FactionSeasonData(season, counters, completions, claims, capeGranted,
            legacyCompleted, legacyClaimed)));

    /**
     * The no-arg constructor supplies a fresh record when the world has none yet.
     */
    private static final SavedDataType<FactionSeasonData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(ID), FactionSeasonData::new, CODEC, DataFixTypes.LEVEL);

    /**
     * Zero means not yet initialised; initSeason only overwrites a zero.
     */
    private int season;
    /** {faction → {rowKey → count}} for the current season only. */
    private final Map<String, Map<String, Integer>> counters;
    /** {faction → {objectiveId → seasonCompleted}}. */
    private final Map<String, Map<String, Integer>> completions;
    /** {playerUuid → {objectiveId → seasonClaimed}}. */
    private final Map<String, Map<String, Integer>> claims;
    /**
     * Saved as a list, so duplicate entries in a save collapse on load.
     */
    private final Set<String> capeGranted;

    public FactionSeasonData() {
        this.counters = new HashMap<>();
        this.completions = new HashMap<>();
        this.claims = new HashMap<>();
        this.capeGranted = new HashSet<>();
    }

    /**
     * Copies into HashMaps because the Map.of() defaults are immutable and add, rollTo and
     * dropStale all write into these maps.
     */
    private FactionSeasonData(int season,
                              Map<String, Map<String, Integer>> counters,
                              Map<String, Map<String, Integer>> completions,
                              Map<String, Map<String, Integer>> claims,
                              List<String> capeGranted,
                              Map<String, Integer> legacyCompleted,
                              Map<String, Integer> legacyClaimed) {
        this.season = season;
        this.counters = new HashMap<>();
        counters.forEach((f, m) -> this.counters.put(f, new HashMap<>(m)));
        this.completions = new HashMap<>();
        completions.forEach((f, m) -> this.completions.put(f, new HashMap<>(m)));
        this.claims = new HashMap<>();
        claims.forEach((p, m) -> this.claims.put(p, new HashMap<>(m)));
        this.capeGranted = new HashSet<>(capeGranted);
        // Legacy stamps carry no objective id, so they're filed under the
        // supply run without overriding existing entries.
        String coll = FactionSeasonObjective.COLLECTIBLES.id();
        legacyCompleted.forEach((f, s) ->
            this.completions.computeIfAbsent(f, k -> new HashMap<>()).putIfAbsent(coll, s));
        legacyClaimed.forEach((p, s) ->
            this.claims.computeIfAbsent(p, k -> new HashMap<>()).putIfAbsent(coll, s));
    }

    /**
     * Stored on the overworld, so every dimension shares one instance.
     */
    public static FactionSeasonData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public int season() { return season; }

    // ---- counters ---------------------------------------------------------

    public int count(Faction f, String rowKey) {
        // A missing faction or row reads as 0.
        Map<String, Integer> m = counters.get(f.id());
        return m == null ? 0 : m.getOrDefault(rowKey, 0);
    }

    public int count(Faction f, FactionCollectible c) {
        return count(f, c.id());
    }

    public boolean filled(Faction f, FactionCollectible c, int target) {
        return count(f, c) >= target;
    }

    /**
     * Add progress to a row, clamped at the objective's target; overflow is
     * discarded. Stamps the objective's completion with the current season
     * when every row reaches the target. Caller is responsible for the
     * broadcast (see {@link FactionSeasonProgress}).
     *
     * @return the amount actually added after clamping.
     */
    public int add(Faction f, FactionSeasonObjective objective, String rowKey, int n) {
        // A null faction or a non-positive amount changes nothing and leaves the data clean.
        if (f == null || n <= 0) return 0;
        int target = objective.target();
        // Example: target 64, count 60, n 10 gives room 4, so 4 is counted. If the configured
        // target drops below the stored count, room clamps to 0.
        int room = Math.max(0, target - count(f, rowKey));
        int counted = Math.min(n, room);
        // A full row skips the write, the completion check and setDirty.
        if (counted <= 0) return 0;
        counters.computeIfAbsent(f.id(), k -> new HashMap<>()).merge(rowKey, counted, Integer::sum);
        Map<String, Integer> done = completions.computeIfAbsent(f.id(), k -> new HashMap<>());
        // The stamp is set once per season, with the current season. Later adds in the same
        // season never restamp it.
        if (!Integer.valueOf(season).equals(done.get(objective.id())) && isObjectiveComplete(f, objective)) {
            done.put(objective.id(), season);
        }
        setDirty();
        return counted;
    }

    /**
     * Collectible rows are keyed by collectible id under the supply run.
     */
    public int add(Faction f, FactionCollectible c, int n) {
        return add(f, FactionSeasonObjective.COLLECTIBLES, c.id(), n);
    }

    /** Single-row convenience for the one-counter objectives. */
    public int add(Faction f, FactionSeasonObjective objective, int n) {
        // The row key is the objective id, matching rows() for single-row objectives.
        return add(f, objective, objective.id(), n);
    }

    /** Whether every row of the objective has reached its target this season. */
    public boolean isObjectiveComplete(Faction f, FactionSeasonObjective objective) {
        // All rows share one live target. Counters are wiped at rollover, so this is false in a
        // new season even when the last season's completion is still claimable.
        int target = objective.target();
        for (FactionSeasonObjective.Row r : objective.rows()) {
            if (count(f, r.key()) < target) return false;
        }
        return true;
    }

    // ---- completion + claims ---------------------------------------------

    /** Season this faction completed {@code objective}, or -1 if it hasn't. */
    public int completedSeason(Faction f, FactionSeasonObjective objective) {
        // -1 is the "never completed" sentinel; real seasons are not negative.
        Map<String, Integer> m = completions.get(f.id());
        return m == null ? -1 : m.getOrDefault(objective.id(), -1);
    }

    /**
     * Whether {@code player} can claim {@code objective}'s reward. Requires
     * the objective to be complete, that completion to be from this season or
     * the previous one, and the player to have not claimed exactly that
     * completion.
     */
    public boolean claimable(Faction f, FactionSeasonObjective objective, UUID player) {
        int done = completedSeason(f, objective);
        // Example at season 5: stamps 4 and 5 pass, 3 fails. dropStale uses the same bound, so
        // nothing claimable is dropped early.
        if (done < 0 || done < season - 1) return false;
        Map<String, Integer> m = claims.get(player.toString());
        Integer took = m == null ? null : m.get(objective.id());
        // The claim holds the season it claimed, so a completion in a later season is claimable
        // again.
        return took == null || took != done;
    }

    public void markClaimed(Faction f, FactionSeasonObjective objective, UUID player) {
        // Records the completion season so claimable compares it exactly.
        claims.computeIfAbsent(player.toString(), k -> new HashMap<>())
            .put(objective.id(), completedSeason(f, objective));
        setDirty();
    }

    // ---- rollover ---------------------------------------------------------

    /** Wipe all counters + drop expired completion/claim stamps, advance season. */
    public void rollTo(int newSeason) {
        // The season is set before pruning so both prunes and later stamps use the new value.
        this.season = newSeason;
        counters.clear();
        dropStale(completions, newSeason);
        dropStale(claims, newSeason);
        setDirty();
    }

    /**
     * A stamp survives while {@code newSeason - 1 <= stamp}. Inner maps left
     * empty are removed.
     */
    private static void dropStale(Map<String, Map<String, Integer>> map, int newSeason) {
        // Example with newSeason 7: stamps 6 and 7 stay, 5 goes.
        map.values().forEach(m -> m.entrySet().removeIf(e -> e.getValue() < newSeason - 1));
        // Empty inner maps are removed so saves don't accumulate empty entries.
        map.entrySet().removeIf(e -> e.getValue().isEmpty());
    }

    // ---- admin / internals ------------------------------------------------

    /** Wipe one faction's season progress and completions plus that player's
     *  claim record. */
    public void debugReset(Faction f, UUID player) {
        // Counters and completions go for the whole faction, affecting every member. Claims go
        // only for this player.
        counters.remove(f.id());
        completions.remove(f.id());
        Map<String, Integer> mine = claims.get(player.toString());
        if (mine != null) {
            mine.clear();
            claims.remove(player.toString());
        }
        setDirty();
    }

    public void initSeason(int current) {
        // A loaded world keeps its stored season. Only the unset value 0 is replaced.
        if (season != 0) return;
        this.season = current;
        setDirty();
    }

}
