package com.renrito.exfilcraft.client;

import net.minecraft.util.Mth;

/**
 * Prismarite's rainbow tint: the hue follows the world diagonal x + z, completing one lap
 * every {@link #PERIOD} blocks.
 */
public final class PrismariteTint {

    /** Blocks along the diagonal per full hue lap. */
    private static final float PERIOD = 50.0F;

    /** The fixed in-hand tint. */
    public static final int IN_HAND = 0x19E3FF;

    private PrismariteTint() {
    }

    /** The rainbow RGB color at one world column. */
    public static int rainbow(int x, int z) {
        float hue = (x + z) / PERIOD;
        // Subtracting the floor wraps the hue into [0, 1), even for negative diagonals. For
        // example, x + z = -25 gives -0.5, which wraps to 0.5.
        return Mth.hsvToRgb(hue - Mth.floor(hue), 0.9F, 1.0F);
    }

    /** {@link #rainbow} with a fully opaque alpha byte. */
    public static int rainbowArgb(int x, int z) {
        return 0xFF000000 | rainbow(x, z);
    }

    /**
     * The rainbow color at a position, brightened by adding the color's mean channel value to
     * each channel, clamped to 255.
     */
    public static int sparkle(double x, double z) {
        // floor rather than a cast, so -0.5 lands in column -1, not 0.
        int rgb = rainbow((int) Math.floor(x), (int) Math.floor(z));
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int mean = (r + g + b) / 3;
        // For example, r 255, g 25, b 25 gives mean 101, and the result is 255, 126, 126. No alpha
        // byte is set.
        return Math.min(255, r + mean) << 16 | Math.min(255, g + mean) << 8 | Math.min(255, b + mean);
    }
}
