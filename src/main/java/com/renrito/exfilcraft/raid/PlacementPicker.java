package com.renrito.exfilcraft.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Rejection-samples surface columns inside the play square while keeping the picks
 * at least {@code minGap} apart and out of every {@link Avoid} region. The gap is
 * relaxed round by round when the area is too small to honour it everywhere.
 *
 * <p>This only <em>picks</em> spots; callers are responsible for what they build there.
 */
public final class PlacementPicker {

    /** Samples drawn per spot at each relaxation step. */
    private static final int ATTEMPTS = 24;

    /** How many times the gap is relaxed (by 0.6x per round) after the strict pass. */
    private static final int RELAX_ROUNDS = 4;

    /** Minimum clearance every scattered spot keeps from the edge of the play square. */
    public static final int EDGE_MARGIN = 1;

    /** Default vertical band below a candidate that is checked against avoid regions. */
    public static final int DEFAULT_BAND_BELOW = 8;

    /** Default vertical band above a candidate that is checked against avoid regions. */
    public static final int DEFAULT_BAND_ABOVE = 20;

    private PlacementPicker() {}

    /**
     * The half-extent to draw centres from so a footprint of {@code extent} blocks around
     * the centre, plus one block, stays inside the play square of half-extent {@code half}.
     * Clamped to {@code >= 1}.
     */
    public static int insetForBorder(int half, int extent) {
        // Example: half 64, extent 5 gives 58. A negative extent counts as 0. When the footprint
        // cannot fit, the result is clamped to 1, e.g. half 4 with extent 5 gives 1, and such
        // spots can overhang the border.
        return Math.max(EDGE_MARGIN, half - (Math.max(0, extent) + 1));
    }

    /**
     * Whether the {@code hx} by {@code hz} footprint around {@code p}, plus one block, sits
     * entirely inside the origin-centred play square of half-extent {@code half}.
     */
    private static boolean fitsPlayArea(BlockPos p, int hx, int hz, int originX, int originZ, int half) {
        // Example: origin 0, half 32, hx 3. x = 28 fits since 28 + 3 + 1 = 32, but x = 29 does
        // not.
        return Math.abs(p.getX() - originX) + hx + 1 <= half
                && Math.abs(p.getZ() - originZ) + hz + 1 <= half;
    }

    /**
     * A region to avoid: the {@code (x, z)} centre, its inclusive per-axis half-widths
     * ({@code hx}, {@code hz}) and the vertical band it occupies ({@code minY}..{@code maxY}).
     */
    public record Avoid(int x, int z, int hx, int hz, int minY, int maxY) {

        /** Square footprint ({@code hx == hz == half}), no vertical band. */
        public Avoid(int x, int z, int half) {
            // The full int range overlaps every candidate band, so this region applies at all
            // heights.
            this(x, z, half, half, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        /** Square footprint ({@code hx == hz == half}) with an explicit vertical band. */
        public Avoid(int x, int z, int half, int minY, int maxY) {
            this(x, z, half, half, minY, maxY);
        }

        /** Whether this avoid's Y band overlaps the given candidate Y band. */
        public boolean overlapsHeights(int lo, int hi) {
            // Inclusive on both ends, so bands that only touch, such as 0..10 and 10..20, count as
            // overlapping.
            return lo <= maxY && hi >= minY;
        }

        /**
         * Whether this avoid's X/Z footprint overlaps a candidate box
         * ({@code minX..maxX} by {@code minZ..maxZ}).
         */
        public boolean overlapsFootprint(int minX, int minZ, int maxX, int maxZ) {
            // Inclusive on both ends. An avoid at x 10 with hx 2 covers 8..12, so a candidate
            // whose maxX is 8 overlaps it.
            return minX <= x + hx && maxX >= x - hx && minZ <= z + hz && maxZ >= z - hz;
        }
    }

    /**
     * Hook returning a region around the centre that placements are kept out of,
     * or {@code null} for none.
     */
    @FunctionalInterface
    public interface CenterReserveProvider {
        Avoid reserveFor(ServerLevel level, int originX, int originZ);
    }

    /**
     * Hook returning standing claims that placements are kept out of. Claims that
     * enclose the whole pick area are ignored.
     */
    @FunctionalInterface
    public interface ClaimProvider {
        java.util.List<Avoid> claimsFor(ServerLevel level);
    }

    /** The active provider; defaults to no reserve. */
    private static volatile CenterReserveProvider centerReserve = (l, x, z) -> null;

    /** Install the active center-reserve provider (pass null to clear back to no-op). */
    public static void setCenterReserveProvider(CenterReserveProvider provider) {
        // Null maps to the no-op, so place never calls through a null provider. The field is
        // volatile, so other threads see the new provider.
        centerReserve = provider == null ? (l, x, z) -> null : provider;
    }

    /** The active claim provider; defaults to none. */
    private static volatile ClaimProvider claims = l -> java.util.List.of();

    /** Install the active claim provider (pass null to clear back to the no-op). */
    public static void setClaimProvider(ClaimProvider provider) {
        claims = provider == null ? l -> java.util.List.of() : provider;
    }

    /** Gate run on each candidate column before it is accepted. */
    public interface FootprintValidator {
        boolean acceptable(ServerLevel level, int x, int z, int halfExtent);

        /** Lighter check used in the last relaxation round instead of {@link #acceptable}.
         *  Default {@code true}. */
        default boolean dry(ServerLevel level, int x, int z, int halfExtent) {
            return true;
        }
    }

    /** Finds a candidate surface column inside the play square, or {@code null} for none. */
    @FunctionalInterface
    public interface SurfaceFinder {
        BlockPos find(ServerLevel level, int originX, int originZ, int playHalf);
    }

    /** Default finder: the overworld surface column. */
    private static final SurfaceFinder OVERWORLD = RaidManager::surfacePos;

    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid) {
        // hardMin 0 allows the unspaced last-resort pick.
        return place(level, originX, originZ, half, count, minGap, avoid, 0);
    }

    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid,
                                       int extent, FootprintValidator validator) {
        return place(level, originX, originZ, half, count, minGap, avoid,
                0, OVERWORLD, extent, validator);
    }

