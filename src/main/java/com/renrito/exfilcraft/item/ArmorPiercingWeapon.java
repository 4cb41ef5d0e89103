package com.renrito.exfilcraft.item;

/**
 * A weapon whose hits ignore part of the target's armour.
 */
public interface ArmorPiercingWeapon {

    /** The share of the wearer's armour that is pierced. */
    float armorPierce();
}
