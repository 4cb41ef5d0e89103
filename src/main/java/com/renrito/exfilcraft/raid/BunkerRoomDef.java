package com.renrito.exfilcraft.raid;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

/**
 * One bunker-room definition loaded from a JSON file under {@code config/exfilcraft/structures/
 * bunker_rooms/definitions/}. A definition binds one OR MORE room builds (a {@code .nbt}/{@code .schem}
 * template each — an interior {@link #TYPE_BUNKER} room, a {@link #TYPE_BOSS} boss room, a
 * {@link #TYPE_VAULT} vault room, or a {@link #TYPE_SURFACE} entrance) to a weight and the difficulty
 * tiers it may appear in.
 *
 * <p><b>One or many files.</b> {@code file} accepts either a single string or an array. A definition
 * with several files picks one of them at random each time it is chosen; all of them share this
 * definition's {@code type}/{@code tiers}/{@code weight}/loot mode and its per-bunker counts, which are
 * tracked by {@link #resolvedId()}.
 *
 * <p>Optional {@code minCount}/{@code maxCount} (with {@code unique}/{@code guaranteed}) floor/cap how many
 * of a definition can appear per bunker — see {@link PlacementQuota}. Empty {@code tiers} = available at
 * every tier.
 */
public record BunkerRoomDef(
        // Optional — defaults to the file name (without extension) via resolvedId().
        Optional<String> id,
        // Room file(s): a single string or an array (see record doc). At least one is required.
        List<String> file,
        // "bunker" (interior room), "boss" (the boss room), "vault" (the vault room) or
        // "surface" (the entrance) — see the TYPE_* constants; anything else counts as "bunker".
        String type,
        // Difficulty tiers this applies to; empty = every tier.
        List<Integer> tiers,
        // Relative weight within type+tier selection.
        int weight,
        // true = mod rolls loot into EVERY chest (replacing authored contents); false = fill only EMPTY
        // chests, leaving authored ones intact.
        boolean overrideAuthoredContainers,
        // true = at most ONE of this definition per bunker.
        boolean unique,
        // true = force at least ONE per bunker. Pair with unique for "exactly one".
        boolean guaranteed,
        // Floor: force at least this many per bunker (0 = none). guaranteed implies min 1.
        int minCount,
        // Cap: at most this many per bunker (0 = unlimited). unique implies max 1.
        int maxCount
) {
    /** Room type for the entrance building on the terrain above a bunker. */
    public static final String TYPE_SURFACE = "surface";
    /** Room type for an interior room of the underground grid. */
    public static final String TYPE_BUNKER = "bunker";
    /** Room type for the boss room. */
    public static final String TYPE_BOSS = "boss";
    /** Room type for the vault room. */
    public static final String TYPE_VAULT = "vault";

    /** The room types, for dispatch. */
    public enum Type { SURFACE, BUNKER, BOSS, VAULT }

    // Accept a bare string OR an array for file. Single-element lists serialize back to a bare string;
    // multi-element lists serialize to a JSON array.
    private static final Codec<List<String>> STRING_OR_LIST =
            Codec.either(Codec.STRING, Codec.STRING.listOf())
                    .xmap(e -> e.map(List::of, l -> l),
                            l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));
    // Same shape for tiers — a bare tier int (e.g. "tiers": 3) is as valid as a one-element array and
    // serializes back to a bare int; a multi-element list serializes to a JSON array.
    private static final Codec<List<Integer>> INT_OR_LIST =
            Codec.either(Codec.INT, Codec.INT.listOf())
                    .xmap(e -> e.map(List::of, l -> l),
                            l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /**
     * Missing optional fields take these defaults: type "bunker", tiers empty (every tier), weight
     * 10, overrideAuthoredContainers true, unique and guaranteed false, minCount and maxCount 0.
     * Only "file" is required; without it the entry fails to parse. An empty "file" array still
     * parses.
     */
    public static final Codec<BunkerRoomDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("id")
                    .forGetter(BunkerRoomDef::id),
            STRING_OR_LIST.fieldOf("file")
                    .forGetter(BunkerRoomDef::file),
            Codec.STRING.optionalFieldOf("type", TYPE_BUNKER)
                    .forGetter(BunkerRoomDef::type),
            INT_OR_LIST.optionalFieldOf("tiers", List.of())
                    .forGetter(BunkerRoomDef::tiers),
            Codec.INT.optionalFieldOf("weight", 10)
                    .forGetter(BunkerRoomDef::weight),
            Codec.BOOL.optionalFieldOf("overrideAuthoredContainers", true)
                    .forGetter(BunkerRoomDef::overrideAuthoredContainers),
            Codec.BOOL.optionalFieldOf("unique", false)
                    .forGetter(BunkerRoomDef::unique),
            Codec.BOOL.optionalFieldOf("guaranteed", false)
                    .forGetter(BunkerRoomDef::guaranteed),
            Codec.INT.optionalFieldOf("minCount", 0)
                    .forGetter(BunkerRoomDef::minCount),
            Codec.INT.optionalFieldOf("maxCount", 0)
                    .forGetter(BunkerRoomDef::maxCount)
    ).apply(i, BunkerRoomDef::new));

    /** The effective id: the explicit one, else the first room file's name without path or extension. */
    public String resolvedId() {
        // A blank explicit id ("" or spaces) counts as absent, so the id falls back to the file
        // name.
        if (id.isPresent() && !id.get().isBlank()) return id.get();
        // With an empty file list there is no name to derive, so the id is empty.
        String name = file.isEmpty() ? "" : file.get(0);
        // Both separators are stripped so a path written either way yields the same id, e.g.
        // "rooms\a.schem" or "rooms/a.schem" -> "a.schem".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        // Only the last extension is removed, e.g. "vault.tier2.nbt" -> "vault.tier2". dot > 0
        // keeps a leading-dot name such as ".hidden" whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Weight clamped to at least 1. */
    public int effectiveWeight() {
        // A weight of 0 or below still counts as 1. The room stays pickable, and a pick's weight
        // total is never zero.
        return Math.max(1, weight);
    }

    /** Per-bunker cap — unique implies 1; 0 = unlimited. */
    public int effectiveMax() {
        // A negative maxCount is read as 0, i.e. unlimited.
        int max = Math.max(0, maxCount);
        if (unique) {
            // unique wins over a larger cap: maxCount 0 or 5 with unique -> 1.
            max = max == 0 ? 1 : Math.min(max, 1);
        }
        return max;
    }

    /** Per-bunker floor — guaranteed implies >= 1, and it never exceeds a nonzero cap. */
    public int effectiveMin() {
        // A negative minCount is read as 0.
        int min = Math.max(0, minCount);
        if (guaranteed) min = Math.max(min, 1);
        int max = effectiveMax();
        // The floor is clamped to a nonzero cap so the two never contradict. minCount 3, maxCount
        // 2 -> 2. guaranteed + unique -> 1. minCount 4, maxCount 0 -> 4.
        return max > 0 ? Math.min(min, max) : min;
    }

    /** Resolved type for dispatch: {@link #TYPE_SURFACE} -> surface, {@link #TYPE_BOSS} -> boss, {@link #TYPE_VAULT} -> vault, anything else -> bunker. */
    public Type resolvedType() {
        // Matching ignores case, so "Boss" or "SURFACE" dispatch the same as the lower-case
        // constants.
        if (TYPE_SURFACE.equalsIgnoreCase(type)) return Type.SURFACE;
        if (TYPE_BOSS.equalsIgnoreCase(type)) return Type.BOSS;
        if (TYPE_VAULT.equalsIgnoreCase(type)) return Type.VAULT;
        return Type.BUNKER;
    }

    /** True when this room may be used at the given difficulty tier (empty tiers list = every tier). */
    public boolean tierMatches(int tier) {
        // An empty list matches every tier, including tiers no definition names.
        return tiers.isEmpty() || tiers.contains(tier);
    }

}
