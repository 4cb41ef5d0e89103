/*
 * Signed distance to a capped cone standing on the y axis, with radius1 at y = -height and radius2
 * at y = +height, so height is the half-height; the setters return this so they can be chained.
 */
package com.renrito.exfilcraft.worldgen.sdf.primitive;

import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.util.Mth;

public class SDFCappedCone extends SDFPrimitive {
    private float radius1;
    private float radius2;
    private float height;

    public SDFCappedCone setRadius1(float radius) {
        this.radius1 = radius;
        return this;
    }

    public SDFCappedCone setRadius2(float radius) {
        this.radius2 = radius;
        return this;
    }

    public SDFCappedCone setHeight(float height) {
        this.height = height;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        float qx = TreeMath.length(x, z);
        float k2x = this.radius2 - this.radius1;
        float k2y = 2F * this.height;
        // cax/cay give the offset past the flat cap on the point's side, using radius1 below y = 0
        // and radius2 above; cbx/cby give the offset to the nearest point on the slanted side.
        float cax = qx - TreeMath.min(qx, (y < 0.0F) ? radius1 : radius2);
        float cay = Math.abs(y) - this.height;
        // Projects the point onto the side segment running from (radius2, height) to (radius1,
        // -height), clamped to 0..1 so the nearest point stays between the two rims.
        float mlt = Mth.clamp(TreeMath.dot(this.radius2 - qx, this.height - y, k2x, k2y) / TreeMath.dot(k2x, k2y, k2x, k2y), 0.0F, 1.0F);
        float cbx = qx - this.radius2 + k2x * mlt;
        float cby = y - this.height + k2y * mlt;

        // Negative only when the point is both between the caps and inside the slanted side.
        float s = (cbx < 0.0F && cay < 0.0F) ? -1F : 1F;

        return s * (float) Math.sqrt(TreeMath.min(TreeMath.dot(cax, cay, cax, cay), TreeMath.dot(cbx, cby, cbx, cby)));
    }
}
