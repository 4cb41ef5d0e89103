package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModArcheologyBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Scatters loot vases around a {@linkplain RuinTower tower} interior or a house's rooms, scaling the
 * count to how large the site is.
 *
 * <p>A tower's count is drawn under a ceiling that grows linearly with the site's widest footprint,
 * never less than {@link #MIN_POTS}, never more than {@link #MAX_POTS}.
 */
public final class RuinPots {

    /** Widest site, in blocks, that still gets the minimum scatter. */
    private static final int NARROWEST = 5;
    /** Widest site, in blocks, that reaches the full scatter. */
    private static final int WIDEST = 21;

    /** Fewest pots any site gets, however small. */
    private static final int MIN_POTS = 1;
    /** The absolute ceiling — a tower never scatters more than this. */
    private static final int MAX_POTS = 5;

    /** A house seeds between this many pots in its rooms ... */
    private static final int HOUSE_MIN = 2;
    /** ... and this many, before the room count caps it. */
    private static final int HOUSE_MAX = 6;

    private RuinPots() {}

    /**
     * The pot ceiling for a site of the given footprint width, interpolated linearly across
     * {@link #NARROWEST}..{@link #WIDEST} blocks.
     */
    public static int ceilingFor(int width) {
        // The width is clamped into NARROWEST..WIDEST and mapped to 0..1. For width 13: (13 - 5) /
        // 16 = 0.5, so the ceiling is 1 + round(4 * 0.5) = 3. Width 5 or less gives 1, and 21 or
        // more gives 5.
        double t = Math.max(0.0, Math.min(1.0, (width - NARROWEST) / (double) (WIDEST - NARROWEST)));
        return Math.max(MIN_POTS, Math.min(MAX_POTS, MIN_POTS + (int) Math.round((MAX_POTS - MIN_POTS) * t)));
    }

    /**
     * Scatter a tower's pots around its single footprint. Widest dimension sets the ceiling; the
     * count is drawn under it.
     */
    public static void inTower(ServerLevel raid, RandomSource rng, int cx, int cz, int baseY, int rx, int rz) {
        // The full footprint is counted, not the radius: rx 3 and rz 5 give width 11.
        int width = Math.max(rx, rz) * 2 + 1;
        int ceiling = ceilingFor(width);
        int pots = MIN_POTS + rng.nextInt(ceiling); // MIN..ceiling, inclusive
        for (int i = 0; i < pots; i++) {
            // Draws can repeat a square. A repeat finds the first vase there and is dropped, so
            // fewer pots than drawn may appear.
            int x = cx + rng.nextInt(rx * 2 + 1) - rx;
            int z = cz + rng.nextInt(rz * 2 + 1) - rz;
            if (x == cx && z == cz) {
                continue; // the chest holds this square
            }
            place(raid, new BlockPos(x, baseY, z), rng);
        }
    }

    /**
     * Scatter a house's pots through its rooms, at most one to a room. {@code roomCentres}
     * is {@code (x, z)} pairs; {@code baseY} is the room floor.
     */
    public static void inHouse(ServerLevel raid, RandomSource rng, List<int[]> roomCentres, int baseY) {
        if (roomCentres.isEmpty()) {
            return;
        }
        int want = HOUSE_MIN + rng.nextInt(HOUSE_MAX - HOUSE_MIN + 1);
        // With fewer rooms than wanted, every room gets one pot.
        int pots = Math.min(want, roomCentres.size());

        // The shuffle works on a copy, which leaves the caller's list in its original order.
        List<int[]> shuffled = new ArrayList<>(roomCentres);
        // The shuffle is seeded from rng, so the chosen rooms follow the same random sequence as
        // the rest of the build.
        Collections.shuffle(shuffled, new Random(rng.nextLong()));
        for (int i = 0; i < pots; i++) {
            int[] c = shuffled.get(i);
            place(raid, new BlockPos(c[0], baseY, c[1]), rng);
        }
    }

    private static void place(ServerLevel raid, BlockPos at, RandomSource rng) {
        // A pot whose square is taken is dropped, not moved elsewhere.
        if (!raid.getBlockState(at).isAir()) {
            return;
        }
        // Needs something under it — never float a vase mid-air on a stray air gap.
        if (!raid.getBlockState(at.below()).isSolidRender()) {
            return;
        }
        // Uniform split across the three vases.
        BlockState pot = switch (rng.nextInt(3)) {
            case 0 -> ModArcheologyBlocks.LOOT_VASE.get().defaultBlockState();
            case 1 -> ModArcheologyBlocks.LOOT_VASE_CREEPER.get().defaultBlockState();
            default -> ModArcheologyBlocks.LOOT_VASE_GREEN.get().defaultBlockState();
        };
        StructureGeometry.set(raid, at, pot);
    }
}
