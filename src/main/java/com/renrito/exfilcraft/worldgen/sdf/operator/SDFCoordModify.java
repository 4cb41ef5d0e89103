package com.renrito.exfilcraft.worldgen.sdf.operator;

import java.util.function.Consumer;

import org.joml.Vector3f;

/**
 * Warps space: the function moves each measured point before the source is asked.
 */
public class SDFCoordModify extends SDFUnary {
    private final Vector3f pos = new Vector3f();
    private Consumer<Vector3f> function = pos -> {};

    public SDFCoordModify setFunction(Consumer<Vector3f> function) {
        this.function = function;
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        pos.set(x, y, z);
        function.accept(pos);
        return source.getDistance(pos.x(), pos.y(), pos.z());
    }
}
