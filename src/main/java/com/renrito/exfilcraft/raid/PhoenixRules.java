package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Raid-map reward-multiplier and Phoenix-map checks.
 */
public final class PhoenixRules {
    private PhoenixRules() {}

    /** The map's payout multiplier (at least 1) — 1 for non-raid levels or unknown maps. */
    public static int multiplier(Level level) {
        // Non-server levels, such as client levels, always report 1.
        if (!(level instanceof ServerLevel sl)) return 1;
        if (!ModDimensions.isRaidLevel(sl.dimension())) return 1;
        RaidMap map = RaidManager.mapForLevelPublic(sl);
        if (map == null) return 1;
        // Zero or negative configured multipliers are clamped to 1, so payouts are never reduced.
        return Math.max(1, map.rewardMultiplier());
    }

    /** True on any map that carries a payout multiplier beyond 1. */
    public static boolean paysExtra(Level level) {
        return multiplier(level) > 1;
    }

    /** True on the Phoenix raid map. */
    public static boolean isPhoenix(Level level) {
        if (!(level instanceof ServerLevel sl)) return false;
        if (!ModDimensions.isRaidLevel(sl.dimension())) return false;
        RaidMap map = RaidManager.mapForLevelPublic(sl);
        // Constant-first equals also returns false for a map with a null id.
        return map != null && "phoenix".equals(map.id());
    }
}
