// Stand-in for Minecraft's class LongTag: an NBT long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record LongTag(long value) implements Tag {

    public static LongTag valueOf(long v) {
        // Always allocates; Minecraft reuses cached instances for small values.
        return new LongTag(v);
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
