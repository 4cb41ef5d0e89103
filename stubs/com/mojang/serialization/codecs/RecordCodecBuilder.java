// Replacement for the library DataFixerUpper written from this mod's calls: builds record codecs field by field.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapEncoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * One field (or a combination of fields) of a record {@code O} whose value has type {@code F}.
 *
 * <p>Usage: {@code RecordCodecBuilder.create(i -> i.group(CODEC.fieldOf("a").forGetter(R::a), ...)
 * .apply(i, R::new))}. {@code group} takes 1 to 16 fields. Decoding reads every field and reports
 * all failures joined with "; "; encoding writes every field of the record through its getter.
 *
 * <p>{@code group} accepts fields of a subtype's getters ({@code App<? extends Mu<? extends O>, T>}) so
 * that a builder written without a target type (e.g. {@code create(...).validate(...)}) still infers.
 */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {

    /** The type-constructor witness of RecordCodecBuilder with record type {@code O}. */
    public static final class Mu<O> implements K1 {
        private Mu() {
        }
    }

    private final MapDecoder<F> decoder;
    private final MapEncoder<O> encoder;

    private RecordCodecBuilder(MapDecoder<F> decoder, MapEncoder<O> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Instance<O> instance() {
        return new Instance<>();
    }

    /** A field read with {@code codec} and written from {@code getter.apply(record)}. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        MapEncoder<O> encoder = new MapEncoder<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return codec.keys(ops);
            }

            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return codec.encode(getter.apply(input), ops, prefix);
            }
        };
        return new RecordCodecBuilder<>(codec, encoder);
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> fieldCodec) {
        return of(getter, fieldCodec.fieldOf(name));
    }

    /** A constant: reads nothing, writes nothing, always gives {@code instance}. */
    public static <O, F> RecordCodecBuilder<O, F> point(F instance) {
        MapDecoder<F> decoder = new MapDecoder<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.empty();
            }

            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(instance);
            }
        };
        return new RecordCodecBuilder<>(decoder, emptyEncoder());
    }

    /**
     * The lifecycle is ignored and this is a plain point, while DataFixerUpper gives the point
     * Lifecycle.stable().
     */
    public static <O, F> RecordCodecBuilder<O, F> stable(F instance) {
        return point(instance);
    }

    /**
     * since is ignored; DataFixerUpper gives the point Lifecycle.deprecated(since).
     */
    public static <O, F> RecordCodecBuilder<O, F> deprecated(F instance, int since) {
        return point(instance);
    }

    /**
     * lifecycle is ignored in this stub, unlike DataFixerUpper, where the decoded value carries
     * it.
     */
    public static <O, F> RecordCodecBuilder<O, F> point(F instance, Lifecycle lifecycle) {
        return point(instance);
    }

    /** A field that always fails to decode with {@code message}. */
    public static <O, F> RecordCodecBuilder<O, F> error(String message) {
        MapDecoder<F> decoder = new MapDecoder<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.empty();
            }

            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.error(() -> message);
            }
        };
        return new RecordCodecBuilder<>(decoder, emptyEncoder());
    }

    private static <O> MapEncoder<O> emptyEncoder() {
        return new MapEncoder<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.empty();
            }

            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return build(builder.apply(instance())).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return build(builder.apply(instance()));
    }

    /** The map codec of a finished builder whose value is the record itself. */
    public static <O> MapCodec<O> build(App<Mu<O>, O> builderBox) {
        RecordCodecBuilder<O, O> builder = unbox(builderBox);
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return builder.decoder.keys(ops);
            }

            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                return builder.decoder.decode(ops, input);
            }

            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return builder.encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "RecordCodec";
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <O, T> App<Mu<O>, T> box(App<? extends Mu<? extends O>, T> field) {
        return (App<Mu<O>, T>) field;
    }

    /** Combines field builders: {@code group} collects them, {@code Products.Pn.apply} joins them. */
    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {

        /** Witness of this applicative. */
        public static final class Mu<O> implements Applicative.Mu {
            private Mu() {
            }
        }

        @Override
        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A value) {
            return RecordCodecBuilder.point(value);
        }

        /** Marks a constructor as stable; it is simply the constant {@code value}. */
        public <A> App<RecordCodecBuilder.Mu<O>, A> stable(A value) {
            // As in RecordCodecBuilder.stable, no lifecycle is attached here, unlike
            // DataFixerUpper.
            return RecordCodecBuilder.point(value);
        }

        public <A> App<RecordCodecBuilder.Mu<O>, A> deprecated(A value, int since) {
            // since is dropped; DataFixerUpper attaches Lifecycle.deprecated(since) to the point.
            return RecordCodecBuilder.point(value);
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> apN(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> parts,
                                                       Function<Object[], R> function) {
            List<RecordCodecBuilder<O, ?>> builders = new ArrayList<>(parts.size());
            for (App<RecordCodecBuilder.Mu<O>, ?> part : parts) builders.add((RecordCodecBuilder<O, ?>) part);
            MapDecoder<R> decoder = new MapDecoder<>() {
                @Override
                public <T> Stream<T> keys(DynamicOps<T> ops) {
                    return builders.stream().flatMap(b -> b.decoder.keys(ops));
                }

                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[builders.size()];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> r = builders.get(i).decoder.decode(ops, input);
                        // A field result that is an error with a partial value counts only as a
                        // failure, so no partial record is built and field lifecycles are not
                        // combined; DataFixerUpper joins fields through DataResult, which keeps
                        // partial values and adds lifecycles.
                        if (r instanceof DataResult.Success<?> success) {
                            values[i] = success.value();
                        } else {
                            errors.add(r.error().get().message());
                        }
                    }
                    if (!errors.isEmpty()) {
                        String message = String.join("; ", errors);
                        return DataResult.error(() -> message);
                    }
                    return DataResult.success(function.apply(values));
                }
            };
            MapEncoder<O> encoder = new MapEncoder<>() {
                @Override
                public <T> Stream<T> keys(DynamicOps<T> ops) {
                    return builders.stream().flatMap(b -> b.encoder.keys(ops));
                }

                @Override
                public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    RecordBuilder<T> out = prefix;
                    for (RecordCodecBuilder<O, ?> b : builders) out = b.encoder.encode(input, ops, out);
                    return out;
                }
            };
            return new RecordCodecBuilder<>(decoder, encoder);
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1) {
            return new Products.P1<>(box(t1));
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2) {
            return new Products.P2<>(box(t1), box(t2));
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3) {
            return new Products.P3<>(box(t1), box(t2), box(t3));
        }

        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4) {
            return new Products.P4<>(box(t1), box(t2), box(t3), box(t4));
        }

        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5) {
            return new Products.P5<>(box(t1), box(t2), box(t3), box(t4), box(t5));
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6) {
            return new Products.P6<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6));
        }

        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7) {
            return new Products.P7<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8) {
            return new Products.P8<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> Products.P9<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9) {
            return new Products.P9<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> Products.P10<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10) {
            return new Products.P10<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> Products.P11<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10, App<? extends RecordCodecBuilder.Mu<? extends O>, T11> t11) {
            return new Products.P11<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10), box(t11));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> Products.P12<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10, App<? extends RecordCodecBuilder.Mu<? extends O>, T11> t11, App<? extends RecordCodecBuilder.Mu<? extends O>, T12> t12) {
            return new Products.P12<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10), box(t11), box(t12));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> Products.P13<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10, App<? extends RecordCodecBuilder.Mu<? extends O>, T11> t11, App<? extends RecordCodecBuilder.Mu<? extends O>, T12> t12, App<? extends RecordCodecBuilder.Mu<? extends O>, T13> t13) {
            return new Products.P13<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10), box(t11), box(t12), box(t13));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> Products.P14<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10, App<? extends RecordCodecBuilder.Mu<? extends O>, T11> t11, App<? extends RecordCodecBuilder.Mu<? extends O>, T12> t12, App<? extends RecordCodecBuilder.Mu<? extends O>, T13> t13, App<? extends RecordCodecBuilder.Mu<? extends O>, T14> t14) {
            return new Products.P14<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10), box(t11), box(t12), box(t13), box(t14));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> Products.P15<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10, App<? extends RecordCodecBuilder.Mu<? extends O>, T11> t11, App<? extends RecordCodecBuilder.Mu<? extends O>, T12> t12, App<? extends RecordCodecBuilder.Mu<? extends O>, T13> t13, App<? extends RecordCodecBuilder.Mu<? extends O>, T14> t14, App<? extends RecordCodecBuilder.Mu<? extends O>, T15> t15) {
            return new Products.P15<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10), box(t11), box(t12), box(t13), box(t14), box(t15));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> Products.P16<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(App<? extends RecordCodecBuilder.Mu<? extends O>, T1> t1, App<? extends RecordCodecBuilder.Mu<? extends O>, T2> t2, App<? extends RecordCodecBuilder.Mu<? extends O>, T3> t3, App<? extends RecordCodecBuilder.Mu<? extends O>, T4> t4, App<? extends RecordCodecBuilder.Mu<? extends O>, T5> t5, App<? extends RecordCodecBuilder.Mu<? extends O>, T6> t6, App<? extends RecordCodecBuilder.Mu<? extends O>, T7> t7, App<? extends RecordCodecBuilder.Mu<? extends O>, T8> t8, App<? extends RecordCodecBuilder.Mu<? extends O>, T9> t9, App<? extends RecordCodecBuilder.Mu<? extends O>, T10> t10, App<? extends RecordCodecBuilder.Mu<? extends O>, T11> t11, App<? extends RecordCodecBuilder.Mu<? extends O>, T12> t12, App<? extends RecordCodecBuilder.Mu<? extends O>, T13> t13, App<? extends RecordCodecBuilder.Mu<? extends O>, T14> t14, App<? extends RecordCodecBuilder.Mu<? extends O>, T15> t15, App<? extends RecordCodecBuilder.Mu<? extends O>, T16> t16) {
            return new Products.P16<>(box(t1), box(t2), box(t3), box(t4), box(t5), box(t6), box(t7), box(t8), box(t9), box(t10), box(t11), box(t12), box(t13), box(t14), box(t15), box(t16));
        }
    }
}
