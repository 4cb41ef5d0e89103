package com.renrito.exfilcraft.worldgen.sdf.operator;

import com.mojang.math.Axis;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Turns the source shape about an axis through the origin.
 */
public class SDFRotation extends SDFUnary {
    private final Quaternionf inverse = new Quaternionf();
    private final Vector3f pos = new Vector3f();

    /** Turns by {@code angle} radians about {@code axis}, which need not be normalised. */
    public SDFRotation setRotation(Vector3f axis, float angle) {
        Vector3f unit = new Vector3f(axis).normalize();
        return setQuaternion(new Quaternionf().rotationAxis(angle, unit.x(), unit.y(), unit.z()));
    }

    public SDFRotation setRotation(Axis axis, float angle) {
        return setQuaternion(axis.rotation(angle));
    }

    private SDFRotation setQuaternion(Quaternionf rotation) {
        // A point of the turned shape is measured by turning it back into the source's frame.
        this.inverse.set(rotation).conjugate();
        return this;
    }

    @Override
    public float getDistance(float x, float y, float z) {
        pos.set(x, y, z);
        inverse.transform(pos);
        return source.getDistance(pos.x(), pos.y(), pos.z());
    }
}
