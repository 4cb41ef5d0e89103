package com.renrito.exfilcraft.worldgen.sdf.operator;

import java.util.function.Function;

import org.joml.Vector3f;

/**
 * Adds a value computed from the position to the source distance: positive values eat into the
 * shape, negative values grow it.
 */
public class SDFDisplacement extends SDFUnary {
    private final Vector3f pos = new Vector3f();
    private Function<Vector3f, Float> displace = pos -> 0F;

    public SDFDisplacement setFunction(Function<Vector3f, Float> displace) {
        this.displace = displace;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        pos.set(x, y, z);
        return source.getDistance(x, y, z) + displace.apply(pos);
    }
}
