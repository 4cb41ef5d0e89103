/*
 * Holds one player's saved state: the home plot and its sub-plots, per-plot spawns, names and edit
 * counts, daily and lobby-sell counters, sigil balance, faction, residents and deployed-mini
 * bookkeeping. It also writes that state to NeoForge's ValueOutput and reads it back from
 * ValueInput. Plot index 0 maps onto the top-level home fields and indices 1..N onto extraPlots
 * entries, and the index-based accessors hide that split from callers. ExtraPlot is an immutable
 * record, so every update builds a new record and stores it back into the list. serialize and
 * deserialize must use the same keys: records go through Codecs, and string, UUID and count
 * collections are flattened to comma-joined strings. deserialize reassigns every field, using a
 * default for any missing key.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Per-player home and plot state, persisted via ValueIOSerializable.
 */
public final class PlayerHomeData implements ValueIOSerializable {

    public boolean homeCreated = false;
    /** Size of the primary plot (plot 0). 0 = not set. */
    public int plotSize = 0;
    /** Origin of the primary plot (plot 0). */
    public int homeOriginX = 0;
    /**
     * Together with homeOriginX, this is the reference point that plotIndexContaining measures
     * plot 0's square from, using offsets from -(size/2) to -(size/2)+size-1.
     */
    public int homeOriginZ = 0;
    /** True once homeOriginX/Z have been set. */
    public boolean originSet = false;
    /** Set when a starter kit is owed to the player after a combat log. */
    public boolean combatLogKitOwed = false;
    /** Keys still owed to the player. */
    public List<String> owedKeys = new ArrayList<>();
    /** Trader UUID of the primary plot. Null until placed. */
    public UUID traderId = null;
    /** Edge blocks of the primary plot. */
    public List<EdgeBlock> edgeBlocks = new ArrayList<>();
    /** Ids of starter kit items already granted to this player. */
    public Set<String> claimedStarterItems = new HashSet<>();
    /** Armor skin ids unlocked by this player. */
    public Set<String> unlockedArmorSkins = new HashSet<>();
    /** Daily-deal tracking — which cycle index we last reset on, plus a bitmask of
     *  deals this player has claimed within the current cycle. */
    public int dailyDealCycle = -1;
    /**
     * Stored under the key dailyClaimed, and dailyDealCycle under dailyCycle; on load they default
     * to 0 and -1.
     */
    public int dailyClaimedMask = 0;
    /** Cycle index the current daily-quest set was rolled for; -1 = unrolled. */
    public int dailyQuestsCycle = -1;
    /** String id of the edge block type. Null when unset. */
    public String edgeBlockId = null;

