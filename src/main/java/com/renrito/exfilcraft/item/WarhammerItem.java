package com.renrito.exfilcraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

/**
 * A warhammer: the slowest two-handed weapon, whose blows go half through the target's armour
 * (ArmorPierceHandler).
 */
public class WarhammerItem extends Item implements TwoHandedWeapon, ArmorPiercingWeapon {

    /** Slowest of the weapons: 4.0 - 3.2 gives 0.8 swings a second. */
    private static final float ATTACK_SPEED = -3.2F;

    /** Share of the armour's reduction that the blow ignores. */
    private static final float ARMOR_PIERCE = 0.5F;

    public WarhammerItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Warhammer properties of a tier: melee on {@code material} with {@code attackDamage} on top
     * of the material's bonus.
     */
    public static Item.Properties materialProperties(Item.Properties p, ToolMaterial material, double attackDamage) {
        return p.sword(material, (float) attackDamage, ATTACK_SPEED);
    }

    @Override
    public float armorPierce() {
        return ARMOR_PIERCE;
    }
}
