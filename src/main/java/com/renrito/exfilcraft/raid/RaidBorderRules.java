package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.level.Level;

/**
 * The raid border rules, kept per side: whether the border may be crossed ({@code ALLOW_LEAVING_RAID_BOUNDS}) and
 * whether the area outside it suffocates ({@code SUFFOCATE_OUTSIDE_BOUNDS}, only when crossing is allowed).
 * Outside a raid level neither applies.
 */
public final class RaidBorderRules {
    private RaidBorderRules() {}

    // Client values are set from the server; all default to off.
    private static volatile boolean clientPassable = false;
    private static volatile boolean clientGasOutsideBounds = false;
    private static volatile boolean serverPassable = false;
    private static volatile boolean serverGasOutsideBounds = false;

    /**
     * These start at 0, so there is no border on this side until setClientBounds runs.
     */
    private static volatile int clientBoundsX, clientBoundsZ, clientBoundsHalf; // half<=0 ⇒ no border

    /** Re-reads the server-side values from the config. */
    public static void refreshServer() {
        // Gas outside the bounds only when leaving the bounds is allowed at all.
        serverPassable = ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get();
        // When leaving is not allowed, gas stays off even if SUFFOCATE_OUTSIDE_BOUNDS is on.
        serverGasOutsideBounds =
                ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get()
                        && ExfilCraftConfig.SUFFOCATE_OUTSIDE_BOUNDS.get();
    }

    public static boolean serverPassable() {
        return serverPassable;
    }

    public static boolean serverGasOutsideBounds() {
        return serverGasOutsideBounds;
    }

    public static void setClientPassable(boolean v) {
        clientPassable = v;
    }

    public static void setClientGasOutsideBounds(boolean v) {
        clientGasOutsideBounds = v;
    }

    public static void setClientBounds(int x, int z, int half) {
        clientBoundsX = x;
        clientBoundsZ = z;
        clientBoundsHalf = half;
    }

    /**
     * Signed distance to the square border, measured by Chebyshev distance. With the centre at
     * (0,0) and half 100, the point (30,-90) gives 100-90 = 10. It returns NaN when no border is
     * known, and both > 0 and < 0 are false for NaN.
     */
    public static double insidePlayArea(double x, double z) {
        int half = clientBoundsHalf;
        if (half <= 0) return Double.NaN; // no border known on this side
        double cheby = Math.max(Math.abs(x - clientBoundsX), Math.abs(z - clientBoundsZ));
        return (half - cheby); // >0 inside, <0 past the edge
    }

    /** The client-side value, readable without a Level. */
    public static boolean clientPassable() {
        return clientPassable;
    }

    /** Does {@code level} take the gas outside the play area? {@code level} is that side's own instance. */
    public static boolean gasOutsideBounds(Level level) {
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return false;
        // Choosing by side keeps client and server values apart when both run in one process.
        return level.isClientSide() ? clientGasOutsideBounds : serverGasOutsideBounds;
    }

    /** Does {@code level} let things leave the raid border? */
    public static boolean passable(Level level) {
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return false;
        return level.isClientSide() ? clientPassable : serverPassable;
    }
}
