package com.renrito.exfilcraft.worldgen.sdf.operator;

/**
 * Gives the source shape a wavy outline seen from above: {@code raysCount} lobes around the y
 * axis, turned by {@code angle}, reaching {@code intensity} blocks in and out.
 */
public class SDFFlatWave extends SDFDisplacement {
    private int rays;
    private float intensity;
    private float angle;

    public SDFFlatWave() {
        setFunction(pos -> (float) Math.cos(Math.atan2(pos.x(), pos.z()) * rays + angle) * intensity);
    }

    public SDFFlatWave setRaysCount(int rays) {
        this.rays = rays;
        return this;
    }

    public SDFFlatWave setAngle(float angle) {
        this.angle = angle;
        return this;
    }

    public SDFFlatWave setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }
}
