package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World-level faction-bounty state: which collectible (if any) is bountied for
 * each faction in the current reroll window, plus the previous window's
 * assignment for a grace period after a reroll. Stored on the overworld.
 *
 * <p>Serialization uses the faction and collectible string ids; unknown ids
 * are dropped on load.
 */
public final class FactionBountyData extends SavedData {

    private static final String ID = "exfilcraft_faction_bounty";

    /**
     * Every field is optional. Missing data loads as empty maps, windowId 0 and lastRerollTick 0,
     * so ensureRolled rolls again.
     */
    private static final Codec<FactionBountyData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("assignment", Map.of())
                    .forGetter(FactionBountyData::toMap),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("previousAssignment", Map.of())
                    .forGetter(FactionBountyData::toPrevMap),
            Codec.INT.optionalFieldOf("windowId", 0).forGetter(d -> d.windowId),
            Codec.LONG.optionalFieldOf("lastRerollTick", 0L).forGetter(d -> d.lastRerollTick)
    ).apply(inst, (raw, prevRaw, windowId, lastRerollTick) -> fromParts(raw, prevRaw, windowId, lastRerollTick)));

    /**
     * The id sits under the default namespace. Renaming ID leaves data already saved under the old
     * id unread.
     */
    private static final SavedDataType<FactionBountyData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            FactionBountyData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    // ── Current assignment ──
    private final Map<Faction, FactionCollectible> assignment = new EnumMap<>(Faction.class);

    // ── Previous assignment, kept for the grace period after a reroll ──
    private final Map<Faction, FactionCollectible> previousAssignment = new EnumMap<>(Faction.class);

    private int windowId = 0;
    private long lastRerollTick = 0L;

    private static FactionBountyData fromParts(Map<String, String> raw, Map<String, String> prevRaw,
                                               int windowId, long lastRerollTick) {
        FactionBountyData d = new FactionBountyData();
        d.windowId = windowId;
        d.lastRerollTick = lastRerollTick;
        readInto(raw, d.assignment);
        readInto(prevRaw, d.previousAssignment);
        return d;
    }

    private static void readInto(Map<String, String> raw, Map<Faction, FactionCollectible> into) {
        // Entries whose faction or collectible id no longer resolves are skipped without an error.
        raw.forEach((fid, cid) -> {
            Faction f = Faction.byId(fid);
            FactionCollectible c = FactionCollectible.byId(cid);
            if (f != null && c != null) into.put(f, c);
        });
    }

    private Map<String, String> toMap() { return rawOf(assignment); }
    private Map<String, String> toPrevMap() { return rawOf(previousAssignment); }
    private static Map<String, String> rawOf(Map<Faction, FactionCollectible> src) {
        Map<String, String> raw = new HashMap<>();
        src.forEach((f, c) -> raw.put(f.id(), c.id()));
        return raw;
    }

    public static FactionBountyData get(MinecraftServer server) {
        // Always the overworld's storage, so every dimension shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Also true after a reroll in which no faction won its chance, not only before the first roll.
     */
    public boolean isEmpty() { return assignment.isEmpty(); }
    public int windowId() { return windowId; }

    /** Grace ticks left before the previous assignment stops being
     *  bountied (clamps at 0). */
    public long graceRemainingTicks(long now, long graceTicks) {
        // Example: a reroll at tick 1000 with 6000 grace ticks, checked at tick 4000, gives 3000.
        // If now is before lastRerollTick, the result exceeds graceTicks.
        return Math.max(0L, graceTicks - (now - lastRerollTick));
    }

    public FactionCollectible forFaction(Faction faction) { return assignment.get(faction); }
    public FactionCollectible previousFor(Faction faction) { return previousAssignment.get(faction); }

    /** Is {@code c} bountied for {@code f} right now (current assignment, or
     *  the previous one within {@code graceTicks} of the last reroll)? */
    public boolean isBountiedFor(Faction f, FactionCollectible c,
                                 long now, long graceTicks) {
        if (f == null || c == null) return false;
        // The current assignment wins. The grace check is inclusive, so exactly graceTicks after
        // the reroll this still returns true while graceRemainingTicks returns 0.
        if (assignment.get(f) == c) return true;
        return previousAssignment.get(f) == c
                && (now - lastRerollTick) <= graceTicks;
    }

    /**
     * Reroll: retire the current assignment to previous, shuffle all
     * collectibles, and give each faction, in order, the next collectible from
     * the pool with probability {@code chanceFor}. Collectibles are distinct
     * per window; factions left over once the pool runs out get none.
     */
    public void reroll(RandomSource rng, long nowTick, ToDoubleFunction<Faction> chanceFor) {
        // Incremented first, so the first reroll sets it to 1 and later ensureRolled calls do
        // nothing.
        windowId++;
        lastRerollTick = nowTick;

        // Retire the current bounty; the new one opens the grace window.
        previousAssignment.clear();
        // Only one window of history is kept; a second reroll discards the older assignment even
        // if its grace had not run out.
        previousAssignment.putAll(assignment);

        // Fisher-Yates shuffle of all collectibles.
        List<FactionCollectible> pool = new ArrayList<>(List.of(FactionCollectible.values()));
        for (int i = pool.size() - 1; i > 0; i--) {
            // j runs over 0..i inclusive, which makes every pool order equally likely.
            int j = rng.nextInt(i + 1);
            FactionCollectible tmp = pool.get(i);
            pool.set(i, pool.get(j));
            pool.set(j, tmp);
        }
        assignment.clear();
        int next = 0;
        // A faction that loses its roll consumes no collectible. nextFloat lies in [0, 1), so a
        // chance of 1 or more always assigns and 0 or less never does.
        for (Faction f : Faction.values()) {
            if (next >= pool.size()) break;
            if (rng.nextFloat() < chanceFor.applyAsDouble(f)) {
                assignment.put(f, pool.get(next++));
            }
        }
        // Without this the new assignment and window are not saved.
        setDirty();
    }

    /** Rolls a bounty only if no window has been rolled yet. */
    public void ensureRolled(RandomSource rng, long nowTick, ToDoubleFunction<Faction> chanceFor) {
        if (windowId == 0) reroll(rng, nowTick, chanceFor);
    }

    /** Bounty chance for {@code faction}: the configured chance, or 0 when
     *  faction bounties are disabled. */
    public static double bountyChanceFor(Faction faction, FactionScoreData scores) {
        // A chance of 0 means reroll assigns nothing, yet it still advances the window and moves
        // the current assignment to previous.
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return 0.0;
        double base = ExfilCraftConfig.FACTION_BOUNTY_CHANCE.get();
        return base;
    }

}
