package com.renrito.exfilcraft.worldgen.sdf.primitive;

import com.renrito.exfilcraft.worldgen.util.TreeMath;

/**
 * Ring lying flat in the xz plane around the origin: the tube's centre line has the big radius,
 * and the tube itself the small radius.
 */
public class SDFTorus extends SDFPrimitive {
    private float bigRadius = 2;
    private float smallRadius = 1;

    public SDFTorus setBigRadius(float radius) {
        this.bigRadius = radius;
        return this;
    }

    public SDFTorus setSmallRadius(float radius) {
        this.smallRadius = radius;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        // Distance to the centre circle, then less the tube radius.
        return TreeMath.length(TreeMath.length(x, z) - bigRadius, y) - smallRadius;
    }
}
