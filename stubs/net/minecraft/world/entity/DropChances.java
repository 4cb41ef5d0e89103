// Stand-in for Minecraft's record DropChances: the chance each equipment slot drops on death.
package net.minecraft.world.entity;

import java.util.Map;

/**
 * Per-slot drop chances: a slot missing from the map gives 0.085, and a chance above 1 marks the
 * slot preserved.
 */
public record DropChances(Map<EquipmentSlot, Float> byEquipment) {
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;
    public static final DropChances DEFAULT = new DropChances(Map.of());

    public float byEquipment(EquipmentSlot slot) {
        Float chance = byEquipment.get(slot);
        return chance == null ? DEFAULT_EQUIPMENT_DROP_CHANCE : chance;
    }

    public boolean isPreserved(EquipmentSlot slot) {
        return byEquipment(slot) > 1.0F;
    }

    public DropChances withEquipmentChance(EquipmentSlot slot, float chance) {
        java.util.Map<EquipmentSlot, Float> copy = new java.util.EnumMap<>(EquipmentSlot.class);
        copy.putAll(byEquipment);
        copy.put(slot, chance);
        return new DropChances(Map.copyOf(copy));
    }
}
