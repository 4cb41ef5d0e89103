// Stand-in for Minecraft's class FloatTag: an NBT float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record FloatTag(float value) implements Tag {

    public static FloatTag valueOf(float v) {
        return new FloatTag(v);
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    public float floatValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints only the number, for example 1.5, where Minecraft prints SNBT with a suffix,
        // 1.5f.
        return String.valueOf(value);
    }
}
