package com.renrito.exfilcraft.worldgen.sdf.operator;

/**
 * Scales the source shape evenly about the origin.
 */
public class SDFScale extends SDFUnary {
    private float scale = 1;

    public SDFScale setScale(float scale) {
        this.scale = scale;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        // The source is measured in its own units, so its distance is scaled back to blocks.
        return source.getDistance(x / scale, y / scale, z / scale) * scale;
    }
}
