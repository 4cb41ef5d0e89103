/*
 * Shifts the source shape by sampling it at the query point less the stored offset, which is zero
 * until set.
 */
package com.renrito.exfilcraft.worldgen.sdf.operator;

/**
 * Moves the source shape by (x, y, z).
 */
public class SDFTranslate extends SDFUnary {
    private float x;
    private float y;
    private float z;

    public SDFTranslate setTranslate(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        // E.g. offset (0, 5, 0): a query at y = 5 reads the source at y = 0.
        return source.getDistance(x - this.x, y - this.y, z - this.z);
    }
}
