package com.renrito.exfilcraft.raid;

/** Raid lifecycle phases. */
public enum RaidPhase {
    /**
     * Reordering these constants changes ordinal() and compareTo results.
     */
    OPEN,
    SUFFOCATION,
    RESETTING,
    WARMUP,
    TEARDOWN,
}
