package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

public final class PlanProfiler {

    private PlanProfiler() {}

    /** Per-chain accumulators: total time, dart and sample counts, and the longest gap
     *  seen between two consecutive noise samples. */
    private static final class Tally {
        long nanos;
        final LongAdder noise = new LongAdder();
        final LongAdder chunk = new LongAdder();
        final LongAdder darts = new LongAdder();
        long slowestSampleNanos;
    }

    /**
     * Insertion-ordered, so the report lists chains in the order they were first tallied.
     */
    private static final Map<String, Tally> TALLIES = new LinkedHashMap<>();

    /** Null between chain passes, so a dart or sample arriving while no chain is active
     *  is tallied as unattributed rather than charged to the chain that ran last. */
    private static String current;
    private static long lastSampleNanos;

    /** Clears all tallies and the current chain. */
    public static void reset() {
        TALLIES.clear();
        current = null;
    }

    /** Makes the given chain current and returns the clock reading to hand back to
     *  {@link #end}. The sample gap timer restarts here. */
    public static long begin(String chain) {
        current = chain;
        long now = System.nanoTime();
        lastSampleNanos = now;
        return now;
    }

    public static void end(String chain, long startNanos) {
        // Time is charged to the chain passed in, not to current, and repeated passes of one chain
        // add up.
        tally(chain).nanos += System.nanoTime() - startNanos;
        current = null;
    }

    public static void dart() {
        tally(current).darts.increment();
    }

    /** Counts a noise sample for the current chain and records the longest gap between
     *  consecutive samples. */
    public static void noiseSample() {
        Tally t = tally(current);
        t.noise.increment();
        long now = System.nanoTime();
        // The first sample after begin is measured from begin, not from the previous chain's last
        // sample.
        long gap = now - lastSampleNanos;
        if (gap > t.slowestSampleNanos) t.slowestSampleNanos = gap;
        lastSampleNanos = now;
    }

    /** Counts a chunk sample for the current chain. */
    public static void chunkSample() {
        tally(current).chunk.increment();
    }

    private static Tally tally(String chain) {
        // A null chain is filed under this label, and a chain actually named "(unattributed)"
        // shares that row.
        return TALLIES.computeIfAbsent(chain == null ? "(unattributed)" : chain, k -> new Tally());
    }

    /** Logs the per-chain breakdown for a map pass. */
    public static void report(String mapId, long totalNanos) {
        long tNoise = 0, tChunk = 0, tDarts = 0, tNanos = 0;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%n=== PLAN PROFILE (%s) ===%n", mapId));
        sb.append(String.format("%-22s %9s %9s %11s %9s %9s %10s%n",
                "chain", "time", "darts", "noise", "chunk", "smp/dart", "slowest"));
        for (var e : TALLIES.entrySet()) {
            Tally t = e.getValue();
            long noise = t.noise.sum(), chunk = t.chunk.sum(), darts = t.darts.sum();
            // Totals include the unattributed row, so they cover every dart and sample counted.
            tNoise += noise; tChunk += chunk; tDarts += darts; tNanos += t.nanos;
            // Nanoseconds are shown as seconds and milliseconds, so 2_500_000_000 ns prints as
            // 2.50s.
            sb.append(String.format("%-22s %8.2fs %9d %11d %9d %9s %9.1fms%n",
                    e.getKey(), t.nanos / 1e9, darts, noise, chunk,
                    ratio(noise + chunk, darts), t.slowestSampleNanos / 1e6));
        }
        sb.append(String.format("%-22s %8.2fs %9d %11d %9d %9s%n",
                "TOTAL (chains)", tNanos / 1e9, tDarts, tNoise, tChunk, ratio(tNoise + tChunk, tDarts)));
        // Wall-clock time of the whole pass, including work outside the chains.
        sb.append(String.format("%-22s %8.2fs%n", "TOTAL (whole pass)", totalNanos / 1e9));
        // Average chain time per noise or chunk sample.
        if (tNoise + tChunk > 0) {
            // Example: 4 s of chain time over 2000 samples prints 2.000ms.
            sb.append(String.format("%-22s %8.3fms%n", "per noise sample",
                    tNanos / 1e6 / Math.max(1, tNoise + tChunk)));
        }
        ExfilCraft.LOGGER.info(sb.toString());
    }

    private static String ratio(long samples, long darts) {
        // Zero darts prints "-" instead of dividing; 150 samples over 40 darts prints 3.8.
        return darts == 0 ? "-" : String.format("%.1f", (double) samples / darts);
    }
}
