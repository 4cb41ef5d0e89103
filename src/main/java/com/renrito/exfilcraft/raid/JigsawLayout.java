/*
 * Describes a jigsaw layout decoded from JSON: a map from pool name to candidate pieces, limits on
 * depth and distance, and a list of pools marked as leaves. A piece decodes from either a bare
 * file string or an object with weight and count fields. A pool value may be a single piece or a
 * list. The effective methods clamp raw values into usable ranges, and filesFor and isLeafPool
 * match pool names with or without a namespace prefix.
 */
package com.renrito.exfilcraft.raid;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

/**
 * Weighted-pick layout for jigsaw pools: each pool name maps to one or more pieces, plus limits
 * on depth and distance and a list of leaf pools.
 */
public record JigsawLayout(
        Map<String, List<Piece>> pools,
        int maxDepth, int maxDistance, List<String> leafPools) {

    /**
     * A single slot choice. JSON accepts either a bare string (weight 10, no caps) or an object
     * with the extra fields below.
     */
    public record Piece(String file, int weight, boolean unique, boolean guaranteed,
                        int minCount, int maxCount) {

        public static final Codec<Piece> FULL = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("file").forGetter(Piece::file),
                Codec.INT.optionalFieldOf("weight", 10).forGetter(Piece::weight),
                Codec.BOOL.optionalFieldOf("unique", false).forGetter(Piece::unique),
                Codec.BOOL.optionalFieldOf("guaranteed", false).forGetter(Piece::guaranteed),
                Codec.INT.optionalFieldOf("minCount", 0).forGetter(Piece::minCount),
                Codec.INT.optionalFieldOf("maxCount", 0).forGetter(Piece::maxCount)
        ).apply(i, Piece::new));

        /**
         * Decoding tries the bare string first. Encoding writes a bare string only when isPlain
         * holds, so a piece with all defaults stays compact and any non-default field forces the
         * object form.
         */
        public static final Codec<Piece> CODEC = Codec.either(Codec.STRING, FULL)
                .xmap(
                        e -> e.map(Piece::plain, p -> p),
                        p -> p.isPlain() ? Either.<String, Piece>left(p.file()) : Either.<String, Piece>right(p));

        public static Piece plain(String file) {
            return new Piece(file, 10, false, false, 0, 0);
        }

        /** True when every field has its default, so the piece encodes as a bare string. */
        public boolean isPlain() {
            return weight == 10 && !unique && !guaranteed && minCount == 0 && maxCount == 0;
        }

        /**
         * A weight of zero or below still counts as 1, so -5 gives 1.
         */
        public int effectiveWeight() { return Math.max(1, weight); }

        /** Hard ceiling (0 = no ceiling). unique implies max 1. */
        public int effectiveMax() {
            int max = Math.max(0, maxCount);
            // For example, unique with maxCount 0 gives 1, and unique with maxCount 3 also gives
            // 1. Without unique, a maxCount of -2 gives 0, which means no ceiling.
            if (unique) max = max == 0 ? 1 : Math.min(max, 1);
            return max;
        }

        /** Guaranteed floor, clamped so it never exceeds a declared ceiling. */
        public int effectiveMin() {
            int min = Math.max(0, minCount);
            if (guaranteed) min = Math.max(min, 1);
            int max = effectiveMax();
            // For example, guaranteed with minCount 0 and no ceiling gives 1, while minCount 5
            // with unique gives min(5, 1) = 1.
            return max > 0 ? Math.min(min, max) : min;
        }
    }

    /**
     * A one-element list encodes as the bare piece, and any other size, including empty, encodes
     * as a list.
     */
    private static final Codec<List<Piece>> PIECE_OR_LIST = Codec.either(Piece.CODEC, Piece.CODEC.listOf())
            .xmap(
                    e -> e.map(List::of, l -> l),
                    l -> l.size() == 1 ? Either.<Piece, List<Piece>>left(l.get(0)) : Either.<Piece, List<Piece>>right(l));

    public static final Codec<JigsawLayout> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, PIECE_OR_LIST).fieldOf("pools").forGetter(JigsawLayout::pools),
            Codec.INT.optionalFieldOf("maxDepth", 4).forGetter(JigsawLayout::maxDepth),
            Codec.INT.optionalFieldOf("maxDistance", 80).forGetter(JigsawLayout::maxDistance),
            Codec.STRING.listOf().optionalFieldOf("leafPools", List.of()).forGetter(JigsawLayout::leafPools)
    ).apply(i, JigsawLayout::new));

    public boolean isLeafPool(String poolName) {
        // A null name or an empty leaf list means the pool is not a leaf, and the comparison
        // ignores namespaces on both sides.
        if (poolName == null || leafPools.isEmpty()) return false;
        String bare = stripNamespace(poolName);
        for (String p : leafPools) if (stripNamespace(p).equals(bare)) return true;
        return false;
    }

    /**
     * maxDepth below 1 is raised to 1, and maxDistance below 16 is raised to 16, so 0 gives depth
     * 1 and distance 16.
     */
    public int effectiveDepth() { return Math.max(1, maxDepth); }
    public int effectiveDistance() { return Math.max(16, maxDistance); }

    public List<Piece> filesFor(String poolName) {
        if (poolName == null || poolName.isEmpty()) return List.of();
        List<Piece> exact = pools.get(poolName);
        if (exact != null) return exact;
        // With no exact key, the namespace is ignored, so "x:foo" can match a key "foo" or
        // "y:foo". If several keys share that bare name, the first one in map iteration order
        // wins. A bare name of empty returns nothing, but only when no exact key matched.
        String bare = stripNamespace(poolName);
        if (bare.equals("empty")) return List.of();
        for (Map.Entry<String, List<Piece>> e : pools.entrySet()) {
            if (stripNamespace(e.getKey()).equals(bare)) return e.getValue();
        }
        return List.of();
    }

    /**
     * Each file is listed once across all pools, even if several pools name it.
     */
    public List<String> allFiles() {
        return pools.values().stream()
                .flatMap(List::stream)
                .map(Piece::file)
                .distinct()
                .toList();
    }

    private static String stripNamespace(String id) {
        // Only the text before the first colon is dropped, so "a:b:c" becomes "b:c".
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }
}
