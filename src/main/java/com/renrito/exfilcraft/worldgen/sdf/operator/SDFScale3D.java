package com.renrito.exfilcraft.worldgen.sdf.operator;

/**
 * Scales the source shape by a separate factor on each axis, e.g. (1, 0.5, 1) halves its height.
 */
public class SDFScale3D extends SDFUnary {
    private float x = 1;
    private float y = 1;
    private float z = 1;

    public SDFScale3D setScale(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        // Uneven scaling is no longer an exact distance; the smallest factor keeps it from
        // overshooting, so the sign stays right.
        return source.getDistance(x / this.x, y / this.y, z / this.z) * Math.min(this.x, Math.min(this.y, this.z));
    }
}
