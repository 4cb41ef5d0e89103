// Replacement for the library DataFixerUpper written from this mod's calls: the success-or-error result of a codec.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Either a {@link Success} holding a value or an {@link Error} holding a message and perhaps a
 * partial value. Error messages combine with "; " when results are joined.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R result) {
        // This stub gives a bare success a stable lifecycle. The library's one-argument success
        // defaults to Lifecycle.experimental(), so lifecycles added or checked later differ from
        // the library's.
        return new Success<>(result, Lifecycle.stable());
    }

    static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return new Success<>(result, lifecycle);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        // This stub also defaults the error factories that take no Lifecycle argument, with or
        // without a partial value, to stable. In the library those factories default to
        // experimental.
        return new Error<>(message, Optional.empty(), Lifecycle.stable());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.ofNullable(partial), Lifecycle.stable());
    }

    static <R> DataResult<R> error(Supplier<String> message, Lifecycle lifecycle) {
        return new Error<>(message, Optional.empty(), lifecycle);
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial, Lifecycle lifecycle) {
        return new Error<>(message, Optional.ofNullable(partial), lifecycle);
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Lifecycle lifecycle();

    Optional<R> resultOrPartial(Consumer<String> onError);

    Optional<R> resultOrPartial();

    boolean hasResultOrPartial();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> promotePartial(Consumer<String> onError);

    DataResult<R> setPartial(Supplier<R> partial);

    DataResult<R> setLifecycle(Lifecycle lifecycle);

    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E;

    default DataResult<R> setPartial(R partial) {
        return setPartial(() -> partial);
    }

    default DataResult<R> addLifecycle(Lifecycle lifecycle) {
        return setLifecycle(lifecycle().add(lifecycle));
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    default R orElse(R other) {
        return result().orElse(other);
    }

    default R orElseGet(Supplier<? extends R> other) {
        return result().isPresent() ? result().get() : other.get();
    }

    default <T> T mapOrElse(Function<? super R, ? extends T> success, Function<? super Error<R>, ? extends T> error) {
        return this instanceof Success<R> s ? success.apply(s.value()) : error.apply((Error<R>) this);
    }

    /** Combines two results; both messages are kept when both fail. */
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        if (this instanceof Success<R> a && second instanceof Success<R2> b) {
            return new Success<>(function.apply(a.value(), b.value()), lifecycle().add(second.lifecycle()));
        }
        Optional<R> pa = resultOrPartial();
        Optional<R2> pb = second.resultOrPartial();
        Optional<S> partial = pa.isPresent() && pb.isPresent()
                ? Optional.ofNullable(function.apply(pa.get(), pb.get())) : Optional.empty();
        return new Error<>(() -> joinErrors(this, second), partial, lifecycle().add(second.lifecycle()));
    }

    private static String joinErrors(DataResult<?> a, DataResult<?> b) {
        if (a.error().isPresent() && b.error().isPresent()) {
            return a.error().get().message() + "; " + b.error().get().message();
        }
        return a.error().isPresent() ? a.error().get().message() : b.error().get().message();
    }

    record Success<R>(R value, Lifecycle lifecycle) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            return result();
        }

        @Override
        public Optional<R> resultOrPartial() {
            return result();
        }

        @Override
        public boolean hasResultOrPartial() {
            return true;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value), lifecycle);
        }

        @Override
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
            DataResult<R2> next = function.apply(value);
            return next.setLifecycle(lifecycle.add(next.lifecycle()));
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return this;
        }

        @Override
        public DataResult<R> promotePartial(Consumer<String> onError) {
            return this;
        }

        @Override
        public DataResult<R> setPartial(Supplier<R> partial) {
            return this;
        }

        @Override
        public DataResult<R> setLifecycle(Lifecycle lifecycle) {
            return new Success<>(value, lifecycle);
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) {
            return value;
        }

        @Override
        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) {
            return value;
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + value + "]";
        }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue, Lifecycle lifecycle)
            implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue;
        }

        @Override
        public Optional<R> resultOrPartial() {
            return partialValue;
        }

        @Override
        public boolean hasResultOrPartial() {
            return partialValue.isPresent();
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function), lifecycle);
        }

        @Override
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty(), lifecycle);
            DataResult<R2> next = function.apply(partialValue.get());
            Optional<R2> partial = next.resultOrPartial();
            Supplier<String> msg = next.error().isPresent()
                    ? () -> message() + "; " + next.error().get().message() : messageSupplier;
            return new Error<>(msg, partial, lifecycle.add(next.lifecycle()));
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue, lifecycle);
        }

        @Override
        public DataResult<R> promotePartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue.isPresent() ? new Success<>(partialValue.get(), lifecycle) : this;
        }

        @Override
        public DataResult<R> setPartial(Supplier<R> partial) {
            return new Error<>(messageSupplier, Optional.ofNullable(partial.get()), lifecycle);
        }

        @Override
        public DataResult<R> setLifecycle(Lifecycle lifecycle) {
            return new Error<>(messageSupplier, partialValue, lifecycle);
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        @Override
        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E {
            if (partialValue.isPresent()) return partialValue.get();
            throw exceptionSupplier.apply(message());
        }

        @Override
        public String toString() {
            // This stub returns only the message. The library's Error.toString wraps it as
            // DataResult.Error['message'] and appends any partial value.
            return message();
        }
    }
}
