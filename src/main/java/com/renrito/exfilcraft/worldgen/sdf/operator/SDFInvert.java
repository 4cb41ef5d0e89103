/*
 * Swaps inside and outside by negating the source's distance at each point.
 */
package com.renrito.exfilcraft.worldgen.sdf.operator;

public class SDFInvert extends SDFUnary {
    @Override
    public float getDistance(float x, float y, float z) {
        return -source.getDistance(x, y, z);
    }
}
