// Stand-in for Minecraft's class CompoundTag: a string-keyed NBT map with typed, Optional-returning getters.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import org.jetbrains.annotations.Nullable;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = NbtOps.compoundCodec();

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keys keep their insertion order here, so write and toString follow the order of the
        // puts, while Minecraft's CompoundTag uses a HashMap, whose order is not fixed.
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return tags.entrySet();
    }

    public Collection<Tag> values() {
        return tags.values();
    }

    public void forEach(BiConsumer<String, Tag> action) {
        tags.forEach(action);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Nullable
    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte v) {
        tags.put(key, ByteTag.valueOf(v));
    }

    public void putShort(String key, short v) {
        tags.put(key, ShortTag.valueOf(v));
    }

    public void putInt(String key, int v) {
        tags.put(key, IntTag.valueOf(v));
    }

    public void putLong(String key, long v) {
        tags.put(key, LongTag.valueOf(v));
    }

    public void putFloat(String key, float v) {
        tags.put(key, FloatTag.valueOf(v));
    }

    public void putDouble(String key, double v) {
        tags.put(key, DoubleTag.valueOf(v));
    }

    public void putString(String key, String v) {
        tags.put(key, StringTag.valueOf(v));
    }

    public void putBoolean(String key, boolean v) {
        tags.put(key, ByteTag.valueOf(v));
    }

    public void putByteArray(String key, byte[] v) {
        tags.put(key, new ByteArrayTag(v));
    }

    public void putIntArray(String key, int[] v) {
        tags.put(key, new IntArrayTag(v));
    }

    public void putLongArray(String key, long[] v) {
        tags.put(key, new LongArrayTag(v));
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        store(key, codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        put(key, codec.encodeStart(ops, value).getOrThrow());
    }

    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }

    public <T> void store(MapCodec<T> codec, T value) {
        store(codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(MapCodec<T> codec, DynamicOps<Tag> ops, T value) {
        Tag encoded = codec.codec().encodeStart(ops, value).getOrThrow();
        if (encoded instanceof CompoundTag c) merge(c);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return read(key, codec, NbtOps.INSTANCE);
    }

    public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
        Tag t = get(key);
        return t == null ? Optional.empty() : codec.parse(ops, t).result();
    }

    public <T> Optional<T> read(MapCodec<T> codec) {
        return read(codec, NbtOps.INSTANCE);
    }

    public <T> Optional<T> read(MapCodec<T> codec, DynamicOps<Tag> ops) {
        return codec.codec().parse(ops, this).result();
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Optional<Byte> getByte(String key) {
        return get(key) instanceof Tag t ? t.asByte() : Optional.empty();
    }

    public byte getByteOr(String key, byte def) {
        return getByte(key).orElse(def);
    }

    public Optional<Short> getShort(String key) {
        return get(key) instanceof Tag t ? t.asShort() : Optional.empty();
    }

    public short getShortOr(String key, short def) {
        return getShort(key).orElse(def);
    }

    public Optional<Integer> getInt(String key) {
        return get(key) instanceof Tag t ? t.asInt() : Optional.empty();
    }

    public int getIntOr(String key, int def) {
        return getInt(key).orElse(def);
    }

    public Optional<Long> getLong(String key) {
        return get(key) instanceof Tag t ? t.asLong() : Optional.empty();
    }

    public long getLongOr(String key, long def) {
        return getLong(key).orElse(def);
    }

    public Optional<Float> getFloat(String key) {
        return get(key) instanceof Tag t ? t.asFloat() : Optional.empty();
    }

    public float getFloatOr(String key, float def) {
        return getFloat(key).orElse(def);
    }

    public Optional<Double> getDouble(String key) {
        return get(key) instanceof Tag t ? t.asDouble() : Optional.empty();
    }

    public double getDoubleOr(String key, double def) {
        return getDouble(key).orElse(def);
    }

    public Optional<String> getString(String key) {
        return get(key) instanceof Tag t ? t.asString() : Optional.empty();
    }

    public String getStringOr(String key, String def) {
        return getString(key).orElse(def);
    }

    public Optional<Boolean> getBoolean(String key) {
        return get(key) instanceof Tag t ? t.asBoolean() : Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean def) {
        return getBoolean(key).orElse(def);
    }

    public Optional<byte[]> getByteArray(String key) {
        return get(key) instanceof Tag t ? t.asByteArray() : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return get(key) instanceof Tag t ? t.asIntArray() : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return get(key) instanceof Tag t ? t.asLongArray() : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> m = new LinkedHashMap<>();
        tags.forEach((k, v) -> m.put(k, v.copy()));
        return new CompoundTag(m);
    }

    public CompoundTag shallowCopy() {
        return new CompoundTag(new LinkedHashMap<>(tags));
    }

    // Deep-merges other into this (compounds merge, everything else is replaced by a copy).
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag mine = tags.get(e.getKey());
            if (e.getValue() instanceof CompoundTag oc && mine instanceof CompoundTag mc) {
                mc.merge(oc);
            } else {
                tags.put(e.getKey(), e.getValue().copy());
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CompoundTag c && tags.equals(c.tags));
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints keys unquoted and values in this stub's plain form, for example {a:1} for a byte
        // 1, where Minecraft prints SNBT such as {a:1b}.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
