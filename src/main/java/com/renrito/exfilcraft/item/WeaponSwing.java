package com.renrito.exfilcraft.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * How long a given weapon takes to come back down for its next hit.
 *
 * <p>The weapon's main-hand attack speed is read and mapped onto the
 * length of the swing: slow weapons swing slow, fast weapons swing fast.
 */
public final class WeaponSwing {
    private WeaponSwing() {}

    /** The base the weapon's attack speed modifiers are applied to. */
    private static final double BASE_ATTACK_SPEED = 4.0;

    /** Swing length used when the weapon declares no attack speed. */
    public static final int DEFAULT_TICKS = 20;

    /**
     * At 20 ticks per second, these bounds allow at most four swings a second and at least one
     * every two seconds.
     */
    private static final int MIN_TICKS = 5;
    private static final int MAX_TICKS = 40;

    /**
     * One full swing's worth of ticks for whatever {@code holder} is
     * holding. A weapon that declares no main-hand attack speed falls back
     * to {@link #DEFAULT_TICKS}.
     */
    public static int ticksFor(LivingEntity holder) {
        ItemStack weapon = holder.getMainHandItem();
        ItemAttributeModifiers mods = weapon.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        boolean declared = false;
        // Only a modifier that applies to the main hand counts; attack speed on other slots alone
        // leaves the default.
        for (ItemAttributeModifiers.Entry entry : mods.modifiers()) {
            if (entry.attribute() == Attributes.ATTACK_SPEED
                    && entry.slot().test(EquipmentSlot.MAINHAND)) {
                declared = true;
                break;
            }
        }
        if (!declared) return DEFAULT_TICKS;
        // The modifiers apply over the 4.0 base, e.g. a single add-value modifier of -2.4 gives
        // 1.6 per second.
        double perSecond = mods.compute(Attributes.ATTACK_SPEED, BASE_ATTACK_SPEED, EquipmentSlot.MAINHAND);
        // A zero or negative speed cannot be divided by, so it gets the slowest swing.
        if (perSecond <= 0) return MAX_TICKS;
        // For example, 1.6 per second gives round(12.5) = 13 ticks, and 10 per second gives 2,
        // which is clamped up to 5.
        return Mth.clamp((int) Math.round(20.0 / perSecond), MIN_TICKS, MAX_TICKS);
    }
}
