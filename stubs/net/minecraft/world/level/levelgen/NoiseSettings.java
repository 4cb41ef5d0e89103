// Stand-in for Minecraft's class NoiseSettings: the vertical range and cell size of a noise generator.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
    public static final NoiseSettings OVERWORLD_NOISE_SETTINGS = new NoiseSettings(-64, 384, 1, 2);
}
