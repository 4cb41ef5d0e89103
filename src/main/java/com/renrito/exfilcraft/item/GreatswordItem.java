package com.renrito.exfilcraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

/**
 * A greatsword: a slow two-handed sword whose full swings cleave, splashing part of the
 * wielder's attack damage onto everything around the struck target (AreaBlowHandler).
 */
public class GreatswordItem extends Item implements TwoHandedWeapon, AreaBlowWeapon {

    /** Slow: 4.0 - 3.0 gives one swing a second. */
    private static final float ATTACK_SPEED = -3.0F;

    /** Half the wielder's attack damage lands on each target around the struck one. */
    private static final float AREA_FRACTION = 0.5F;

    /** Blocks around the struck target the cleave reaches, sideways. */
    private static final double AREA_RADIUS = 1.5;

    public GreatswordItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Greatsword properties of a tier: sword melee on {@code material} with {@code attackDamage}
     * on top of the material's bonus.
     */
    public static Item.Properties materialProperties(Item.Properties p, ToolMaterial material, double attackDamage) {
        return p.sword(material, (float) attackDamage, ATTACK_SPEED);
    }

    @Override
    public float areaFraction() {
        return AREA_FRACTION;
    }

    @Override
    public double areaRadius() {
        return AREA_RADIUS;
    }
}
