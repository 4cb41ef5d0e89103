package com.renrito.exfilcraft.item;

/**
 * Marks a weapon as a throw-weapon.
 */
public interface ThrownWeapon {
    /** Whether the throw winds up before release. */
    boolean windsUp();
}
