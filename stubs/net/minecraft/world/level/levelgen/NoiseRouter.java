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
}
