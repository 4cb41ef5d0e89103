// Stand-in for Minecraft's class ShortTag: an NBT short value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record ShortTag(short value) implements Tag {

    public static ShortTag valueOf(short v) {
        // Always allocates; Minecraft reuses cached instances for small values.
        return new ShortTag(v);
    }

    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public ShortTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    public short shortValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
