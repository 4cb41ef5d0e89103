// Stand-in for Minecraft's class ByteTag: an NBT byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record ByteTag(byte value) implements Tag {

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean b) {
        return b ? ONE : ZERO;
    }

    public static ByteTag valueOf(byte v) {
        return new ByteTag(v);
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    public byte byteValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints only the number, for example 1, where Minecraft prints SNBT with a type suffix,
        // for example 1b.
        return String.valueOf(value);
    }
}
