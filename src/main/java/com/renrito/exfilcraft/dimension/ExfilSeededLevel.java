package com.renrito.exfilcraft.dimension;

/**
 * Accessor for a per-world seed set on a level after creation.
 */
public interface ExfilSeededLevel {
    /** Whether the seed has been set. */
    boolean exfilcraft$hasSeed();

    /** Set the per-world seed. */
    void exfilcraft$setSeed(long seed);
}
