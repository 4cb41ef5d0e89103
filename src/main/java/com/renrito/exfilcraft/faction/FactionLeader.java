package com.renrito.exfilcraft.faction;

import net.minecraft.server.MinecraftServer;

/**
 * Who leads and who trails the faction race, read from {@link FactionScoreData}: the single highest
 * score, or nobody while all scores are at 0 or the top is tied. Computed on demand, not stored.
 */
public final class FactionLeader {

    private FactionLeader() {
    }

    /** Highest score strictly above zero — or null for an empty race or a tie at the top. */
    public static Faction current(MinecraftServer server) {
        if (server == null) return null;
        FactionScoreData scores = FactionScoreData.get(server);
        // Starting at 0 means only a positive score can lead. When every score is 0 or below,
        // there is no leader.
        long max = 0L;
        for (Faction f : Faction.values()) max = Math.max(max, scores.scoreOf(f));
        if (max <= 0L) return null;
        Faction leader = null;
        int atMax = 0;
        for (Faction f : Faction.values()) {
            if (scores.scoreOf(f) == max) {
                atMax++;
                // Holds the last faction seen at max. It is returned only when atMax shows it is
                // the only one.
                leader = f;
            }
        }
        return atMax == 1 ? leader : null;
    }

    /** The faction with the single lowest score, the mirror of {@link #current}; null for a tie at the bottom. */
    public static Faction last(MinecraftServer server) {
        if (server == null) return null;
        FactionScoreData scores = FactionScoreData.get(server);
        // There is no zero floor here, unlike current. A race with every score at 0 is a tie at
        // the bottom and gives null.
        long min = Long.MAX_VALUE;
        for (Faction f : Faction.values()) min = Math.min(min, scores.scoreOf(f));
        Faction last = null;
        int atMin = 0;
        for (Faction f : Faction.values()) {
            if (scores.scoreOf(f) == min) {
                atMin++;
                last = f;
            }
        }
        return atMin == 1 ? last : null;
    }
}
