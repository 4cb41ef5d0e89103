// Stand-in for Minecraft's class DoubleTag: an NBT double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record DoubleTag(double value) implements Tag {

    public static DoubleTag valueOf(double v) {
        return new DoubleTag(v);
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints only the number, for example 1.5, where Minecraft prints SNBT with a suffix,
        // 1.5d.
        return String.valueOf(value);
    }
}
