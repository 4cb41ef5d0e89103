package com.renrito.exfilcraft.entity;

/**
 * Gives the hit damage for a thrown weapon from the item it carries.
 */
public interface ThrownWeaponDamage {
    /** The damage this thrown weapon deals on hit, or `contactFallback` when it carries no weapon item. */
    float throwDamage(float contactFallback);
}
