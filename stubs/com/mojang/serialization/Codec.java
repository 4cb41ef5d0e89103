// Replacement for the library DataFixerUpper written from this mod's calls: encodes and decodes values of one type.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * A codec: {@code decode}/{@code parse} read a value out of any {@link DynamicOps} format,
 * {@code encode}/{@code encodeStart} write it. Errors come back as {@link DataResult} errors whose
 * message names the field ("field: problem"), never as exceptions.
 *
 * <p>Implement {@code encode} and {@code decode} (or use {@link #of(Encoder, Decoder)}); everything
 * else here is built from them.
 */
@SuppressWarnings("unchecked")
public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ---- primitives ----

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };

    PrimitiveCodec<Byte> BYTE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::byteValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Byte value) {
            return ops.createByte(value);
        }

        @Override
        public String toString() {
            return "Byte";
        }
    };

    PrimitiveCodec<Short> SHORT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Short> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::shortValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Short value) {
            return ops.createShort(value);
        }

        @Override
        public String toString() {
            return "Short";
        }
    };

    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }

        @Override
        public String toString() {
            return "Int";
        }
    };

    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }

        @Override
        public String toString() {
            return "Long";
        }
    };

    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }

        @Override
        public String toString() {
            return "Float";
        }
    };

    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }

        @Override
        public String toString() {
            return "Double";
        }
    };

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    PrimitiveCodec<ByteBuffer> BYTE_BUFFER = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<ByteBuffer> read(DynamicOps<T> ops, T input) {
            return ops.getByteBuffer(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, ByteBuffer value) {
            return ops.createByteList(value);
        }

        @Override
        public String toString() {
            return "ByteBuffer";
        }
    };

    PrimitiveCodec<IntStream> INT_STREAM = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, IntStream value) {
            return ops.createIntList(value);
        }

        @Override
        public String toString() {
            return "IntStream";
        }
    };

    PrimitiveCodec<LongStream> LONG_STREAM = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<LongStream> read(DynamicOps<T> ops, T input) {
            return ops.getLongStream(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, LongStream value) {
            return ops.createLongList(value);
        }

        @Override
        public String toString() {
            return "LongStream";
        }
    };

    /** Passes the value through untouched, as a {@link Dynamic} of whatever format it came from. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            if (input.getValue() == input.getOps().empty()) return DataResult.success(prefix);
            T value = input.convert(ops).getValue();
            if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(value);
            return ops.getMap(value).flatMap(m -> ops.mergeToMap(prefix, m));
        }

        @Override
        public String toString() {
            return "passthrough";
        }
    };

    // ---- building codecs ----

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    static <A> MapCodec<A> of(MapEncoder<A> encoder, MapDecoder<A> decoder) {
        return MapCodec.of(encoder, decoder);
    }

    /** Always decodes to {@code value}; writes nothing. */
    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            private Codec<A> resolved;

            private Codec<A> get() {
                if (resolved == null) resolved = delegate.get();
                return resolved;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }
        };
    }

    /** A codec that refers to itself, e.g. a tree of nodes. */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        Codec<A>[] holder = new Codec[1];
        Codec<A> self = lazyInitialized(() -> holder[0]);
        holder[0] = wrapped.apply(self);
        return of(holder[0], holder[0], name);
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return list(elementCodec, 0, Integer.MAX_VALUE);
    }

    /** A list; every bad element is reported with its index, and the good ones are kept as a partial result. */
    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> raw = stream.toList();
                    List<E> out = new ArrayList<>(raw.size());
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < raw.size(); i++) {
                        DataResult<E> r = elementCodec.parse(ops, raw.get(i));
                        int index = i;
                        r.resultOrPartial().ifPresent(out::add);
                        r.error().ifPresent(e -> errors.add("[" + index + "]: " + e.message()));
                    }
                    List<E> list = Collections.unmodifiableList(out);
                    if (list.size() < minSize || list.size() > maxSize) {
                        String msg = "List has " + list.size() + " elements, expected between "
                                + minSize + " and " + maxSize;
                        errors.add(msg);
                    }
                    if (!errors.isEmpty()) {
                        String msg = String.join("; ", errors);
                        return DataResult.error(() -> msg, Pair.of(list, ops.empty()));
                    }
                    return DataResult.success(Pair.of(list, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < minSize || input.size() > maxSize) {
                    return DataResult.error(() -> "List has " + input.size() + " elements, expected between "
                            + minSize + " and " + maxSize);
                }
                List<T> encoded = new ArrayList<>(input.size());
                List<String> errors = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = elementCodec.encodeStart(ops, e);
                    r.resultOrPartial().ifPresent(encoded::add);
                    r.error().ifPresent(err -> errors.add(err.message()));
                }
                DataResult<T> result = ops.mergeToList(prefix, encoded);
                if (!errors.isEmpty()) {
                    String msg = String.join("; ", errors);
                    return DataResult.error(() -> msg, result.resultOrPartial().orElse(null));
                }
                return result;
            }

            @Override
            public String toString() {
                return "ListCodec[" + elementCodec + "]";
            }
        };
    }

    /** A map with any keys: each key is decoded with {@code keyCodec}, each value with {@code elementCodec}. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                        DataResult<K> k = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> v = entry.getSecond() == null
                                ? DataResult.error(() -> "missing value")
                                : elementCodec.parse(ops, entry.getSecond());
                        if (k.result().isPresent() && v.result().isPresent()) {
                            if (out.containsKey(k.result().get())) {
                                errors.add("Duplicate entry for key: '" + k.result().get() + "'");
                            } else {
                                out.put(k.result().get(), v.result().get());
                            }
                        } else {
                            String key = ops.getStringValue(entry.getFirst()).result().orElse(String.valueOf(entry.getFirst()));
                            k.error().ifPresent(e -> errors.add("key " + key + ": " + e.message()));
                            v.error().ifPresent(e -> errors.add(key + ": " + e.message()));
                        }
                    }
                    Map<K, V> map = Collections.unmodifiableMap(out);
                    if (!errors.isEmpty()) {
                        String msg = String.join("; ", errors);
                        return DataResult.error(() -> msg, Pair.of(map, input));
                    }
                    return DataResult.success(Pair.of(map, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    builder.add(keyCodec.encodeStart(ops, e.getKey()), elementCodec.encodeStart(ops, e.getValue()));
                }
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    /** A map whose possible keys are known ({@code keys}); decoded like an unbounded map. */
    static <K, V> MapCodec<Map<K, V>> simpleMap(Codec<K> keyCodec, Codec<V> elementCodec, Keyable keys) {
        Codec<Map<K, V>> whole = unboundedMap(keyCodec, elementCodec);
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return keys.keys(ops);
            }

            @Override
            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, MapLike<T> input) {
                return whole.parse(ops, ops.createMap(input.entries()));
            }

            @Override
            public <T> RecordBuilder<T> encode(Map<K, V> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                for (Map.Entry<K, V> e : input.entrySet()) {
                    prefix.add(keyCodec.encodeStart(ops, e.getKey()), elementCodec.encodeStart(ops, e.getValue()));
                }
                return prefix;
            }
        };
    }

    /** A map whose value codec depends on the key. */
    static <K, V> Codec<Map<K, V>> dispatchedMap(Codec<K> keyCodec, Function<K, Codec<? extends V>> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                        DataResult<K> k = keyCodec.parse(ops, entry.getFirst());
                        if (k.result().isEmpty()) {
                            errors.add(k.error().get().message());
                            continue;
                        }
                        DataResult<? extends V> v = valueCodec.apply(k.result().get()).parse(ops, entry.getSecond());
                        if (v.result().isPresent()) {
                            out.put(k.result().get(), v.result().get());
                        } else {
                            errors.add(k.result().get() + ": " + v.error().get().message());
                        }
                    }
                    Map<K, V> map = Collections.unmodifiableMap(out);
                    if (!errors.isEmpty()) {
                        String msg = String.join("; ", errors);
                        return DataResult.error(() -> msg, Pair.of(map, input));
                    }
                    return DataResult.success(Pair.of(map, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    Codec<V> vc = (Codec<V>) valueCodec.apply(e.getKey());
                    builder.add(keyCodec.encodeStart(ops, e.getKey()), vc.encodeStart(ops, e.getValue()));
                }
                return builder.build(prefix);
            }
        };
    }

    /** Two values read from and written to the same value (e.g. two codecs of the same map). */
    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                return first.decode(ops, input).flatMap(p1 -> second.decode(ops, p1.getSecond())
                        .map(p2 -> Pair.of(Pair.of(p1.getFirst(), p2.getFirst()), p2.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
                return second.encodeStart(ops, input.getSecond())
                        .flatMap(s -> first.encode(input.getFirst(), ops, s))
                        .flatMap(f -> prefix == null || prefix.equals(ops.empty()) ? DataResult.success(f)
                                : ops.getMap(f).flatMap(m -> ops.mergeToMap(prefix, m)));
            }
        };
    }

    /** Both halves read their fields from one map and write them into one map. */
    static <F, S> MapCodec<Pair<F, S>> mapPair(MapCodec<F> first, MapCodec<S> second) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.concat(first.keys(ops), second.keys(ops));
            }

            @Override
            public <T> DataResult<Pair<F, S>> decode(DynamicOps<T> ops, MapLike<T> input) {
                return first.decode(ops, input).apply2(Pair::of, second.decode(ops, input));
            }

            @Override
            public <T> RecordBuilder<T> encode(Pair<F, S> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return second.encode(input.getSecond(), ops, first.encode(input.getFirst(), ops, prefix));
            }

            @Override
            public String toString() {
                return "PairMapCodec[" + first + ", " + second + "]";
            }
        };
    }

    /** Tries {@code first}, then {@code second}; writes whichever side the Either holds. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> left = first.decode(ops, input);
                if (left.result().isPresent()) {
                    return left.map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                }
                DataResult<Pair<S, T>> right = second.decode(ops, input);
                if (right.result().isPresent()) {
                    return right.map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
                }
                String l = left.error().get().message();
                String r = right.error().get().message();
                return DataResult.error(() -> "Failed to parse either. First: " + l + "; Second: " + r);
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            @Override
            public String toString() {
                return "EitherCodec[" + first + ", " + second + "]";
            }
        };
    }

    /** Like {@link #either} but exactly one side may succeed. */
    static <F, S> Codec<Either<F, S>> xor(Codec<F> first, Codec<S> second) {
        Codec<Either<F, S>> either = either(first, second);
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                boolean a = first.decode(ops, input).result().isPresent();
                boolean b = second.decode(ops, input).result().isPresent();
                if (a && b) return DataResult.error(() -> "Both alternatives read successfully, can not pick the correct one; first: " + input);
                return either.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return either.encode(input, ops, prefix);
            }
        };
    }

    /** Decodes with {@code primary}, falling back to {@code alternative}; always encodes with {@code primary}. */
    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        Codec<T> alt = (Codec<T>) alternative;
        return new Codec<>() {
            @Override
            public <U> DataResult<Pair<T, U>> decode(DynamicOps<U> ops, U input) {
                DataResult<Pair<T, U>> first = primary.decode(ops, input);
                if (first.result().isPresent()) return first;
                DataResult<Pair<T, U>> second = alt.decode(ops, input);
                if (second.result().isPresent()) return second;
                String a = first.error().get().message();
                String b = second.error().get().message();
                return DataResult.error(() -> "Failed to parse either. First: " + a + "; Second: " + b);
            }

            @Override
            public <U> DataResult<U> encode(T input, DynamicOps<U> ops, U prefix) {
                return primary.encode(input, ops, prefix);
            }
        };
    }

    static <T, U> Codec<T> withAlternative(Codec<T> primary, Codec<U> alternative, Function<U, T> converter) {
        return withAlternative(primary, alternative.xmap(converter, t -> {
            throw new UnsupportedOperationException("alternative codec is decode-only");
        }));
    }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N minInclusive, N maxInclusive) {
        return value -> value.compareTo(minInclusive) >= 0 && value.compareTo(maxInclusive) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + minInclusive + ":" + maxInclusive + "]");
    }

    static Codec<Integer> intRange(int minInclusive, int maxInclusive) {
        Function<Integer, DataResult<Integer>> check = checkRange(minInclusive, maxInclusive);
        return INT.flatXmap(check, check);
    }

    static Codec<Long> longRange(long minInclusive, long maxInclusive) {
        Function<Long, DataResult<Long>> check = checkRange(minInclusive, maxInclusive);
        return LONG.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float minInclusive, float maxInclusive) {
        Function<Float, DataResult<Float>> check = checkRange(minInclusive, maxInclusive);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double minInclusive, double maxInclusive) {
        Function<Double, DataResult<Double>> check = checkRange(minInclusive, maxInclusive);
        return DOUBLE.flatXmap(check, check);
    }

    static Codec<String> string(int minSize, int maxSize) {
        Function<String, DataResult<String>> check = s -> s.length() >= minSize && s.length() <= maxSize
                ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length " + s.length() + " outside of range ["
                        + minSize + ":" + maxSize + "]");
        return STRING.flatXmap(check, check);
    }

    static Codec<String> sizeLimitedString(int maxSize) {
        return string(0, maxSize);
    }

    // ---- instance helpers ----

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this, minSize, maxSize);
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        return list(this, 0, maxSize);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to,
                                      Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> {
                    DataResult<? extends S> r = to.apply(p.getFirst());
                    return r.map(s -> Pair.of((S) s, p.getSecond()));
                });
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<? extends A> r = from.apply(input);
                return r.flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    /**
     * Runs {@code checker} on every value read and written. {@code W} is {@code A} except when the
     * receiver's type was inferred too loosely (e.g. {@code RecordCodecBuilder.create(...).validate(...)}
     * with no target type); then the assignment target fixes it.
     */
    default <W extends A> Codec<W> validate(Function<W, DataResult<W>> checker) {
        return flatXmap(a -> checker.apply((W) a), checker);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(
                o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue, Lifecycle lifecycleOfDefault) {
        // The lifecycle argument is ignored in this stub, so the default value carries no
        // lifecycle. In DataFixerUpper, that lifecycle is attached to results that fall back to
        // the default.
        return optionalFieldOf(name, defaultValue);
    }

    /** Like optionalFieldOf, but a present value that fails to decode counts as absent. */
    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, true).xmap(
                o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** Decoding failures give {@code value} instead. */
    default Codec<A> orElse(A value) {
        return orElseGet(e -> { }, () -> value);
    }

    default Codec<A> orElse(Consumer<String> onError, A value) {
        return orElseGet(onError, () -> value);
    }

    default Codec<A> orElseGet(Supplier<? extends A> value) {
        return orElseGet(e -> { }, value);
    }

    default Codec<A> orElseGet(Consumer<String> onError, Supplier<? extends A> value) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = self.decode(ops, input);
                if (r.result().isPresent()) return r;
                onError.accept(r.error().get().message());
                return DataResult.success(Pair.of(value.get(), input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                DataResult<T> r = self.encode(input, ops, prefix);
                if (r.result().isPresent()) return r;
                onError.accept(r.error().get().message());
                return self.encode(value.get(), ops, prefix);
            }
        };
    }

    default Codec<A> promotePartial(Consumer<String> onError) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).promotePartial(onError);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix).promotePartial(onError);
            }
        };
    }

    default Codec<A> withLifecycle(Lifecycle lifecycle) {
        // Returns the same codec and drops the lifecycle in this stub. In DataFixerUpper, the
        // returned codec stamps the given lifecycle onto every encode and decode result.
        return this;
    }

    default Codec<A> stable() {
        // Returns the same codec unchanged in this stub. In DataFixerUpper, stable() is
        // withLifecycle with the stable lifecycle, which marks every result as stable.
        return this;
    }

    default Codec<A> deprecated(int since) {
        // The version number is ignored here and the codec comes back unchanged. In
        // DataFixerUpper, this marks results with a deprecated lifecycle that records the given
        // version.
        return this;
    }

    /**
     * A codec for a family of types told apart by a {@code typeKey} field (read with this codec):
     * the type's own fields sit beside it in the same map.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        // Behaves exactly like dispatch in this stub. In DataFixerUpper, dispatchStable also wraps
        // the type lookup and the codec lookup in results marked with the stable lifecycle.
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> partialDispatch(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
                                         Function<? super A, ? extends DataResult<? extends MapCodec<? extends E>>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this,
                e -> DataResult.success(type.apply(e)), a -> DataResult.success(codec.apply(a)));
    }

    default <E> MapCodec<E> dispatchMap(Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap("type", type, codec);
    }
}
