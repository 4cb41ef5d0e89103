// Stand-in for Minecraft's interface Tag: one NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public sealed interface Tag permits EndTag, ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag, ByteArrayTag,
        StringTag, ListTag, CompoundTag, IntArrayTag, LongArrayTag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    int MAX_DEPTH = 512;

    byte getId();

    default TagType<?> getType() {
        return TagType.byId(getId());
    }

    Tag copy();

    // Writes the payload (no id, no name) in the standard NBT binary format.
    void write(DataOutput out) throws IOException;

    default int sizeInBytes() {
        // Fixed at 8 for every tag that keeps this default, whereas each Minecraft tag computes
        // its own size from its contents.
        return 8;
    }

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<Byte> asByte() {
        return asNumber().map(Number::byteValue);
    }

    default Optional<Short> asShort() {
        return asNumber().map(Number::shortValue);
    }

    default Optional<Integer> asInt() {
        return asNumber().map(Number::intValue);
    }

    default Optional<Long> asLong() {
        return asNumber().map(Number::longValue);
    }

    default Optional<Float> asFloat() {
        return asNumber().map(Number::floatValue);
    }

    default Optional<Double> asDouble() {
        return asNumber().map(Number::doubleValue);
    }

    default Optional<Boolean> asBoolean() {
        return asByte().map(b -> b != 0);
    }

    default Optional<byte[]> asByteArray() {
        return Optional.empty();
    }

    default Optional<int[]> asIntArray() {
        return Optional.empty();
    }

    default Optional<long[]> asLongArray() {
        return Optional.empty();
    }

    default Optional<CompoundTag> asCompound() {
        return Optional.empty();
    }

    default Optional<ListTag> asList() {
        return Optional.empty();
    }
}
