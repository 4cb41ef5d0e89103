// Stand-in for Minecraft's class NbtOps: the NBT format for DataFixerUpper codecs.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    // A codec that passes compound tags through NBT and converts them to/from any other format.
    static Codec<CompoundTag> compoundCodec() {
        Encoder<CompoundTag> enc = new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
                return ops.mergeToPrimitive(prefix, INSTANCE.convertTo(ops, input));
            }
        };
        Decoder<CompoundTag> dec = new Decoder<>() {
            @Override
            public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
                Tag t = ops.convertTo(INSTANCE, input);
                return t instanceof CompoundTag c ? DataResult.success(Pair.of(c, ops.empty()))
                        : DataResult.error(() -> "Not a compound tag: " + t);
            }
        };
        return Codec.of(enc, dec);
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public Tag emptyList() {
        return new ListTag();
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        return switch (input) {
            case EndTag e -> outOps.empty();
            case ByteTag b -> outOps.createByte(b.value());
            case ShortTag s -> outOps.createShort(s.value());
            case IntTag i -> outOps.createInt(i.value());
            case LongTag l -> outOps.createLong(l.value());
            case FloatTag f -> outOps.createFloat(f.value());
            case DoubleTag d -> outOps.createDouble(d.value());
            case ByteArrayTag a -> outOps.createByteList(ByteBuffer.wrap(a.getAsArray()));
            case StringTag s -> outOps.createString(s.value());
            case ListTag l -> convertList(outOps, l);
            case CompoundTag c -> convertMap(outOps, c);
            case IntArrayTag a -> outOps.createIntList(IntStream.of(a.getAsArray()));
            case LongArrayTag a -> outOps.createLongList(LongStream.of(a.getAsArray()));
        };
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }

    @Override
    public Tag createByte(byte v) {
        return ByteTag.valueOf(v);
    }

    @Override
    public Tag createShort(short v) {
        return ShortTag.valueOf(v);
    }

    @Override
    public Tag createInt(int v) {
        return IntTag.valueOf(v);
    }

    @Override
    public Tag createLong(long v) {
        return LongTag.valueOf(v);
    }

    @Override
    public Tag createFloat(float v) {
        return FloatTag.valueOf(v);
    }

    @Override
    public Tag createDouble(double v) {
        return DoubleTag.valueOf(v);
    }

    @Override
    public Tag createBoolean(boolean v) {
        return ByteTag.valueOf(v);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input.asNumber().map(n -> DataResult.success(n.byteValue() != 0))
                .orElseGet(() -> DataResult.error(() -> "Not a boolean: " + input));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list instanceof EndTag) {
            ListTag out = new ListTag();
            out.add(value);
            return DataResult.success(out);
        }
        // Only a ListTag or EndTag is accepted, here and in the overload below; Minecraft also
        // accepts byte, int and long array tags, which this stub rejects with an error.
        if (list instanceof ListTag l) {
            ListTag out = new ListTag(new ArrayList<>(l));
            out.add(value);
            return DataResult.success(out);
        }
        return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (list instanceof EndTag || list instanceof ListTag) {
            ListTag out = list instanceof ListTag l ? new ListTag(new ArrayList<>(l)) : new ListTag();
            out.addAll(values);
            return DataResult.success(out);
        }
        return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        if (!(key instanceof StringTag k)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag out = map instanceof CompoundTag c ? c.shallowCopy() : new CompoundTag();
        out.put(k.value(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        CompoundTag out = map instanceof CompoundTag c ? c.shallowCopy() : new CompoundTag();
        for (Map.Entry<Tag, Tag> e : values.entrySet()) {
            if (!(e.getKey() instanceof StringTag k)) return DataResult.error(() -> "key is not a string: " + e.getKey(), map);
            out.put(k.value(), e.getValue());
        }
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.entrySet().stream().map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag out = new CompoundTag();
        map.forEach(p -> {
            if (p.getFirst() instanceof StringTag k) out.put(k.value(), p.getSecond());
            else throw new UnsupportedOperationException("Cannot create map with non-string key: " + p.getFirst());
        });
        return out;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag l -> DataResult.success(l.stream());
            case ByteArrayTag a -> DataResult.success(toTags(a.getAsArray()));
            case IntArrayTag a -> DataResult.success(IntStream.of(a.getAsArray()).mapToObj(i -> (Tag) IntTag.valueOf(i)));
            case LongArrayTag a -> DataResult.success(LongStream.of(a.getAsArray()).mapToObj(l -> (Tag) LongTag.valueOf(l)));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    private static Stream<Tag> toTags(byte[] bytes) {
        List<Tag> out = new ArrayList<>(bytes.length);
        for (byte b : bytes) out.add(ByteTag.valueOf(b));
        return out.stream();
    }

    @Override
    public DataResult<ByteBuffer> getByteBuffer(Tag input) {
        return input instanceof ByteArrayTag a ? DataResult.success(ByteBuffer.wrap(a.getAsArray()))
                : DynamicOps.super.getByteBuffer(input);
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        ByteBuffer b = input.duplicate().clear();
        byte[] out = new byte[input.capacity()];
        b.get(0, out, 0, out.length);
        return new ByteArrayTag(out);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        return input instanceof IntArrayTag a ? DataResult.success(IntStream.of(a.getAsArray()))
                : DynamicOps.super.getIntStream(input);
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag input) {
        return input instanceof LongArrayTag a ? DataResult.success(LongStream.of(a.getAsArray()))
                : DynamicOps.super.getLongStream(input);
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        return new ListTag(new ArrayList<>(input.toList()));
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) {
            CompoundTag out = c.shallowCopy();
            out.remove(key);
            return out;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
