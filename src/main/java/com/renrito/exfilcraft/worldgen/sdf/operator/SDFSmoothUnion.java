package com.renrito.exfilcraft.worldgen.sdf.operator;

import net.minecraft.util.Mth;

/**
 * Union that rounds the seam where the two shapes meet, over about {@code radius} blocks.
 */
public class SDFSmoothUnion extends SDFBinary {
    private float radius;

    public SDFSmoothUnion setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        float a = sourceA.getDistance(x, y, z);
        float b = sourceB.getDistance(x, y, z);
        selectValue(a, b);
        if (radius <= 0) {
            return Math.min(a, b);
        }
        // Polynomial smooth minimum: blends from a to b where they are within radius of each
        // other, and bulges the result inward by up to radius / 4 at the seam.
        float h = Mth.clamp(0.5F + 0.5F * (b - a) / radius, 0.0F, 1.0F);
        return Mth.lerp(h, b, a) - radius * h * (1.0F - h);
    }
}
