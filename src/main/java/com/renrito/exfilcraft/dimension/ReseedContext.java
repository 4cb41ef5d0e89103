package com.renrito.exfilcraft.dimension;

/** Thread-local worldgen-seed override, set around {@code ServerLevel} construction and cleared afterwards. */
public final class ReseedContext {
    private static final ThreadLocal<Long> PENDING = new ThreadLocal<>();

    private ReseedContext() {}

    public static void set(long seed) {
        // The value is per thread, so only code on the thread building the level sees it. A second
        // set replaces the first.
        PENDING.set(seed);
    }

    public static void clear() {
        PENDING.remove();
    }

    /** The pending seed on this thread, or null if none is set. */
    public static Long peek() {
        // Returns null on any thread where set was not called, or after clear.
        return PENDING.get();
    }
}
