/*
 * Signed distance is the height y, so everything below y = 0 counts as inside.
 */
package com.renrito.exfilcraft.worldgen.sdf.primitive;

public class SDFFlatland extends SDFPrimitive {
    public SDFFlatland() {

    }

    @Override
    public float getDistance(float x, float y, float z) {
        return y;
    }
}
