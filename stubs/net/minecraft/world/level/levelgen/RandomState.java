// Stand-in for Minecraft's class RandomState: the seeded noise state of a generator (its climate sampler).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final long seed;

    private RandomState(NoiseRouter router, long seed) {
        this.router = router;
        this.seed = seed;
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(),
                router.erosion(), router.depth(), router.ridges(), java.util.List.of());
    }

    /**
     * Ignores the noise getter and keeps the router unseeded; the game binds the router's noises
     * to the seed.
     */
    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises,
            long seed) {
        return new RandomState(settings.noiseRouter(), seed);
    }

    public NoiseRouter router() {
        return router;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    public long seed() {
        return seed;
    }
}
