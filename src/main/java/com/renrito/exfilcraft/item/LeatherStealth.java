package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Passive: each worn leather armor piece makes the wearer harder to detect.
 * Applies to players and plot villagers only.
 */
public final class LeatherStealth {
    private LeatherStealth() {}

    /**
     * This must stay above FULL_SET, which sums it during static init: 0.08+0.07+0.06+0.04 = 0.25.
     * Item instances are singletons, so identity keys work.
     */
    private static final Map<Item, Double> REDUCTIONS = build();
    /** Biggest cut this passive can ever give (full leather set). */
    public static final double FULL_SET = REDUCTIONS.values().stream().mapToDouble(Double::doubleValue).sum();

    private static Map<Item, Double> build() {
        Map<Item, Double> m = new IdentityHashMap<>();
        m.put(Items.LEATHER_BOOTS, 0.08);
        m.put(Items.LEATHER_CHESTPLATE, 0.07);
        m.put(Items.LEATHER_LEGGINGS, 0.06);
        m.put(Items.LEATHER_HELMET, 0.04);
        return m;
    }

    public static boolean appliesTo(LivingEntity wearer) {
        // factor() does not check this; callers must.
        return wearer instanceof Player || wearer instanceof PlotVillagerEntity;
    }

    /** Fraction of detection this single item removes (0 if not leather). */
    public static double reduction(ItemStack stack) {
        return stack.isEmpty() ? 0.0 : REDUCTIONS.getOrDefault(stack.getItem(), 0.0);
    }

    /**
     * The detection multiplier: 1.0 with no leather, down to
     * {@code 1.0 - FULL_SET} with a full set.
     */
    public static double factor(LivingEntity wearer) {
        double off = 0.0;
        // Only the four armor slots count. Leather held in a hand gives nothing.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            off += reduction(wearer.getItemBySlot(slot));
        }
        // This ranges from 1.0 with no leather to 0.75 with a full set, so it never goes below
        // zero.
        return 1.0 - off;
    }
}
