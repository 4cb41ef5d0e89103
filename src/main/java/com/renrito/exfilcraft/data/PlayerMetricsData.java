/*
 * Keeps one player's running counters, most of them twice: a lifetime copy and a post-reset copy.
 * Each add method except addXp bumps both copies together, so the two only diverge after
 * resetPostReset zeroes the post-reset side. Amount-taking adds ignore non-positive values,
 * id-taking adds ignore null or empty ids, and tier-taking adds clamp the tier into the array.
 * serialize writes plain counters as longs, arrays as comma-separated strings and maps as
 * semicolon-separated key=value strings. deserialize reads the same keys back and defaults absent
 * ones to zero or empty.
 */
package com.renrito.exfilcraft.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Per-player metrics tallies.
 *
 * Two scoping rules:
 * <ul>
 *   <li><b>post-reset</b>: zeroed by {@link #resetPostReset()}.</li>
 *   <li><b>lifetime</b>: never zeroed.</li>
 * </ul>
 *
 * Crate counts are tracked per tier (1..3). Bunker counts are tracked per tier (1..3).
 * Boss kills are a map keyed by boss id.
 */
public final class PlayerMetricsData implements ValueIOSerializable {

    /**
     * Length of every per-tier array, and so the number of comma-separated values encodeArray
     * writes for each array.
     */
    public static final int TIERS = 3;

    public long lifetimeFactionContrib = 0L;
    public long postResetFactionContrib = 0L;

    public long postResetXp = 0L;

    /** [tier-1] index. */
    public long[] lifetimeCratesOpened = new long[TIERS];
    public long[] postResetCratesOpened = new long[TIERS];

    /** [tier-1] index. */
    public long[] lifetimeBunkers = new long[TIERS];
    public long[] postResetBunkers = new long[TIERS];

    public Map<String, Long> lifetimeBossKills = new LinkedHashMap<>();
    public Map<String, Long> postResetBossKills = new LinkedHashMap<>();

    public long lifetimeQuestsCompleted = 0L;
    public long postResetQuestsCompleted = 0L;

    public long lifetimeAtlasChunks = 0L;
    public long postResetAtlasChunks = 0L;

    public long lifetimeChunksExplored = 0L;
    public long postResetChunksExplored = 0L;

    public long lifetimeDragonsKilled = 0L;
    public long postResetDragonsKilled = 0L;
    public long lifetimeEnragedGolemsKilled = 0L;
    public long postResetEnragedGolemsKilled = 0L;
    public long lifetimeIronGolemsFreed = 0L;
    public long postResetIronGolemsFreed = 0L;
    public long lifetimeVillagesDefended = 0L;
    public long postResetVillagesDefended = 0L;
    public long lifetimePlayersKilled = 0L;
    public long postResetPlayersKilled = 0L;

    /** Per-mob kill totals keyed by entity type id. */
    public Map<String, Long> lifetimeMobKills = new LinkedHashMap<>();
    public Map<String, Long> postResetMobKills = new LinkedHashMap<>();

    /**
     * Turns a 1-based tier into an array index and clamps out-of-range tiers instead of throwing:
     * tier 1 gives 0 and tier 3 gives 2, while tier 0 or -5 gives 0 and tier 9 gives 2.
     */
    private static int tierIdx(int tier) { return Math.max(0, Math.min(TIERS - 1, tier - 1)); }

    // ---- bump API ----

    public void addFactionContrib(long n) {
        // Zero and negative amounts are dropped, so this method can only raise the two totals.
        if (n <= 0) return;
        lifetimeFactionContrib += n;
        postResetFactionContrib += n;
    }

    public void addXp(long n) {
        // With no lifetime XP field, XP is the one tally that resetPostReset leaves with no
        // surviving total.
        if (n <= 0) return;
        // only a post-reset XP tally exists
        postResetXp += n;
    }

    public void addCrateOpened(int tier) {
        // Both arrays use the same clamped index, so an out-of-range tier is counted in the
        // nearest end tier of each.
        int i = tierIdx(tier);
        lifetimeCratesOpened[i] += 1;
        postResetCratesOpened[i] += 1;
    }

    public void addBunkerDefeated(int tier) {
        int i = tierIdx(tier);
        lifetimeBunkers[i] += 1;
        postResetBunkers[i] += 1;
    }

    public void addBossKill(String bossId) {
        // merge with Long::sum stores 1 for an id seen for the first time and adds 1 to an
        // existing count.
        if (bossId == null || bossId.isEmpty()) return;
        lifetimeBossKills.merge(bossId, 1L, Long::sum);
        postResetBossKills.merge(bossId, 1L, Long::sum);
    }

    public void addQuestCompleted() {
        lifetimeQuestsCompleted += 1;
        postResetQuestsCompleted += 1;
    }

    public void addAtlasChunks(long n) {
        if (n <= 0) return;
        lifetimeAtlasChunks += n;
        postResetAtlasChunks += n;
    }

    public void addChunksExplored(long n) {
        if (n <= 0) return;
        lifetimeChunksExplored += n;
        postResetChunksExplored += n;
    }

    public void addDragonKill() {
        lifetimeDragonsKilled += 1;
        postResetDragonsKilled += 1;
    }

    public void addEnragedGolemKill() {
        lifetimeEnragedGolemsKilled += 1;
        postResetEnragedGolemsKilled += 1;
    }

    public void addIronGolemFreed() {
        lifetimeIronGolemsFreed += 1;
        postResetIronGolemsFreed += 1;
    }

    public void addVillageDefended() {
        lifetimeVillagesDefended += 1;
        postResetVillagesDefended += 1;
    }

    public void addPlayerKill() {
        lifetimePlayersKilled += 1;
        postResetPlayersKilled += 1;
    }

    public void addMobKill(String typeId) {
        if (typeId == null || typeId.isEmpty()) return;
        lifetimeMobKills.merge(typeId, 1L, Long::sum);
        postResetMobKills.merge(typeId, 1L, Long::sum);
    }

    /** Clears post-reset tallies. Lifetime totals stay. */
    public void resetPostReset() {
        // Maps are cleared rather than set to zero, so after a reset a boss or mob with no new
        // kills has no entry at all.
        postResetFactionContrib = 0L;
        postResetXp = 0L;
        // The arrays are filled in place, so any caller holding a reference to one sees the zeros.
        Arrays.fill(postResetCratesOpened, 0L);
        Arrays.fill(postResetBunkers, 0L);
        postResetBossKills.clear();
        postResetQuestsCompleted = 0L;
        postResetAtlasChunks = 0L;
        postResetChunksExplored = 0L;
        postResetDragonsKilled = 0L;
        postResetEnragedGolemsKilled = 0L;
        postResetIronGolemsFreed = 0L;
        postResetVillagesDefended = 0L;
        postResetPlayersKilled = 0L;
        postResetMobKills.clear();
    }

    // ---- serialization ----

    private static String encodeArray(long[] a) {
        // Joins values with commas in index order, for example {4, 0, 2} becomes "4,0,2".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(a[i]);
        }
        return sb.toString();
    }

    private static void decodeArray(String s, long[] into) {
        // A missing or empty string leaves the target array untouched instead of zeroing it, so
        // the slots keep whatever values they held before.
        if (s == null || s.isEmpty()) return;
        String[] parts = s.split(",");
        // Only the first min(into.length, parts.length) slots are written: "5,6" into a three-slot
        // array sets slots 0 and 1 and keeps slot 2, and extra parts are ignored.
        for (int i = 0; i < into.length && i < parts.length; i++) {
            // A part that is not a number leaves that slot's current value and does not stop the
            // loop.
            try { into[i] = Long.parseLong(parts[i].trim()); } catch (NumberFormatException ignored) {}
        }
    }

    private static String encodeMap(Map<String, Long> m) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // LinkedHashMap keeps insertion order, so {"a"=3, "b"=1} always encodes as "a=3;b=1".
        for (Map.Entry<String, Long> e : m.entrySet()) {
            if (!first) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
            first = false;
        }
        return sb.toString();
    }

    private static void decodeMap(String s, Map<String, Long> into) {
        // Unlike decodeArray, the map is cleared first, so an absent key yields an empty map
        // rather than stale counts.
        into.clear();
        if (s == null || s.isEmpty()) return;
        for (String entry : s.split(";")) {
            // Splitting at the last '=' keeps any earlier '=' in the key, so "x=y=4" decodes as
            // key "x=y" with count 4.
            int eq = entry.lastIndexOf('=');
            // eq > 0 skips entries that have no '=' and entries with an empty key.
            if (eq > 0) {
                try {
                    // put overwrites, so a key that is repeated in the string keeps its last
                    // value.
                    into.put(entry.substring(0, eq), Long.parseLong(entry.substring(eq + 1).trim()));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    @Override
    public void serialize(ValueOutput output) {
        // Each key written here must match the key read in deserialize, or that tally comes back
        // at its default.
        output.putLong("lifeFactionContrib", lifetimeFactionContrib);
        output.putLong("prFactionContrib", postResetFactionContrib);
        output.putLong("prXp", postResetXp);
        output.putString("lifeCrates", encodeArray(lifetimeCratesOpened));
        output.putString("prCrates", encodeArray(postResetCratesOpened));
        output.putString("lifeBunkers", encodeArray(lifetimeBunkers));
        output.putString("prBunkers", encodeArray(postResetBunkers));
        output.putString("lifeBossKills", encodeMap(lifetimeBossKills));
        output.putString("prBossKills", encodeMap(postResetBossKills));
        output.putLong("lifeQuests", lifetimeQuestsCompleted);
        output.putLong("prQuests", postResetQuestsCompleted);
        output.putLong("lifeAtlas", lifetimeAtlasChunks);
        output.putLong("prAtlas", postResetAtlasChunks);
        output.putLong("lifeChunksExplored", lifetimeChunksExplored);
        output.putLong("prChunksExplored", postResetChunksExplored);
        output.putLong("lifeDragons", lifetimeDragonsKilled);
        output.putLong("prDragons", postResetDragonsKilled);
        output.putLong("lifeEnraged", lifetimeEnragedGolemsKilled);
        output.putLong("prEnraged", postResetEnragedGolemsKilled);
        output.putLong("lifeGolemsFreed", lifetimeIronGolemsFreed);
        output.putLong("prGolemsFreed", postResetIronGolemsFreed);
        output.putLong("lifeVillages", lifetimeVillagesDefended);
        output.putLong("prVillages", postResetVillagesDefended);
        output.putLong("lifePlayerKills", lifetimePlayersKilled);
        output.putLong("prPlayerKills", postResetPlayersKilled);
        output.putString("lifeMobKills", encodeMap(lifetimeMobKills));
        output.putString("prMobKills", encodeMap(postResetMobKills));
    }

    @Override
    public void deserialize(ValueInput input) {
        // A key that is absent from the input reads as 0, so data saved without a field loads that
        // tally as zero.
        lifetimeFactionContrib = input.getLongOr("lifeFactionContrib", 0L);
        postResetFactionContrib = input.getLongOr("prFactionContrib", 0L);
        postResetXp = input.getLongOr("prXp", 0L);
        // An absent array key reads as "", which decodeArray treats as a no-op, so the array keeps
        // its previous contents.
        decodeArray(input.getStringOr("lifeCrates", ""), lifetimeCratesOpened);
        decodeArray(input.getStringOr("prCrates", ""), postResetCratesOpened);
        decodeArray(input.getStringOr("lifeBunkers", ""), lifetimeBunkers);
        decodeArray(input.getStringOr("prBunkers", ""), postResetBunkers);
        decodeMap(input.getStringOr("lifeBossKills", ""), lifetimeBossKills);
        decodeMap(input.getStringOr("prBossKills", ""), postResetBossKills);
        lifetimeQuestsCompleted = input.getLongOr("lifeQuests", 0L);
        postResetQuestsCompleted = input.getLongOr("prQuests", 0L);
        lifetimeAtlasChunks = input.getLongOr("lifeAtlas", 0L);
        postResetAtlasChunks = input.getLongOr("prAtlas", 0L);
        lifetimeChunksExplored = input.getLongOr("lifeChunksExplored", 0L);
        postResetChunksExplored = input.getLongOr("prChunksExplored", 0L);
        lifetimeDragonsKilled = input.getLongOr("lifeDragons", 0L);
        postResetDragonsKilled = input.getLongOr("prDragons", 0L);
        lifetimeEnragedGolemsKilled = input.getLongOr("lifeEnraged", 0L);
        postResetEnragedGolemsKilled = input.getLongOr("prEnraged", 0L);
        lifetimeIronGolemsFreed = input.getLongOr("lifeGolemsFreed", 0L);
        postResetIronGolemsFreed = input.getLongOr("prGolemsFreed", 0L);
        lifetimeVillagesDefended = input.getLongOr("lifeVillages", 0L);
        postResetVillagesDefended = input.getLongOr("prVillages", 0L);
        lifetimePlayersKilled = input.getLongOr("lifePlayerKills", 0L);
        postResetPlayersKilled = input.getLongOr("prPlayerKills", 0L);
        decodeMap(input.getStringOr("lifeMobKills", ""), lifetimeMobKills);
        decodeMap(input.getStringOr("prMobKills", ""), postResetMobKills);
    }
}
