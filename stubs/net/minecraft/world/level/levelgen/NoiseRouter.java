// Stand-in for Minecraft's class NoiseRouter: the density functions a noise generator reads.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction barrierNoise, DensityFunction fluidLevelFloodednessNoise,
        DensityFunction fluidLevelSpreadNoise, DensityFunction lavaNoise, DensityFunction temperature,
        DensityFunction vegetation, DensityFunction continents, DensityFunction erosion, DensityFunction depth,
        DensityFunction ridges, DensityFunction preliminarySurfaceLevel, DensityFunction finalDensity,
        DensityFunction veinToggle, DensityFunction veinRidged, DensityFunction veinGap) {
    public static NoiseRouter none() {
        DensityFunction z = DensityFunctions.zero();
        return new NoiseRouter(z, z, z, z, z, z, z, z, z, z, z, z, z, z, z);
    }

    // The overworld's: temperature, vegetation (humidity), continents, erosion and ridges (weirdness) each a plain
    // value per biome region; depth 0, as at the surface of the flat floor.
    public static NoiseRouter plainRegions() {
        DensityFunction z = DensityFunctions.zero();
        return new NoiseRouter(z, z, z, z, net.minecraft.world.level.biome.MultiNoiseBiomeSource.regionClimate(1),
                net.minecraft.world.level.biome.MultiNoiseBiomeSource.regionClimate(2),
                net.minecraft.world.level.biome.MultiNoiseBiomeSource.regionClimate(3),
                net.minecraft.world.level.biome.MultiNoiseBiomeSource.regionClimate(4), z,
                net.minecraft.world.level.biome.MultiNoiseBiomeSource.regionClimate(5), z, z, z, z, z);
    }
}
