package com.renrito.exfilcraft.entity;

import net.minecraft.world.entity.Entity;

/**
 * Ballistics for thrown projectiles with per-tick drag and gravity: works out
 * the aim elevation needed to hit a point at a given horizontal distance and
 * height difference.
 */
public final class ShotArc {

    /** Common drag of thrown items. */
    private static final double DRAG = 0.99;
    /** Common gravity of thrown items, blocks per tick squared. */
    private static final double GRAVITY = 0.05;
    /** Terminal fall speed, GRAVITY / (1 - DRAG), blocks per tick. */
    private static final double TERMINAL = 4.999999999999996;
    /** Horizontal reach per block/tick of launch speed under drag, 1 / (1 - DRAG). */
    private static final double REACH_PER_SPEED = 99.99999999999991;
    /** Refinement passes of the aim elevation. */
    private static final int PASSES = 4;

    private ShotArc() {
    }

    /** The y a shooter aims at: the target's mid-height. */
    public static double aimPoint(Entity target) {
        return target.getY(0.5);
    }

    /**
     * Elevation to aim at for a target {@code dy} above the launch point and
     * {@code flat} blocks out, for a projectile leaving at {@code speed}
     * blocks/tick.
     */
    public static double aimY(double flat, double dy, float speed) {
        // Flat guess: 20 blocks out and 2 up gives an aim of 2 + 4 = 6.
        double fallback = dy + flat * 0.2;
        // Written negated so that NaN inputs also fall back.
        if (!(flat > 1.0E-4 && speed > 1.0E-4)) {
            return fallback;
        }
        // Beyond the maximum reach at this speed no elevation arrives.
        if (flat >= REACH_PER_SPEED * speed) {
            return fallback;
        }
        double aimY = fallback;
        for (int i = 0; i < PASSES; i++) {
            double len = Math.sqrt(flat * flat + aimY * aimY);
            double vh = speed * flat / len;
            // s is the flight time in ticks without drag. The drag needs s * (1 - DRAG) < 1, or s
            // < 100.
            double s = flat / vh;
            // Past the reach the logarithm below has no answer.
            if (!(s < REACH_PER_SPEED)) {
                return fallback;
            }
            // Ticks the drag-slowed flight needs to cover the distance.
            double ticks = Math.log(1.0 - s * (1.0 - DRAG)) / Math.log(DRAG);
            // The vertical launch speed needed, adding back the fall lost toward terminal speed
            // over the longer dragged flight.
            double vy = (dy + TERMINAL * (ticks - s)) / s;
            // Turns the speed ratio back into a height at the target's distance: aimY / flat = vy
            // / vh.
            aimY = flat * vy / vh;
        }
        if (!Double.isFinite(aimY)) {
            return fallback;
        }
        // Aim at the refined elevation.
        return aimY;
    }
}
