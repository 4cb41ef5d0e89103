/*
 * Carves source B out of A: both distances go to selectValue, then TreeMath.max of A's distance
 * and B's negated distance is returned.
 */
package com.renrito.exfilcraft.worldgen.sdf.operator;

import com.renrito.exfilcraft.worldgen.util.TreeMath;

public class SDFSubtraction extends SDFBinary {
    @Override
    public float getDistance(float x, float y, float z) {
        float a = sourceA.getDistance(x, y, z);
        float b = sourceB.getDistance(x, y, z);

        selectValue(a, b);

        return TreeMath.max(a, -b);
    }
}
