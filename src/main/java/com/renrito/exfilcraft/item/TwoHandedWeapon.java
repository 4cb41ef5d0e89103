package com.renrito.exfilcraft.item;

/**
 * Marks a weapon as two-handed.
 */
public interface TwoHandedWeapon {
}
