// Stand-in for Minecraft's class ByteArrayTag: an NBT byte array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

public final class ByteArrayTag implements Tag {
    private byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public ByteArrayTag(java.util.List<? extends Number> values) {
        this.data = new byte[values.size()];
        for (int i = 0; i < data.length; i++) data[i] = values.get(i).byteValue();
    }

    public byte[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return 7;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override
    public Optional<byte[]> asByteArray() {
        return Optional.of(data);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ByteArrayTag other && Arrays.equals(data, other.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Prints plain Arrays.toString output, for example [1, 2], where Minecraft prints SNBT
        // such as [B;1B,2B].
        return Arrays.toString(data);
    }
}
