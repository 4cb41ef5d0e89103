package com.renrito.exfilcraft.item;

/**
 * A weapon whose arrow hits also damage targets around the point of impact.
 */
public interface AreaBlowWeapon {

    /** Of the arrow's damage, as a ratio. */
    float areaFraction();

    /** Radius of the area around the hit. */
    double areaRadius();
}
