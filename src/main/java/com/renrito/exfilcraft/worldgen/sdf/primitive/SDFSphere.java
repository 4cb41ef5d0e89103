/*
 * Signed distance to a ball: the point's length from the origin less the radius, negative inside;
 * the radius is 1 until set.
 */
package com.renrito.exfilcraft.worldgen.sdf.primitive;

import com.renrito.exfilcraft.worldgen.util.TreeMath;

/**
 * Ball of the given radius around the origin.
 */
public class SDFSphere extends SDFPrimitive {
    private float radius = 1;

    public SDFSphere setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        // E.g. radius 2 and a point of length 3: 3 - 2 = 1 block outside.
        return TreeMath.length(x, y, z) - radius;
    }
}
