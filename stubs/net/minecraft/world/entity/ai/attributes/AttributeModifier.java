// Stand-in for Minecraft's record AttributeModifier: an identified amount added to an attribute by an operation.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public boolean is(Identifier other) {
        return id.equals(other);
    }

    public enum Operation {
        ADD_VALUE("add_value"),
        ADD_MULTIPLIED_BASE("add_multiplied_base"),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total");

        public static final Codec<Operation> CODEC = Codec.STRING.xmap(Operation::byName, Operation::getSerializedName);

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }

        public int id() {
            return ordinal();
        }

        public static Operation byName(String name) {
            for (Operation op : values()) {
                if (op.name.equals(name)) return op;
            }
            // Unknown names fall back to ADD_VALUE, so CODEC never fails to decode; Minecraft's
            // codec gives an error instead.
            return ADD_VALUE;
        }
    }
}
