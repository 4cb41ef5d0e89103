package com.renrito.exfilcraft.worldgen.util;

import java.util.Random;

/**
 * Seeded simplex-lattice gradient noise in two and three dimensions, with values roughly in -1..1
 * and features about one unit across. The same seed always gives the same field.
 */
public class OpenSimplexNoise {
    // Skew and unskew factors between the cubic grid and the simplex (triangle / tetrahedron) grid.
    private static final double SKEW_2D = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double UNSKEW_2D = (3.0 - Math.sqrt(3.0)) / 6.0;
    private static final double SKEW_3D = 1.0 / 3.0;
    private static final double UNSKEW_3D = 1.0 / 6.0;

    // Squared radius of each corner's influence; beyond it a corner adds nothing.
    private static final double REACH_2D = 0.5;
    private static final double REACH_3D = 0.6;

    // Bring the summed corner contributions back to about -1..1 (measured for unit gradients).
    private static final double NORM_2D = 99.0;
    private static final double NORM_3D = 40.0;

    private static final int SIZE = 256;
    private static final int MASK = SIZE - 1;

    private final int[] perm = new int[SIZE * 2];
    private final double[] grad2 = new double[SIZE * 2];
    private final double[] grad3 = new double[SIZE * 3];

    public OpenSimplexNoise(long seed) {
        Random random = new Random(seed);
        int[] order = new int[SIZE];
        for (int i = 0; i < SIZE; i++) {
            order[i] = i;
        }
        for (int i = SIZE - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        // Doubled so lookups of a hash plus a cell offset never need a second wrap.
        for (int i = 0; i < SIZE * 2; i++) {
            perm[i] = order[i & MASK];
        }
        // One random unit gradient per hash value, on the circle and on the sphere.
        for (int i = 0; i < SIZE; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            grad2[i * 2] = Math.cos(angle);
            grad2[i * 2 + 1] = Math.sin(angle);

            double z = random.nextDouble() * 2.0 - 1.0;
            double ring = Math.sqrt(1.0 - z * z);
            double phi = random.nextDouble() * Math.PI * 2.0;
            grad3[i * 3] = ring * Math.cos(phi);
            grad3[i * 3 + 1] = ring * Math.sin(phi);
            grad3[i * 3 + 2] = z;
        }
    }

    private int hash(int x, int y) {
        return perm[perm[x & MASK] + (y & MASK)];
    }

    private int hash(int x, int y, int z) {
        return perm[perm[perm[x & MASK] + (y & MASK)] + (z & MASK)];
    }

    private static int fastFloor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    /** 2-D noise at (x, y). */
    public double eval(double x, double y) {
        // Find the triangle holding the point: skew into the square grid, pick the cell and the
        // half of it the point is in.
        double s = (x + y) * SKEW_2D;
        int i = fastFloor(x + s);
        int j = fastFloor(y + s);
        double t = (i + j) * UNSKEW_2D;
        double x0 = x - (i - t);
        double y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = 1 - i1;

        double value = corner2(hash(i, j), x0, y0);
        value += corner2(hash(i + i1, j + j1), x0 - i1 + UNSKEW_2D, y0 - j1 + UNSKEW_2D);
        value += corner2(hash(i + 1, j + 1), x0 - 1.0 + 2.0 * UNSKEW_2D, y0 - 1.0 + 2.0 * UNSKEW_2D);
        return value * NORM_2D;
    }

    private double corner2(int h, double dx, double dy) {
        double falloff = REACH_2D - dx * dx - dy * dy;
        if (falloff <= 0) {
            return 0;
        }
        falloff *= falloff;
        return falloff * falloff * (grad2[h * 2] * dx + grad2[h * 2 + 1] * dy);
    }

    /** 3-D noise at (x, y, z). */
    public double eval(double x, double y, double z) {
        double s = (x + y + z) * SKEW_3D;
        int i = fastFloor(x + s);
        int j = fastFloor(y + s);
        int k = fastFloor(z + s);
        double t = (i + j + k) * UNSKEW_3D;
        double x0 = x - (i - t);
        double y0 = y - (j - t);
        double z0 = z - (k - t);

        // The tetrahedron is picked by the order of the offsets: the corners are reached by
        // stepping along the largest offset's axis first, then the next largest.
        int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) {
                i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0;
            } else if (x0 >= z0) {
                i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1;
            } else {
                i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1;
            }
        } else {
            if (y0 < z0) {
                i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1;
            } else if (x0 < z0) {
                i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1;
            } else {
                i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0;
            }
        }

        double value = corner3(hash(i, j, k), x0, y0, z0);
        value += corner3(hash(i + i1, j + j1, k + k1),
                x0 - i1 + UNSKEW_3D, y0 - j1 + UNSKEW_3D, z0 - k1 + UNSKEW_3D);
        value += corner3(hash(i + i2, j + j2, k + k2),
                x0 - i2 + 2.0 * UNSKEW_3D, y0 - j2 + 2.0 * UNSKEW_3D, z0 - k2 + 2.0 * UNSKEW_3D);
        value += corner3(hash(i + 1, j + 1, k + 1),
                x0 - 1.0 + 3.0 * UNSKEW_3D, y0 - 1.0 + 3.0 * UNSKEW_3D, z0 - 1.0 + 3.0 * UNSKEW_3D);
        return value * NORM_3D;
    }

    private double corner3(int h, double dx, double dy, double dz) {
        double falloff = REACH_3D - dx * dx - dy * dy - dz * dz;
        if (falloff <= 0) {
            return 0;
        }
        falloff *= falloff;
        return falloff * falloff * (grad3[h * 3] * dx + grad3[h * 3 + 1] * dy + grad3[h * 3 + 2] * dz);
    }
}
