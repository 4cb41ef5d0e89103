// Replacement for the library DataFixerUpper written from this mod's calls: the format a codec reads and writes.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * A serialization format (JSON, NBT, ...) seen through a small set of primitives.
 *
 * <p>Abstract (an implementation such as JsonOps or NbtOps writes exactly these 13):
 * {@code empty}, {@code convertTo}, {@code getNumberValue(T)}, {@code createNumeric},
 * {@code getStringValue}, {@code createString}, {@code mergeToList(T, T)},
 * {@code mergeToMap(T, T, T)}, {@code getMapValues}, {@code createMap(Stream)}, {@code getStream},
 * {@code createList}, {@code remove}. Everything else is a default derived from them and may be
 * overridden (e.g. {@code createInt}, {@code createBoolean}, {@code getBooleanValue},
 * {@code getMap}, {@code createByteList}, {@code getIntStream}).
 */
public interface DynamicOps<T> {

    T empty();

    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    T createNumeric(Number value);

    DataResult<String> getStringValue(T input);

    T createString(String value);

    /** Appends {@code value} to the list {@code list} (an empty value counts as an empty list). */
    DataResult<T> mergeToList(T list, T value);

    /** Puts {@code key -> value} into the map {@code map} (an empty value counts as an empty map). */
    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<T>> getStream(T input);

    T createList(Stream<T> input);

    T remove(T input, String key);

    // ---- derived ----

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> result = DataResult.success(list);
        for (T value : values) {
            result = result.flatMap(r -> mergeToList(r, value));
        }
        return result;
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Map.Entry<T, T> e : values.entrySet()) {
            result = result.flatMap(r -> mergeToMap(r, e.getKey(), e.getValue()));
        }
        return result;
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Pair<T, T> e : (Iterable<Pair<T, T>>) values.entries()::iterator) {
            result = result.flatMap(r -> mergeToMap(r, e.getFirst(), e.getSecond()));
        }
        return result;
    }

    /** A primitive can only be written into an empty prefix. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        // This stub treats a null prefix as empty and returns success. The library compares the
        // prefix with empty() through Objects.equals, so there a null prefix gives this error
        // unless empty() is itself null.
        if (prefix != null && !prefix.equals(empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }

    default DataResult<Consumer<BiConsumer<T, T>>> getMapEntries(T input) {
        return getMapValues(input).map(s -> {
            List<Pair<T, T>> list = s.toList();
            return c -> list.forEach(p -> c.accept(p.getFirst(), p.getSecond()));
        });
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(s -> MapLike.forEntries(new ArrayList<>(s.toList()), this));
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<Consumer<Consumer<T>>> getList(T input) {
        return getStream(input).map(s -> {
            List<T> list = s.toList();
            return list::forEach;
        });
    }

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            ByteBuffer buffer = ByteBuffer.allocate(list.size());
            for (T t : list) {
                DataResult<Number> n = getNumberValue(t);
                if (n.result().isEmpty()) return DataResult.error(() -> "Some elements are not bytes: " + input);
                buffer.put(n.result().get().byteValue());
            }
            buffer.flip();
            return DataResult.success(buffer);
        });
    }

    default T createByteList(ByteBuffer input) {
        // This stub copies only the bytes from the buffer's position up to its limit. The library
        // reads every index from 0 to capacity() with absolute gets and ignores position and
        // limit.
        ByteBuffer b = input.duplicate();
        List<T> list = new ArrayList<>();
        while (b.hasRemaining()) list.add(createByte(b.get()));
        return createList(list.stream());
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.result().isEmpty()) return DataResult.error(() -> "Some elements are not ints: " + input);
                out[i] = n.result().get().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            long[] out = new long[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.result().isEmpty()) return DataResult.error(() -> "Some elements are not longs: " + input);
                out[i] = n.result().get().longValue();
            }
            return DataResult.success(LongStream.of(out));
        });
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    default boolean compressMaps() {
        return false;
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map " + input)
                    : DataResult.success(value);
        });
    }

    default DataResult<T> getGeneric(T input, T key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map " + input)
                    : DataResult.success(value);
        });
    }

    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    default T update(T input, String key, Function<T, T> function) {
        return get(input, key).map(v -> set(input, key, function.apply(v))).result().orElse(input);
    }

    default T updateGeneric(T input, T key, Function<T, T> function) {
        return getGeneric(input, key).flatMap(v -> mergeToMap(input, key, function.apply(v))).result().orElse(input);
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    default <E> Function<E, DataResult<T>> withEncoder(Encoder<E> encoder) {
        return e -> encoder.encodeStart(this, e);
    }

    default <E> Function<T, DataResult<Pair<E, T>>> withDecoder(Decoder<E> decoder) {
        return t -> decoder.decode(this, t);
    }

    default <E> Function<T, DataResult<E>> withParser(Decoder<E> decoder) {
        return t -> decoder.parse(this, t);
    }

    /** Copies a list into another format, element by element through {@code convertTo}. */
    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }

    /** Copies a map into another format, entry by entry through {@code convertTo}. */
    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
    }
}
