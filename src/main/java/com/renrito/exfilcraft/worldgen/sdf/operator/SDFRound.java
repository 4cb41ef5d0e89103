package com.renrito.exfilcraft.worldgen.sdf.operator;

/**
 * Grows the source shape by {@code radius} blocks on every side, rounding its edges.
 */
public class SDFRound extends SDFUnary {
    private float radius;

    public SDFRound setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        return source.getDistance(x, y, z) - radius;
    }
}
