// Stand-in for Minecraft's enum EquipmentSlotGroup: a named group of equipment slots an item modifier applies to.
package net.minecraft.world.entity;

import java.util.List;

public enum EquipmentSlotGroup {
    ANY("any"),
    MAINHAND("mainhand", EquipmentSlot.MAINHAND),
    OFFHAND("offhand", EquipmentSlot.OFFHAND),
    HAND("hand", EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND),
    FEET("feet", EquipmentSlot.FEET),
    LEGS("legs", EquipmentSlot.LEGS),
    CHEST("chest", EquipmentSlot.CHEST),
    HEAD("head", EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD),
    BODY("body", EquipmentSlot.BODY),
    SADDLE("saddle", EquipmentSlot.SADDLE);

    private final String name;
    private final List<EquipmentSlot> slots;

    EquipmentSlotGroup(String name, EquipmentSlot... slots) {
        this.name = name;
        this.slots = slots.length == 0 ? EquipmentSlot.VALUES : List.of(slots);
    }

    public boolean test(EquipmentSlot slot) {
        return slots.contains(slot);
    }

    public List<EquipmentSlot> slots() {
        return slots;
    }

    public String getSerializedName() {
        return name;
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        for (EquipmentSlotGroup g : values()) {
            if (g.slots.size() == 1 && g.slots.get(0) == slot) return g;
        }
        return ANY;
    }
}
