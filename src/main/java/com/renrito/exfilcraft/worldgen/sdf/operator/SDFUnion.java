/*
 * Joins two shapes: both sources are evaluated at the point, handed to selectValue, and
 * TreeMath.min of the two distances is returned.
 */
package com.renrito.exfilcraft.worldgen.sdf.operator;

import com.renrito.exfilcraft.worldgen.util.TreeMath;

public class SDFUnion extends SDFBinary {
    @Override
    public float getDistance(float x, float y, float z) {
        float a = sourceA.getDistance(x, y, z);
        float b = sourceB.getDistance(x, y, z);

        selectValue(a, b);

        return TreeMath.min(a, b);
    }
}
