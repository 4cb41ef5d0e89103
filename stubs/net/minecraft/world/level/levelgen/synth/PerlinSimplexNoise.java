// Stand-in for Minecraft's class PerlinSimplexNoise: octaves of 2D simplex noise (sampling is neutral).
package net.minecraft.world.level.levelgen.synth;

import java.util.List;
import net.minecraft.util.RandomSource;

public class PerlinSimplexNoise {
    private final List<Integer> octaves;

    public PerlinSimplexNoise(RandomSource random, List<Integer> octaves) {
        this.octaves = List.copyOf(octaves);
    }

    public List<Integer> octaves() {
        return octaves;
    }

    // Neutral: a flat field, so callers that warp coordinates by it see no warp.
    public double getValue(double x, double z, boolean useOrigin) {
        return 0.0;
    }
}
