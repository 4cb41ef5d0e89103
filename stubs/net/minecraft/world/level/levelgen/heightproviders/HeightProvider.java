// Stand-in for Minecraft's class HeightProvider: picks a Y level for world generation.
package net.minecraft.world.level.levelgen.heightproviders;

import net.minecraft.util.RandomSource;

public abstract class HeightProvider {
    // Neutral: the stand-in generates nothing, so no height is ever needed.
    public int sample(RandomSource random, int minY, int height) {
        return minY;
    }
}
