// Stand-in for Minecraft's class AttributeSupplier: the default attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    AttributeSupplier(Map<Holder<Attribute>, Double> values) {
        this.values = Map.copyOf(values);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return values.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    /**
     * Returns the stored base unchanged; Minecraft reads it through an attribute instance, so the
     * attribute's range clamp applies.
     */
    public double getValue(Holder<Attribute> attribute) {
        return getBaseValue(attribute);
    }

    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        return values.containsKey(attribute) ? new AttributeInstance(attribute, values.get(attribute)) : null;
    }

    public Map<Holder<Attribute>, Double> values() {
        return values;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder add(Holder<Attribute> attribute) {
            values.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return values.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}
