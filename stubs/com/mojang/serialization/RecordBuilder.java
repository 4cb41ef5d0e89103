// Replacement for the library DataFixerUpper written from this mod's calls: collects the fields of a map being encoded.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Fields are added one by one; {@code build} merges them into a prefix (usually {@code ops.empty()}). */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    RecordBuilder<T> setLifecycle(Lifecycle lifecycle);

    RecordBuilder<T> mapError(UnaryOperator<String> onError);

    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), value));
    }

    /** The plain builder: keeps entries in order and merges them with {@code ops.mergeToMap}. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<Pair<T, T>> entries = new ArrayList<>();
        private DataResult<?> errors = DataResult.success(Boolean.TRUE);
        private UnaryOperator<String> errorMapper = UnaryOperator.identity();
        private Lifecycle lifecycle = Lifecycle.stable();

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            entries.add(Pair.of(key, value));
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial().ifPresent(v -> entries.add(Pair.of(key, v)));
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            if (key.resultOrPartial().isPresent() && value.resultOrPartial().isPresent()) {
                entries.add(Pair.of(key.resultOrPartial().get(), value.resultOrPartial().get()));
            }
            withErrorsFrom(key);
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            if (result.error().isPresent()) {
                errors = errors.apply2((a, b) -> a, result);
            }
            return this;
        }

        @Override
        public RecordBuilder<T> setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        @Override
        public RecordBuilder<T> mapError(UnaryOperator<String> onError) {
            // The mapper is stored and applied to the merged message at build, so it also rewrites
            // errors added after this call; DataFixerUpper's builders map only the errors already
            // collected when mapError is called.
            UnaryOperator<String> previous = errorMapper;
            errorMapper = s -> onError.apply(previous.apply(s));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged;
            if (prefix == null || prefix.equals(ops.empty())) {
                merged = DataResult.success(ops.createMap(entries.stream()));
            } else {
                merged = DataResult.success(prefix);
                for (Pair<T, T> e : entries) {
                    merged = merged.flatMap(m -> ops.mergeToMap(m, e.getFirst(), e.getSecond()));
                }
            }
            if (errors.error().isPresent()) {
                String message = errors.error().get().message();
                T partial = merged.resultOrPartial().orElse(null);
                merged = DataResult.error(() -> errorMapper.apply(message), partial);
            }
            return merged.setLifecycle(lifecycle);
        }
    }
}
