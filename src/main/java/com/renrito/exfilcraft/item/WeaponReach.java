package com.renrito.exfilcraft.item;

import net.minecraft.world.item.component.AttackRange;

/**
 * Reach values shared by the mod's weapons and armed entities.
 */
public final class WeaponReach {
    /**
     * This class holds constants only, and the private constructor keeps it from being
     * instantiated.
     */
    private WeaponReach() {}

    /** Fraction of a drawn weapon's reach that mob weapons get. */
    public static final float MOB_FACTOR = 0.4F;

    /** The reach of the plain sword. */
    public static final float PLAIN = 1.2F;

    /**
     * For entities that wield a sword but were not built from one: the
     * plain sword's reach, with zero minimum and zero hitbox margin.
     */
    public static final AttackRange RESIDENT_DEFAULT = new AttackRange(0.0F, PLAIN, 0.0F, PLAIN, 0.0F, 1.0F);

}
