// Stand-in for Minecraft's class Climate: climate parameters and the sampler that reads them from density functions.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

public class Climate {
    private Climate() {
    }

    public static long quantizeCoord(float value) {
        return (long) (value * 10000.0F);
    }

    public static float unquantizeCoord(long value) {
        return value / 10000.0F;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion,
            float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public static Sampler empty() {
        DensityFunction zero = DensityFunctions.zero();
        return new Sampler(zero, zero, zero, zero, zero, zero, List.of());
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
            long weirdness) {
    }

    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
            Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness,
            List<ParameterPoint> spawnTarget) {
        // Quart coordinates are sampled at their block corner.
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext at =
                    new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return target((float) temperature.compute(at), (float) humidity.compute(at),
                    (float) continentalness.compute(at), (float) erosion.compute(at), (float) depth.compute(at),
                    (float) weirdness.compute(at));
        }
    }
}