    /**
     * As {@link #place(ServerLevel, int, int, int, int, int, List)}, but the gap
     * relaxation never goes below {@code hardMin}; with {@code hardMin > 0} a spot that
     * cannot be found is skipped instead of falling back to an unspaced pick.
     */
    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid, int hardMin) {
        return place(level, originX, originZ, half, count, minGap, avoid,
                hardMin, OVERWORLD);
    }

    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid,
                                       SurfaceFinder finder) {
        return place(level, originX, originZ, half, count, minGap, avoid, 0, finder);
    }

    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid,
                                       SurfaceFinder finder,
                                       int extent, FootprintValidator validator) {
        return place(level, originX, originZ, half, count, minGap, avoid,
                0, finder, extent, validator);
    }

    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid, int hardMin,
                                       SurfaceFinder finder) {
        // Extent 0 and no validator, so only spacing and avoid regions apply.
        return place(level, originX, originZ, half, count, minGap, avoid,
                hardMin, finder, 0, null);
    }

    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid, int hardMin,
                                       SurfaceFinder finder,
                                       int extent, FootprintValidator validator) {
        // The avoid footprint defaults to the validator extent.
        return place(level, originX, originZ, half, count, minGap, avoid,
                hardMin, finder, extent, validator, extent);
    }

    /**
     * Picks up to {@code count} spots. {@code extent} is passed to the validator;
     * {@code footprint} is the half-width checked against the avoid regions.
     */
    public static List<BlockPos> place(ServerLevel level,
                                       int originX, int originZ, int half,
                                       int count, int minGap,
                                       List<Avoid> avoid, int hardMin,
                                       SurfaceFinder finder,
                                       int extent, FootprintValidator validator,
                                       int footprint) {
        // From here on half is the inset half-extent, sized for the larger of extent and
        // footprint, and both the finder and enclosesArea use it. Example: half 64 with extent 5
        // gives 58.
        half = insetForBorder(half, Math.max(extent, footprint));
        Avoid reserve = centerReserve.reserveFor(level, originX, originZ);
        List<Avoid> standing = claims.claimsFor(level);
        List<Avoid> avoidEff = avoid;
        // The caller's list is copied only when something must be added, so it is never modified.
        // Otherwise avoidEff is the caller's list and is only read.
        if (reserve != null || !standing.isEmpty()) {
            avoidEff = new ArrayList<>(avoid);
            if (reserve != null) avoidEff.add(reserve);
            for (Avoid a : standing) {
                // A claim that covers the whole inset square is dropped, because keeping it would
                // reject every candidate and leave only the unspaced fallback.
                if (!enclosesArea(a, originX, originZ, half)) avoidEff.add(a);
            }
        }
        List<BlockPos> out = new ArrayList<>();
        // count <= 0 returns an empty list.
        for (int n = 0; n < count; n++) {
            BlockPos chosen = null;
            // The gap shrinks by 0.6 per round but never below hardMin. Example: minGap 10,
            // hardMin 0 gives 10, 6, 3.6, 2.16, 1.296 over the five rounds. With hardMin 3 it
            // gives 10, 6, 3.6, 3, 3.
            double gap = Math.max(minGap, hardMin);
            for (int relax = 0; relax <= RELAX_ROUNDS && chosen == null; relax++) {
                final double gap2 = gap * gap;
                // The full validator runs on every round but the last, which only uses dry().
                final boolean checkFootprint = (validator != null) && (relax < RELAX_ROUNDS);
                for (int a = 0; a < ATTEMPTS && chosen == null; a++) {
                    BlockPos p = finder.find(level, originX, originZ, half);
                    // Spacing and avoid checks are cheap, so they run first. Short-circuiting
                    // means the validator only sees candidates that already passed them.
                    if (p != null && farEnough(p, out, gap2) && !insideAny(p, avoidEff, footprint)
                            && (validator == null
                            || (checkFootprint ? validator.acceptable(level, p.getX(), p.getZ(), extent)
                            : validator.dry(level, p.getX(), p.getZ(), extent)))) {
                        chosen = p;
                    }
                }
                gap = Math.max(hardMin, gap * 0.6);
            }
            if (chosen == null) {
                // With a hard minimum the spot is skipped, so the result can hold fewer than count
                // entries.
                if (hardMin > 0) continue;
                // Last resort: ignore spacing and validation, keep only the avoid regions.
                for (int a = 0; a < ATTEMPTS && chosen == null; a++) {
                    BlockPos p = finder.find(level, originX, originZ, half);
                    if (p != null && !insideAny(p, avoidEff, footprint)) chosen = p;
                }
                // The final draw ignores the avoid regions as well. If the finder still returns
                // null, the spot is left out.
                if (chosen == null) chosen = finder.find(level, originX, originZ, half);
                if (chosen == null) continue;
            }
            out.add(chosen);
        }
        return out;
    }

    /**
     * A sized candidate: the chosen value, its anchor, horizontal half-widths
     * {@code hx}/{@code hz} and vertical extent {@code below}/{@code above}.
     */
    public record Sized<T>(T value, BlockPos pos, int hx, int hz, int below, int above) {}

    /** Builds a sized candidate at {@code pos}, or {@code null} if nothing fits there. */
    @FunctionalInterface
    public interface Sizer<T> {
        Sized<T> at(ServerLevel level, BlockPos pos);
    }

    /** Called once for each kept candidate. */
    @FunctionalInterface
    public interface Committed<T> {
        void to(Sized<T> chosen);
    }

    public static <T> List<Sized<T>> placeSized(ServerLevel level,
                                                int originX, int originZ, int half,
                                                int count, int minGap,
                                                List<Avoid> avoid, SurfaceFinder finder,
                                                int validateExtent, FootprintValidator validator,
                                                Sizer<T> sizer) {
        return placeSized(level, originX, originZ, half, count, minGap, avoid, finder,
                validateExtent, validator, sizer, null);
    }

    /**
     * Sized variant of {@link #place}: each accepted column is sized by {@code sizer}, the
     * resulting footprint must fit the play square and clear every avoid region, and each
     * kept candidate becomes an avoid region for the following ones.
     */
    public static <T> List<Sized<T>> placeSized(ServerLevel level,
                                                int originX, int originZ, int half,
                                                int count, int minGap,
                                                List<Avoid> avoid, SurfaceFinder finder,
                                                int validateExtent, FootprintValidator validator,
                                                Sizer<T> sizer,
                                                @Nullable Committed<T> committed) {
        // Centres are inset only by validateExtent. The sized footprint is then checked against
        // the original half, not pickHalf.
        final int pickHalf = insetForBorder(half, validateExtent);
        final Avoid reserve = centerReserve.reserveFor(level, originX, originZ);
        final List<Avoid> standing = claims.claimsFor(level);
        // This list is always copied because each kept candidate is appended to it below.
        List<Avoid> avoidEff = new ArrayList<>(avoid);
        if (reserve != null) avoidEff.add(reserve);
        for (Avoid a : standing) {
            if (!enclosesArea(a, originX, originZ, pickHalf)) avoidEff.add(a);
        }
        List<Sized<T>> out = new ArrayList<>();
        List<BlockPos> placed = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            Sized<T> chosen = null;
            // hardMin does not apply here and there is no unspaced fallback. A spot that fails
            // every round is simply dropped.
            double gap = minGap;
            for (int relax = 0; relax <= RELAX_ROUNDS && chosen == null; relax++) {
                final double gap2 = gap * gap;
                final boolean checkFootprint = (validator != null) && (relax < RELAX_ROUNDS);
                for (int a = 0; a < ATTEMPTS && chosen == null; a++) {
                    BlockPos p = finder.find(level, originX, originZ, pickHalf);
                    if (p != null && farEnough(p, placed, gap2) && (validator == null || (checkFootprint
                            ? validator.acceptable(level, p.getX(), p.getZ(), validateExtent)
                            : validator.dry(level, p.getX(), p.getZ(), validateExtent)))) {
                        // The sizer runs only after the validator passes. A null result rejects
                        // the column.
                        Sized<T> s = sizer.at(level, p);
                        if (s != null && fitsPlayArea(s.pos(), s.hx(), s.hz(), originX, originZ, half)
                                && !insideAny(s, avoidEff)) {
                            chosen = s;
                        }
                    }
                }
                gap *= 0.6;
            }
            if (chosen != null) {
                out.add(chosen);
                // The callback runs before the next spot is sampled, so its effects are visible to
                // later finder, validator and sizer calls.
                if (committed != null) committed.to(chosen);
                // Spacing is measured from the sizer's anchor, which may differ from the sampled
                // column.
                placed.add(chosen.pos());
                // Later candidates must clear this one's full sized box.
                avoidEff.add(new Avoid(chosen.pos().getX(), chosen.pos().getZ(), chosen.hx(), chosen.hz(),
                        chosen.pos().getY() - chosen.below(), chosen.pos().getY() + chosen.above()));
            }
        }
        return out;
    }

    /** Whether the sized candidate's box overlaps any avoid region. */
    private static boolean insideAny(Sized<?> s, List<Avoid> avoid) {
        int lo = s.pos().getY() - s.below();
        int hi = s.pos().getY() + s.above();
        for (Avoid a : avoid) {
            if (a.overlapsHeights(lo, hi)
                    && a.overlapsFootprint(s.pos().getX() - s.hx(), s.pos().getZ() - s.hz(),
                            s.pos().getX() + s.hx(), s.pos().getZ() + s.hz())) return true;
        }
        return false;
    }

    /** Whether the avoid region covers the whole square of half-extent {@code half}. */
    private static boolean enclosesArea(Avoid clear, int originX, int originZ, int half) {
        // Inclusive comparison, so a claim exactly matching the square counts as enclosing it.
        return clear.x() - clear.hx() <= originX - half
                && clear.x() + clear.hx() >= originX + half
                && clear.z() - clear.hz() <= originZ - half
                && clear.z() + clear.hz() >= originZ + half;
    }

    /** Minimum squared distance {@code gap2} to every placed point. */
    private static boolean farEnough(BlockPos c, List<BlockPos> placed, double gap2) {
        for (BlockPos q : placed) {
            double ddx = c.getX() - q.getX(), ddz = c.getZ() - q.getZ();
            // Horizontal distance only, Y is ignored. The test is strict, so with gap 6, dx 6, dz
            // 0 gives 36, which is not < 36, and the spot passes.
            if (ddx * ddx + ddz * ddz < gap2) return false;
        }
        return true;
    }

    /** Whether the {@code extent} box around {@code c}, within the default vertical band,
     *  overlaps any avoid region. */
    private static boolean insideAny(BlockPos c, List<Avoid> avoid, int extent) {
        // A negative extent shrinks the box to the single column.
        int reach = Math.max(0, extent);
        // The band runs from 8 below to 20 above the candidate Y, independent of footprint.
        int lo = c.getY() - DEFAULT_BAND_BELOW;
        int hi = c.getY() + DEFAULT_BAND_ABOVE;
        for (Avoid a : avoid) {
            if (a.overlapsHeights(lo, hi)
                    && a.overlapsFootprint(c.getX() - reach, c.getZ() - reach,
                            c.getX() + reach, c.getZ() + reach)) return true;
        }
        return false;
    }
}
