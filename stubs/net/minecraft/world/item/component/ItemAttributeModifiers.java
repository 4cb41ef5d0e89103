// Stand-in for Minecraft's record ItemAttributeModifiers: attribute modifiers an item gives per slot group.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public static Builder builder() {
        return new Builder();
    }

    public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier,
            EquipmentSlotGroup slot) {
        List<Entry> out = new ArrayList<>(modifiers);
        // An entry with the same attribute and modifier id stays in this stub; Minecraft drops it
        // first, so the new one replaces it.
        out.add(new Entry(attribute, modifier, slot));
        return new ItemAttributeModifiers(List.copyOf(out));
    }

    /** The base value with every ADD_VALUE modifier of that attribute for the slot added. */
    public double compute(Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        double total = base;
        for (Entry e : modifiers) {
            if (e.attribute().equals(attribute) && e.slot().test(slot)
                    && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                total += e.modifier().amount();
            }
        }
        return total;
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
}
