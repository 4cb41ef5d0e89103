package com.renrito.exfilcraft.worldgen.util;

import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/**
 * Small float and random helpers shared by the SDF shapes and the tree and terrain features.
 */
public final class TreeMath {

    private TreeMath() {}

    /** Rounds toward negative infinity, so -0.5 gives -1 rather than the cast's 0. */
    public static int floor(double x) {
        int i = (int) x;
        return x < i ? i - 1 : i;
    }

    /** Length of the 2-D vector (x, y). */
    public static float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Length of the 3-D vector (x, y, z). */
    public static float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /** Dot product of the 2-D vectors (x1, y1) and (x2, y2). */
    public static float dot(float x1, float y1, float x2, float y2) {
        return x1 * x2 + y1 * y2;
    }

    public static float min(float a, float b) {
        return a < b ? a : b;
    }

    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    /** A whole number from min to max, both included: 5 and 9 give one of 5, 6, 7, 8 or 9. */
    public static int randRange(int min, int max, RandomSource random) {
        // An empty or single-value range gives min instead of failing in nextInt.
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    /** A float from min up to, but not including, max. */
    public static float randRange(float min, float max, RandomSource random) {
        return min + random.nextFloat() * (max - min);
    }

    /** A unit vector lying in the horizontal plane, pointing in a random direction. */
    public static Vector3f randomHorizontal(RandomSource random) {
        float angle = random.nextFloat() * (float) Math.PI * 2F;
        return new Vector3f((float) Math.cos(angle), 0, (float) Math.sin(angle));
    }

    /** Shuffles the array in place (Fisher-Yates), drawing from the given random. */
    public static <T> void shuffle(T[] array, RandomSource random) {
        for (int i = array.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            T swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
    }
}
