/*
 * Calls PlacementPicker.place with a scripted SurfaceFinder that returns fixed columns in turn, so
 * each test decides exactly which candidate spots the picker sees and checks which ones it keeps.
 * The cases cover the gap between spots, an avoid region, the half-size passed to the finder, hard
 * against soft spacing, and a FootprintValidator whose acceptable check gates the early rounds
 * while its dry check alone decides the last round.
 */
package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The spot picker every site (zones, bunkers, structures, caches) is placed with: spacing, keep-outs, validators, border inset. */
class PlacementPickerTest {
    // Not a raid level: no zones, bunkers or structures other tests left there reach the picker as claims.
    private final ServerLevel level = Host.shared().server().overworld();

    /** A finder handing out the given columns over and over, recording the half it was asked for. */
    private static PlacementPicker.SurfaceFinder cycling(List<Integer> halves, BlockPos... spots) {
        // A one-element array lets the lambda advance its counter, since captured locals must be
        // effectively final; the modulo wraps around so the finder never runs out of spots.
        int[] next = {0};
        return (l, ox, oz, half) -> {
            halves.add(half);
            return spots[next[0]++ % spots.length];
        };
    }

    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    @Test
    void spotsKeepTheirGapStayOutOfAvoidRegionsAndDrawFromTheInsetSquare() {
        List<Integer> halves = new ArrayList<>();
        List<PlacementPicker.Avoid> avoid = List.of(new PlacementPicker.Avoid(-40, 0, 5));
        // The spots come in order: (0, 0) is kept, (5, 0) is too close to it, (-42, 0) lies inside
        // the avoid region around (-40, 0), and (30, 0) is kept, which gives the two spots
        // expected.
        List<BlockPos> got = PlacementPicker.place(level, 0, 0, 64, 2, 20, avoid, 20,
                cycling(halves, at(0, 0), at(5, 0), at(-42, 0), at(30, 0)), 3, null, 3);
        assertEquals(List.of(at(0, 0), at(30, 0)), got);
        // Every finder call gets 60, which the message derives as 64 minus a footprint of 3 plus
        // 1.
        assertTrue(halves.stream().allMatch(h -> h == 60), "half 64 inset by a footprint of 3 + 1: " + halves);
        assertEquals(1, PlacementPicker.insetForBorder(4, 5), "never below the edge margin");
    }

    @Test
    void aHardMinimumSkipsASpotThatCannotBeSpacedWhereaSoftOneFallsBack() {
        BlockPos[] crowded = {at(0, 0), at(3, 0)};
        // The two spots are 3 apart. With 10 as the eighth argument, the spacing is hard and only
        // one of the two requested spots comes back; with 0, the picker relaxes the spacing and
        // returns both.
        assertEquals(1, PlacementPicker.place(level, 0, 0, 64, 2, 20, List.of(), 10,
                cycling(new ArrayList<>(), crowded), 0, null, 0).size());
        List<BlockPos> soft = PlacementPicker.place(level, 0, 0, 64, 2, 20, List.of(), 0,
                cycling(new ArrayList<>(), crowded), 0, null, 0);
        assertEquals(2, soft.size(), "relaxed to an unspaced pick");
    }

    @Test
    void theValidatorGatesEveryRoundButTheLastWhichOnlyAsksForDryGround() {
        PlacementPicker.FootprintValidator onlyEast = new PlacementPicker.FootprintValidator() {
            @Override
            public boolean acceptable(ServerLevel l, int x, int z, int halfExtent) {
                return x > 0;
            }
        };
        // (-10, 0) fails onlyEast and (10, 0) passes, so the one requested spot is the eastern
        // one.
        assertEquals(List.of(at(10, 0)), PlacementPicker.place(level, 0, 0, 64, 1, 0, List.of(), 0,
                cycling(new ArrayList<>(), at(-10, 0), at(10, 0)), 2, onlyEast, 2));
        PlacementPicker.FootprintValidator neverButDry = new PlacementPicker.FootprintValidator() {
            @Override
            public boolean acceptable(ServerLevel l, int x, int z, int halfExtent) {
                return false;
            }

            @Override
            public boolean dry(ServerLevel l, int x, int z, int halfExtent) {
                return z == 7;
            }
        };
        // acceptable always refuses and dry passes only at z 7, so (0, 7) is returned only by the
        // final round, which consults dry alone; (0, 0) is skipped.
        assertEquals(List.of(at(0, 7)), PlacementPicker.place(level, 0, 0, 64, 1, 0, List.of(), 5,
                cycling(new ArrayList<>(), at(0, 0), at(0, 7)), 2, neverButDry, 2));
    }
}