    // === Sub-plot system ===
    // plotIndex 0 keeps the top-level homeOriginX/Z + plotSize + traderId + edgeBlocks fields;
    // indices 1..N read/write the matching `extraPlots` entry.
    public record EdgeBlock(int dx, int dz, int y, BlockState state) {
        /**
         * All four fields are required in the encoded form; the block state goes through
         * BlockState.CODEC.
         */
        public static final Codec<EdgeBlock> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("dx").forGetter(EdgeBlock::dx),
            Codec.INT.fieldOf("dz").forGetter(EdgeBlock::dz),
            Codec.INT.fieldOf("y").forGetter(EdgeBlock::y),
            BlockState.CODEC.fieldOf("state").forGetter(EdgeBlock::state)
        ).apply(i, EdgeBlock::new));
    }

    /**
     * A block position plus a facing yaw; for plot 0 it is built on demand from the customSpawn
     * fields rather than stored as a record.
     */
    public record PlotSpawn(int x, int y, int z, float yaw) {
        public static final Codec<PlotSpawn> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(PlotSpawn::x),
            Codec.INT.fieldOf("y").forGetter(PlotSpawn::y),
            Codec.INT.fieldOf("z").forGetter(PlotSpawn::z),
            Codec.FLOAT.fieldOf("yaw").forGetter(PlotSpawn::yaw)
        ).apply(i, PlotSpawn::new));
    }

    /** A sub-plot. name: per-plot name (empty = unnamed). spawn: per-plot spawn (empty = none). */
    public record ExtraPlot(int originX, int originZ, int plotSize, String traderId,
                            String name, java.util.List<EdgeBlock> edgeBlocks,
                            java.util.Optional<PlotSpawn> spawn) {
        /**
         * Origin and size are required; traderId and name fall back to "" and edgeBlocks to an
         * empty list when absent, and a missing spawn decodes as Optional.empty(). Unlike the
         * primary plot's UUID field, the trader id here is kept as a string, with "" meaning none.
         */
        public static final Codec<ExtraPlot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("originX").forGetter(ExtraPlot::originX),
            Codec.INT.fieldOf("originZ").forGetter(ExtraPlot::originZ),
            Codec.INT.fieldOf("plotSize").forGetter(ExtraPlot::plotSize),
            Codec.STRING.optionalFieldOf("traderId", "").forGetter(ExtraPlot::traderId),
            Codec.STRING.optionalFieldOf("name", "").forGetter(ExtraPlot::name),
            EdgeBlock.CODEC.listOf().optionalFieldOf("edgeBlocks", java.util.List.of()).forGetter(ExtraPlot::edgeBlocks),
            PlotSpawn.CODEC.optionalFieldOf("spawn").forGetter(ExtraPlot::spawn)
        ).apply(i, ExtraPlot::new));
        /** Immutable-update helpers so callers can stay terse. */
        public ExtraPlot withSize(int s) { return new ExtraPlot(originX, originZ, s, traderId, name, edgeBlocks, spawn); }
        /**
         * Each with-helper copies the record with one component replaced; the result must be
         * written back into extraPlots, as the setPlot methods do, or the change is lost.
         */
        public ExtraPlot withTrader(String t) { return new ExtraPlot(originX, originZ, plotSize, t, name, edgeBlocks, spawn); }
        public ExtraPlot withOrigin(int x, int z) { return new ExtraPlot(x, z, plotSize, traderId, name, edgeBlocks, spawn); }
        public ExtraPlot withName(String nm) { return new ExtraPlot(originX, originZ, plotSize, traderId, nm, edgeBlocks, spawn); }
        public ExtraPlot withEdges(java.util.List<EdgeBlock> e) { return new ExtraPlot(originX, originZ, plotSize, traderId, name, e, spawn); }
        public ExtraPlot withSpawn(java.util.Optional<PlotSpawn> s) { return new ExtraPlot(originX, originZ, plotSize, traderId, name, edgeBlocks, s); }
    }

    /**
     * Entry k of this list is plotIndex k+1, so removing or reordering entries renumbers every
     * later sub-plot.
     */
    public List<ExtraPlot> extraPlots = new ArrayList<>();

    // ===== Plot accessors (plotIndex 0 = this primary, 1..N = extraPlots) =====
    public int plotCount() { return 1 + extraPlots.size(); }
    /**
     * Clamps homePlotIndex into 0..plotCount()-1: with two extra plots (count 3), a stored 5 gives
     * 2 and a stored -1 gives 0.
     */
    public int homeIndex() { return Math.max(0, Math.min(homePlotIndex, plotCount() - 1)); }
    /**
     * Index 0 never touches the list; any other index outside 1..extraPlots.size() reaches
     * List.get, which throws IndexOutOfBoundsException, and the same holds for the other unguarded
     * plot accessors.
     */
    public int plotOriginX(int i) { return i == 0 ? homeOriginX : extraPlots.get(i - 1).originX(); }
    public int plotOriginZ(int i) { return i == 0 ? homeOriginZ : extraPlots.get(i - 1).originZ(); }
    public int plotSizeAt(int i) { return i == 0 ? plotSize : extraPlots.get(i - 1).plotSize(); }
    /**
     * For sub-plots, the entry is replaced with a moved copy; originSet is not touched here.
     */
    public void setPlotOrigin(int i, int x, int z) {
        if (i == 0) { homeOriginX = x; homeOriginZ = z; }
        else extraPlots.set(i - 1, extraPlots.get(i - 1).withOrigin(x, z));
    }
    public void setPlotSize(int i, int n) {
        if (i == 0) plotSize = n; else extraPlots.set(i - 1, extraPlots.get(i - 1).withSize(n));
    }
    /**
     * Both storage forms go through one string: plot 0's UUID is turned into text first, then ""
     * or a string that does not parse returns null instead of throwing.
     */
    public java.util.UUID plotTraderId(int i) {
        String s = i == 0 ? (traderId == null ? "" : traderId.toString()) : extraPlots.get(i - 1).traderId();
        if (s == null || s.isEmpty()) return null;
        try { return java.util.UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }
    /**
     * A null UUID is stored as "" on sub-plots, which plotTraderId reads back as null.
     */
    public void setPlotTraderId(int i, java.util.UUID u) {
        if (i == 0) traderId = u; else extraPlots.set(i - 1, extraPlots.get(i - 1).withTrader(u == null ? "" : u.toString()));
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public java.util.List<EdgeBlock> plotEdges(int i) { return i == 0 ? edgeBlocks : extraPlots.get(i - 1).edgeBlocks(); }
    /**
     * Copies the given list so that later changes to the caller's list do not alter the stored
     * edges.
     */
    public void setPlotEdges(int i, java.util.List<EdgeBlock> e) {
        if (i == 0) edgeBlocks = new ArrayList<>(e);
        else extraPlots.set(i - 1, extraPlots.get(i - 1).withEdges(new ArrayList<>(e)));
    }
    /** Appends a fresh sub-plot entry. Returns the new plotIndex. */
    public int addExtraPlot(int ox, int oz, int size) {
        // A new sub-plot starts with no trader, no name, no edges and no spawn.
        extraPlots.add(new ExtraPlot(ox, oz, size, "", "", new ArrayList<>(), java.util.Optional.empty()));
        // The new entry sits at list position size-1, which is plotIndex size: adding to an empty
        // list returns 1.
        return extraPlots.size();
    }

    // Per-plot spawn overrides. Indexed by plotIndex: 0 = the primary plot
    // (customSpawn* fields), 1..N = extraPlots[index-1].
    public boolean hasPlotSpawn(int i) {
        // Unlike the origin and size accessors, spawn lookups are bounds-checked, so any
        // out-of-range index simply reports no spawn.
        if (i < 0 || i >= plotCount()) return false;
        return i == 0 ? customSpawnSet : extraPlots.get(i - 1).spawn().isPresent();
    }
    public PlotSpawn plotSpawn(int i) {
        // Returns null when no spawn is set; for plot 0 a fresh PlotSpawn is built from the
        // customSpawn fields on each call.
        if (!hasPlotSpawn(i)) return null;
        return i == 0 ? new PlotSpawn(customSpawnX, customSpawnY, customSpawnZ, customSpawnYaw)
                      : extraPlots.get(i - 1).spawn().orElse(null);
    }
    public void setPlotSpawn(int i, int x, int y, int z, float yaw) {
        // Plot 0 writes the customSpawn fields and raises the flag; an out-of-range sub-plot index
        // is ignored without error.
        if (i == 0) { customSpawnSet = true; customSpawnX = x; customSpawnY = y; customSpawnZ = z; customSpawnYaw = yaw; }
        else if (i >= 1 && i - 1 < extraPlots.size())
            extraPlots.set(i - 1, extraPlots.get(i - 1).withSpawn(java.util.Optional.of(new PlotSpawn(x, y, z, yaw))));
    }
    /**
     * For plot 0 only the flag is cleared, so the old coordinates stay in the fields and are still
     * saved.
     */
    public void clearPlotSpawn(int i) {
        if (i == 0) customSpawnSet = false;
        else if (i >= 1 && i - 1 < extraPlots.size())
            extraPlots.set(i - 1, extraPlots.get(i - 1).withSpawn(java.util.Optional.empty()));
    }

    /**
     * Plot 0's name comes from plotName0; sub-plot names come from the record, where "" means
     * unnamed.
     */
    public String plotName(int i) { return i == 0 ? plotName0 : extraPlots.get(i - 1).name(); }
    public void setPlotName(int i, String nm) {
        // Null is normalised to "" so that serialize and the ExtraPlot codec always receive a
        // string.
        if (i == 0) plotName0 = nm == null ? "" : nm;
        else extraPlots.set(i - 1, extraPlots.get(i - 1).withName(nm == null ? "" : nm));
    }

    /** Index of the plot whose square area contains (x, z), or -1 if none. */
    public int plotIndexContaining(int x, int z) {
        // Plots are checked in index order starting with plot 0, and the first match wins, so
        // overlapping squares resolve to the lower index.
        for (int i = 0; i < plotCount(); i++) {
            int ox = plotOriginX(i);
            int oz = plotOriginZ(i);
            int s = plotSizeAt(i);
            // For size 5, lo=-2 and hi=2; for an even size 4, lo=-2 and hi=1, so the square
            // extends one block further on the negative side.
            int lo = -(s / 2);
            int hi = lo + s - 1;
            // A size of 0 gives lo=0 and hi=-1, so an unsized plot never matches.
            if (x - ox >= lo && x - ox <= hi && z - oz >= lo && z - oz <= hi) return i;
        }
        // Reached when no plot's square contains the point.
        return -1;
    }

    /** Per-plot edit count, indexed by plotIndex. */
    public java.util.List<Integer> plotEdits = new ArrayList<>();
    /** True once the plot build warning has been sent. */
    public boolean plotBuildWarned = false;
    /** Name of plot 0 (primary); names for 1..N live on ExtraPlot.name. */
    public String plotName0 = "";

    // === Plot/home state ===
    /** Last sub-plot the player visited. */
    public int lastVisitedPlot = 0;
    /** Which sub-plot the home currently lives on. */
    public int homePlotIndex = 0;
    /**
     * Flag that decides whether the customSpawn coordinates count as plot 0's spawn.
     */
    public boolean customSpawnSet = false;
    public int customSpawnX = 0, customSpawnY = 0, customSpawnZ = 0;
    public float customSpawnYaw = 0f;

    /**
     * Indices beyond the stored list, or negative ones, read as 0 edits.
     */
    public int plotEdits(int i) {
        return i >= 0 && i < plotEdits.size() ? plotEdits.get(i) : 0;
    }

    /** Increments the per-plot edit count and returns the new value. */
    public int incPlotEdits(int i) {
        while (plotEdits.size() <= i) plotEdits.add(0);
        // The list is first padded with zeros up to index i: with an empty list, incPlotEdits(2)
        // leaves [0, 0, 1] and returns 1.
        int v = plotEdits.get(i) + 1;
        plotEdits.set(i, v);
        return v;
    }

    /**
     * Only resets existing entries; an index beyond the list is ignored, since it already reads as
     * 0.
     */
    public void resetPlotEdits(int i) {
        if (i >= 0 && i < plotEdits.size()) plotEdits.set(i, 0);
    }

    // === Lobby selling ===
    /** Day index these per-key use counts belong to; rolls on change. */
    public long lobbySellDay = -1L;
    /** Key → uses within lobbySellDay. */
    public Map<String, Integer> lobbySellUses = new HashMap<>();

    /** Clears the use counts when the day changes. */
    private void rollLobbySellDay(long day) {
        // Any day that differs from the stored one clears the counts, whether it is later or
        // earlier.
        if (day != lobbySellDay) {
            lobbySellDay = day;
            lobbySellUses.clear();
        }
    }

    /**
     * Even a read rolls the day, so asking about a new day wipes the previous day's counts.
     */
    public int lobbySellUsed(long day, String key) {
        rollLobbySellDay(day);
        return lobbySellUses.getOrDefault(key, 0);
    }

    /**
     * Example: on a new day, the first call for a key clears the old counts and returns 1; a
     * second call for the same key returns 2.
     */
    public int addLobbySellUse(long day, String key) {
        rollLobbySellDay(day);
        int v = lobbySellUses.getOrDefault(key, 0) + 1;
        lobbySellUses.put(key, v);
        return v;
    }

    // === Level system ===
    /** Faction key; "" = not selected. */
    public String faction = "";
    public int factionSwitches = 0;
    public long lifetimeXp = 0L;

    // === Sigil currency ===
    public long sigilBalance = 0L;
    /**
     * True once the rebirth count is positive.
     */
    public boolean hasRebirthed() { return rebirths > 0; }
    public long getSigilBalance() { return sigilBalance; }
    /**
     * The balance is floored at zero: with 5 sigils, adding -8 leaves 0, not -3.
     */
    public void addSigils(long n) { this.sigilBalance = Math.max(0, this.sigilBalance + n); }
    /**
     * Negative values are stored as 0.
     */
    public void setSigilBalance(long n) { this.sigilBalance = Math.max(0, n); }

    // === Rebirth ===
    public int rebirths = 0;
    public boolean rebirthsHealed = false;

    // === Residents ===
    public Set<java.util.UUID> enlistedResidents = new java.util.LinkedHashSet<>();
    /**
     * Linked collections keep insertion order, and serialize walks them in that order, so the
     * order survives a save and load.
     */
    public Map<java.util.UUID, String> residentAway = new java.util.LinkedHashMap<>();

    // === Deploy tracking ===
    /** Item id of the deployed mini ("" = none). */
    public String deployedMiniItem = "";
    /** UUID of the deployed mini entity. Null when nothing deployed. */
    public java.util.UUID deployedMiniEntity = null;
    /** Dimension id where the mini was deployed. */
    public String deployedMiniDim = "";
    /** Block coords of the deployed mini. */
    public int deployedMiniX = 0, deployedMiniZ = 0;
    // === Mini revocation bookkeeping ===
    /** UUIDs of revoked minis. */
    public Set<java.util.UUID> revokedMinis = new LinkedHashSet<>();

    @Override
    public void serialize(ValueOutput output) {
        // Each key written here must match the one read in deserialize; some keys differ from the
        // field names, such as claimedStarter, dailyCycle and dailyClaimed.
        output.putBoolean("homeCreated", homeCreated);
        output.putInt("plotSize", plotSize);
        output.putInt("homeOriginX", homeOriginX);
        output.putInt("homeOriginZ", homeOriginZ);
        output.putBoolean("originSet", originSet);
        output.putBoolean("combatLogKitOwed", combatLogKitOwed);
        // String collections are stored comma-joined.
        output.putString("owedKeys", String.join(",", owedKeys));
        // A null trader is written as "", which deserialize turns back into null.
        output.putString("traderId", traderId == null ? "" : traderId.toString());
        output.putString("claimedStarter", String.join(",", claimedStarterItems));
        output.putString("unlockedArmorSkins", String.join(",", unlockedArmorSkins));
        output.putInt("dailyCycle", dailyDealCycle);
        output.putInt("dailyClaimed", dailyClaimedMask);
        output.putInt("dailyQuestsCycle", dailyQuestsCycle);
        // A null id is written as "", and deserialize maps "" back to null.
        output.putString("edgeBlockId", edgeBlockId == null ? "" : edgeBlockId);
        // Edge blocks are written as a list of Codec-encoded entries rather than a joined string.
        var edges = output.list("edgeBlocks", EdgeBlock.CODEC);
        for (var e : edgeBlocks) edges.add(e);
        // Sub-plot state.
        output.putInt("lastVisitedPlot", lastVisitedPlot);
        output.putInt("homePlotIndex", homePlotIndex);
        output.putString("plotName0", plotName0 == null ? "" : plotName0);
        output.putBoolean("customSpawnSet", customSpawnSet);
        output.putInt("customSpawnX", customSpawnX);
        output.putInt("customSpawnY", customSpawnY);
        output.putInt("customSpawnZ", customSpawnZ);
        output.putFloat("customSpawnYaw", customSpawnYaw);
        // Counts are joined in index order, so [3, 0, 7] is stored as "3,0,7" and the positions
        // give back the plot indices on load.
        output.putString("plotEdits", String.join(",",
            plotEdits.stream().map(String::valueOf).toList()));
        output.putBoolean("plotBuildWarned", plotBuildWarned);
        // Every sub-plot is written through ExtraPlot.CODEC, including its optional name, trader,
        // edges and spawn.
        var plotsList = output.list("extraPlots", ExtraPlot.CODEC);
        for (var p : extraPlots) plotsList.add(p);
        // Faction — empty string = not selected.
        output.putString("faction", faction == null ? "" : faction);
        output.putInt("factionSwitches", factionSwitches);
        output.putLong("lifetimeXp", lifetimeXp);
        output.putLong("sigilBalance", sigilBalance);
        output.putInt("rebirths", rebirths);
        output.putBoolean("rebirthsHealed", rebirthsHealed);
        output.putLong("lobbySellDay", lobbySellDay);
        // Each entry becomes "key=count", so a map holding a→2 and b→1 is stored as "a=2,b=1" in
        // HashMap iteration order.
        output.putString("lobbySellUses", lobbySellUses.entrySet().stream()
            .map(e -> e.getKey() + "=" + e.getValue())
            .collect(java.util.stream.Collectors.joining(",")));
        // Deploy tracking — empty/null = no deployment.
        output.putString("deployedMiniItem", deployedMiniItem == null ? "" : deployedMiniItem);
        // A null entity is written as "", which deserialize reads back as null.
        output.putString("deployedMiniEntity",
            deployedMiniEntity == null ? "" : deployedMiniEntity.toString());
        output.putString("deployedMiniDim", deployedMiniDim == null ? "" : deployedMiniDim);
        output.putInt("deployedMiniX", deployedMiniX);
        output.putInt("deployedMiniZ", deployedMiniZ);
        // UUIDs are joined in set order; invalid entries are skipped on load.
        output.putString("revokedMinis", revokedMinis.stream()
            .map(java.util.UUID::toString)
            .collect(java.util.stream.Collectors.joining(",")));
        output.putString("enlistedResidents", enlistedResidents.stream()
            .map(java.util.UUID::toString)
            .collect(java.util.stream.Collectors.joining(",")));
        // Entries are written as "uuid=value" in insertion order.
        output.putString("residentAway", residentAway.entrySet().stream()
            .map(e -> e.getKey() + "=" + e.getValue())
            .collect(java.util.stream.Collectors.joining(",")));
    }

    @Override
    public void deserialize(ValueInput input) {
        // Each field is assigned from its key, or from a default when the key is missing, so data
        // saved before a key existed loads with that default.
        homeCreated = input.getBooleanOr("homeCreated", false);
        plotSize = input.getIntOr("plotSize", 0);
        homeOriginX = input.getIntOr("homeOriginX", 0);
        homeOriginZ = input.getIntOr("homeOriginZ", 0);
        originSet = input.getBooleanOr("originSet", false);
        combatLogKitOwed = input.getBooleanOr("combatLogKitOwed", false);
        // Collections are replaced with new instances rather than cleared.
        owedKeys = new ArrayList<>();
        String owed = input.getStringOr("owedKeys", "");
        // Splitting "" would give a single empty element, so empty input is checked first and
        // empty pieces are skipped.
        if (!owed.isEmpty()) for (String s : owed.split(",")) if (!s.isEmpty()) owedKeys.add(s);
        String tid = input.getStringOr("traderId", "");
        // A malformed UUID string yields a null trader instead of an exception.
        try { traderId = tid.isEmpty() ? null : UUID.fromString(tid); }
        catch (IllegalArgumentException e) { traderId = null; }
        dailyDealCycle = input.getIntOr("dailyCycle", -1);
        dailyClaimedMask = input.getIntOr("dailyClaimed", 0);
        dailyQuestsCycle = input.getIntOr("dailyQuestsCycle", -1);
        String edgeId = input.getStringOr("edgeBlockId", "");
        // Turns the stored "" back into null.
        edgeBlockId = edgeId.isEmpty() ? null : edgeId;

        // Stored as a HashSet, so the order in which items were claimed is not kept.
        claimedStarterItems = new HashSet<>();
        String claimed = input.getStringOr("claimedStarter", "");
        if (!claimed.isEmpty()) {
            for (String s : claimed.split(",")) {
                if (!s.isEmpty()) claimedStarterItems.add(s);
            }
        }
        // Parsed the same way as the claimed starter items.
        unlockedArmorSkins = new HashSet<>();
        String unlockedSkins = input.getStringOr("unlockedArmorSkins", "");
        if (!unlockedSkins.isEmpty()) {
            for (String s : unlockedSkins.split(",")) {
                if (!s.isEmpty()) unlockedArmorSkins.add(s);
            }
        }

        edgeBlocks = new ArrayList<>();
        // A missing edgeBlocks key yields an empty list.
        var edgeList = input.listOrEmpty("edgeBlocks", EdgeBlock.CODEC);
        for (var e : edgeList) edgeBlocks.add(e);
        // Sub-plot state.
        lastVisitedPlot = input.getIntOr("lastVisitedPlot", 0);
        homePlotIndex = input.getIntOr("homePlotIndex", 0);
        plotName0 = input.getStringOr("plotName0", "");
        customSpawnSet = input.getBooleanOr("customSpawnSet", false);
        customSpawnX = input.getIntOr("customSpawnX", 0);
        customSpawnY = input.getIntOr("customSpawnY", 0);
        customSpawnZ = input.getIntOr("customSpawnZ", 0);
        customSpawnYaw = input.getFloatOr("customSpawnYaw", 0f);
        plotEdits = new ArrayList<>();
        String pe = input.getStringOr("plotEdits", "");
        // Each piece is trimmed before parsing, and pieces that do not parse are dropped.
        if (!pe.isEmpty()) for (String s : pe.split(",")) {
            try { plotEdits.add(Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {}
        }
        plotBuildWarned = input.getBooleanOr("plotBuildWarned", false);
        extraPlots = new ArrayList<>();
        // A missing extraPlots key leaves no sub-plots, so plotCount() becomes 1.
        var plotsList = input.listOrEmpty("extraPlots", ExtraPlot.CODEC);
        for (var p : plotsList) extraPlots.add(p);
        faction = input.getStringOr("faction", "");
        factionSwitches = input.getIntOr("factionSwitches", 0);
        lifetimeXp = input.getLongOr("lifetimeXp", 0L);
        sigilBalance = input.getLongOr("sigilBalance", 0L);
        rebirths = input.getIntOr("rebirths", 0);
        rebirthsHealed = input.getBooleanOr("rebirthsHealed", false);
        // With the default of -1, the first lobby-sell call for any real day clears the map.
        lobbySellDay = input.getLongOr("lobbySellDay", -1L);
        lobbySellUses = new HashMap<>();
        String lsu = input.getStringOr("lobbySellUses", "");
        if (!lsu.isEmpty()) for (String pair : lsu.split(",")) {
            // Splits on the last '=' so a key that contains '=' stays whole; eq > 0 skips pieces
            // with no '=' or an empty key, and a count that does not parse is dropped.
            int eq = pair.lastIndexOf('=');
            if (eq > 0) {
                try { lobbySellUses.put(pair.substring(0, eq),
                    Integer.parseInt(pair.substring(eq + 1))); }
                catch (NumberFormatException ignored) {}
            }
        }
        // Deploy tracking — null/empty = no deployment.
        deployedMiniItem = input.getStringOr("deployedMiniItem", "");
        // An empty or malformed id leaves no deployed entity.
        String outMini = input.getStringOr("deployedMiniEntity", "");
        try { deployedMiniEntity = outMini.isEmpty() ? null : java.util.UUID.fromString(outMini); }
        catch (IllegalArgumentException e) { deployedMiniEntity = null; }
        deployedMiniDim = input.getStringOr("deployedMiniDim", "");
        deployedMiniX = input.getIntOr("deployedMiniX", 0);
        deployedMiniZ = input.getIntOr("deployedMiniZ", 0);
        // Entries that do not parse as UUIDs are skipped, and the rest keep their saved order.
        revokedMinis = new LinkedHashSet<>();
        String revoked = input.getStringOr("revokedMinis", "");
        if (!revoked.isEmpty()) for (String s : revoked.split(",")) {
            if (s.isEmpty()) continue;
            try { revokedMinis.add(java.util.UUID.fromString(s)); }
            catch (IllegalArgumentException ignored) {}
        }
        // Same parsing as revokedMinis: empty and malformed pieces are skipped.
        enlistedResidents = new java.util.LinkedHashSet<>();
        String enl = input.getStringOr("enlistedResidents", "");
        if (!enl.isEmpty()) for (String s : enl.split(",")) {
            if (s.isEmpty()) continue;
            try { enlistedResidents.add(java.util.UUID.fromString(s)); }
            catch (IllegalArgumentException ignored) {}
        }
        residentAway = new java.util.LinkedHashMap<>();
        String away = input.getStringOr("residentAway", "");
        if (!away.isEmpty()) for (String pair : away.split(",")) {
            // Splits on the first '=', since a UUID key never contains one, so a value may contain
            // '='; a missing '=' or an invalid UUID skips the pair.
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try { residentAway.put(java.util.UUID.fromString(pair.substring(0, eq)),
                pair.substring(eq + 1)); }
            catch (IllegalArgumentException ignored) {}
        }
    }
}
