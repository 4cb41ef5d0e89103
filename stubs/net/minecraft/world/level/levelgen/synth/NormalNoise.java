// Stand-in for Minecraft's class NormalNoise: a noise field from octave parameters (sampling is neutral).
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

public class NormalNoise {
    private final NoiseParameters parameters;

    private NormalNoise(NoiseParameters parameters) {
        this.parameters = parameters;
    }

    public static NormalNoise create(net.minecraft.util.RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(parameters);
    }

    public NoiseParameters parameters() {
        return parameters;
    }

    /**
     * Always 0.0 here, unlike Minecraft, which samples the noise; create also ignores its random
     * source.
     */
    public double getValue(double x, double y, double z) {
        return 0.0;
    }

    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public NoiseParameters(int firstOctave, double firstAmplitude, double... amplitudes) {
            this(firstOctave, toList(firstAmplitude, amplitudes));
        }

        private static List<Double> toList(double first, double[] rest) {
            java.util.List<Double> out = new java.util.ArrayList<>();
            out.add(first);
            for (double d : rest) out.add(d);
            return List.copyOf(out);
        }
    }
}
