package com.renrito.exfilcraft.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * Deterministic raid RNG: every source is seeded from the overworld seed XOR a salt, mixed
 * with further inputs — the same inputs always give the same stream.
 *
 * <ul>
 *   <li>{@link #forPlan}: one stream per raid, mixed with the reset salt and the origin
 *       block coordinates.</li>
 *   <li>{@link #forPos}: a source for one position of one feature, mixed with the block
 *       coordinates, so re-running at the same position replays the same values.</li>
 * </ul>
 */
public final class RaidRng {

    // Per-feature salts.
    public static final long SALT_RUINED_PORTAL = -7046029254386353131L;
    /**
     * Salts must stay distinct, since two features sharing one would draw identical values at the
     * same position. Changing a salt changes every layout derived from it.
     */
    public static final long SALT_BUNKER = -4417276706812531889L;
    public static final long SALT_STRONGHOLD = -3335678366873096957L;
    public static final long SALT_TOWER = -8306560040656099355L;
    public static final long SALT_RUIN_TOWER = 7640891576956012809L;
    public static final long SALT_RUIN_HOUSE = -4942790177534073029L;
    public static final long SALT_SKY_ISLES = 4354685564936845355L;
    public static final long SALT_BUNKER_CHOICE = -5392644606282761339L;
    public static final long SALT_BUNKER_GRID = 1969978447709381585L;
    public static final long SALT_BUNKER_SURFACE = 2685821657736338717L;
    public static final long SALT_CENTER_MINE = 4357703544722667091L;
    public static final long SALT_CENTER_WEBS = -7723592293110705685L;
    /** Salt of the {@link #forPlan} stream. */
    public static final long SALT_PLAN = 0x9216_D5D9_8979_FB1BL;

    /**
     * Long multiplication wraps modulo 2^64 in Java, and that wrap is what spreads the input bits
     * through the seed.
     */
    private static final long MULTIPLIER = 0x9E37_79B9_7F4A_7C15L;

    private RaidRng() {
    }

    /**
     * Per-position source for one feature: the salt XOR'd into the overworld seed, then both
     * block coordinates mixed in.
     */
    public static RandomSource forPos(ServerLevel level, long salt, int x, int z) {
        long seed = level.getServer().overworld().getSeed() ^ salt;
        // The int coordinate is widened to long before multiplying, so negative coordinates mix in
        // without truncation.
        seed = seed * MULTIPLIER + x * 7146057691288625177L;
        // x is mixed before z, so positions (x, z) and (z, x) give different seeds.
        seed = seed * MULTIPLIER + z * -6884282663029611473L;
        return RandomSource.create(seed);
    }

    /**
     * Plan-stream source for one raid: {@link #SALT_PLAN} XOR'd into the overworld seed, mixed
     * with the reset salt and then the origin block coordinates.
     */
    public static RandomSource forPlan(ServerLevel level, long resetSalt, int originX, int originZ) {
        long seed = level.getServer().overworld().getSeed() ^ SALT_PLAN;
        // A different reset salt gives a new plan at the same origin; the same salt replays the
        // plan.
        seed = seed * MULTIPLIER + resetSalt * -2960836687051489901L;
        seed = seed * MULTIPLIER + originX * 7146057691288625177L;
        seed = seed * MULTIPLIER + originZ * -6884282663029611473L;
        return RandomSource.create(seed);
    }
}
