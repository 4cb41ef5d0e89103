// Replacement for the library DataFixerUpper written from this mod's calls: a codec for some fields of a map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Reads and writes a value as fields of a map that other MapCodecs may share (a record's fields,
 * a dispatch type's fields). Subclasses implement {@code keys}, {@code decode} and {@code encode};
 * {@link #codec()} turns it into a codec of a whole map.
 */
@SuppressWarnings("unchecked")
public abstract class MapCodec<A> implements MapDecoder<A>, MapEncoder<A> {

    protected MapCodec() {
    }

    @Override
    public abstract <T> Stream<T> keys(DynamicOps<T> ops);

    @Override
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    @Override
    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** This map codec as a codec of a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new MapCodecCodec<>(self);
    }

    /** A record field: encoding reads it from the record through {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** Nests these fields under {@code name}. */
    public MapCodec<A> fieldOf(String name) {
        return codec().fieldOf(name);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), b -> DataResult.success(from.apply(b)));
    }

    public <B> MapCodec<B> flatXmap(Function<? super A, ? extends DataResult<? extends B>> to,
                                    Function<? super B, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return self.keys(ops);
            }

            @Override
            public <T> DataResult<B> decode(DynamicOps<T> ops, MapLike<T> input) {
                return self.decode(ops, input).flatMap(a -> {
                    DataResult<? extends B> r = to.apply(a);
                    return r.map(b -> (B) b);
                });
            }

            @Override
            public <T> RecordBuilder<T> encode(B input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<? extends A> r = from.apply(input);
                if (r.result().isPresent()) return self.encode(r.result().get(), ops, prefix);
                return prefix.withErrorsFrom(r);
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    /** Runs {@code checker} on every value read and written ({@code W} as in {@link Codec#validate}). */
    public <W extends A> MapCodec<W> validate(Function<W, DataResult<W>> checker) {
        return flatXmap(a -> checker.apply((W) a), checker);
    }

    public MapCodec<A> orElse(A value) {
        return orElseGet(() -> value);
    }

    public MapCodec<A> orElseGet(Supplier<? extends A> value) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return self.keys(ops);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                DataResult<A> r = self.decode(ops, input);
                return r.result().isPresent() ? r : DataResult.success(value.get());
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    /**
     * The lifecycle is dropped and this codec comes back unchanged, unlike DataFixerUpper, where
     * stable() wraps the codec so decode results and encoded builders carry Lifecycle.stable().
     */
    public MapCodec<A> stable() {
        return this;
    }

    /**
     * The since argument is ignored in this stub; DataFixerUpper instead marks results with
     * Lifecycle.deprecated(since).
     */
    public MapCodec<A> deprecated(int since) {
        return this;
    }

    /**
     * Returns this unchanged, so no lifecycle reaches any DataResult or RecordBuilder;
     * DataFixerUpper wraps the codec to set the lifecycle on both.
     */
    public MapCodec<A> withLifecycle(Lifecycle lifecycle) {
        return this;
    }

    // ---- factories ----

    public static <A> MapCodec<A> of(MapEncoder<A> encoder, MapDecoder<A> decoder) {
        return of(encoder, decoder, "MapCodec[" + encoder + " " + decoder + "]");
    }

    public static <A> MapCodec<A> of(MapEncoder<A> encoder, MapDecoder<A> decoder, String name) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.concat(encoder.keys(ops), decoder.keys(ops));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Reads nothing and always gives {@code value}; writes nothing. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.empty();
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }

            @Override
            public String toString() {
                return "UnitCodec";
            }
        };
    }

    /** Treats a plain codec's value as the whole map (the codec must read and write maps). */
    public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> codec) {
        if (codec instanceof MapCodecCodec<A> mcc) return mcc.codec();
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.empty();
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return codec.parse(ops, ops.createMap(input.entries()));
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<T> encoded = codec.encodeStart(ops, input);
                if (encoded.result().isEmpty()) return prefix.withErrorsFrom(encoded);
                DataResult<MapLike<T>> map = ops.getMap(encoded.result().get());
                if (map.result().isEmpty()) return prefix.withErrorsFrom(map);
                map.result().get().entries().forEach(p -> prefix.add(p.getFirst(), p.getSecond()));
                return prefix;
            }
        };
    }

    /** A required field {@code name}; a missing or bad value is an error that names the field. */
    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                // Errors here get a "name: " prefix, and the missing-key message leaves out the
                // input map, unlike DataFixerUpper, which reports "No key <name> in <input>" and
                // passes value errors through unchanged.
                if (value == null) return DataResult.error(() -> "No key " + name);
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input).mapError(e -> name + ": " + e));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    /** An optional field; absent (or null) gives empty, a bad value is an error unless {@code lenient}. */
    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec, boolean lenient) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                DataResult<A> parsed = codec.parse(ops, value);
                if (parsed.result().isPresent()) return parsed.map(Optional::of);
                if (lenient) return DataResult.success(Optional.empty());
                // As in field, the "name: " prefix on errors is added only in this stub;
                // DataFixerUpper leaves the element codec's message as it is.
                return parsed.map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                if (input.isPresent()) {
                    return prefix.add(name, codec.encodeStart(ops, input.get()).mapError(e -> name + ": " + e));
                }
                return prefix;
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    /** The map codec behind {@code Codec.dispatch}: {@code typeKey} names the type, its fields sit beside it. */
    static <K, E> MapCodec<E> dispatch(String typeKey, Codec<K> keyCodec,
                                       Function<? super E, ? extends DataResult<? extends K>> type,
                                       Function<? super K, ? extends DataResult<? extends MapCodec<? extends E>>> codec) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(typeKey));
            }

            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T rawType = input.get(typeKey);
                if (rawType == null) return DataResult.error(() -> "No key " + typeKey);
                DataResult<K> key = keyCodec.parse(ops, rawType).mapError(e -> typeKey + ": " + e);
                return key.flatMap(k -> {
                    DataResult<? extends MapCodec<? extends E>> c = codec.apply(k);
                    return c.flatMap(mc -> {
                        DataResult<? extends E> r = mc.decode(ops, input);
                        return r.map(e -> (E) e);
                    });
                });
            }

            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<? extends K> key = type.apply(input);
                if (key.result().isEmpty()) return prefix.withErrorsFrom(key);
                K k = key.result().get();
                DataResult<? extends MapCodec<? extends E>> c = codec.apply(k);
                if (c.result().isEmpty()) return prefix.withErrorsFrom(c);
                MapCodec<E> mc = (MapCodec<E>) c.result().get();
                prefix.add(typeKey, keyCodec.encodeStart(ops, k));
                return mc.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "KeyDispatchCodec[" + keyCodec + "]";
            }
        };
    }

    /** The codec of a whole map, made from a MapCodec. */
    public static final class MapCodecCodec<A> implements Codec<A> {
        private final MapCodec<A> codec;

        public MapCodecCodec(MapCodec<A> codec) {
            this.codec = codec;
        }

        public MapCodec<A> codec() {
            return codec;
        }

        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            // Only map input is read, unlike DataFixerUpper's MapCodecCodec, which decodes through
            // compressedDecode and so also takes a list when ops.compressMaps() is true.
            return ops.getMap(input).flatMap(map -> codec.decode(ops, map)).map(r -> Pair.of(r, input));
        }

        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return codec.encode(input, ops, codec.compressedBuilder(ops)).build(prefix);
        }

        @Override
        public String toString() {
            return codec.toString();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MapCodecCodec<?> other && Objects.equals(codec, other.codec);
        }

        @Override
        public int hashCode() {
            return codec.hashCode();
        }
    }
}
