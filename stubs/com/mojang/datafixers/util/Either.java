// Replacement for the library DataFixerUpper written from this mod's calls: a value that is either a left or a right.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** Holds exactly one of a left value or a right value. */
public abstract class Either<L, R> {
    private Either() {
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Left<>(value);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Right<>(value);
    }

    public abstract Optional<L> left();

    public abstract Optional<R> right();

    public abstract <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r);

    public <C, D> Either<C, D> mapBoth(Function<? super L, ? extends C> l, Function<? super R, ? extends D> r) {
        return map(v -> Either.<C, D>left(l.apply(v)), v -> Either.<C, D>right(r.apply(v)));
    }

    public <C> Either<C, R> mapLeft(Function<? super L, ? extends C> l) {
        return map(v -> Either.<C, R>left(l.apply(v)), Either::right);
    }

    public <C> Either<L, C> mapRight(Function<? super R, ? extends C> r) {
        return map(Either::left, v -> Either.<L, C>right(r.apply(v)));
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        left().ifPresent(consumer);
        return this;
    }

    public Either<L, R> ifRight(Consumer<? super R> consumer) {
        right().ifPresent(consumer);
        return this;
    }

    public <L2> Either<L2, R> flatMap(Function<L, Either<L2, R>> function) {
        return map(function, Either::right);
    }

    /**
     * A null right value ends up as the message "null" here, because String.valueOf is used;
     * DataFixerUpper calls toString on the value, which would throw NullPointerException instead.
     */
    public L orThrow() {
        return map(l -> l, r -> {
            if (r instanceof Throwable t) throw new RuntimeException(t);
            throw new RuntimeException(String.valueOf(r));
        });
    }

    public Either<R, L> swap() {
        return map(Either::right, Either::left);
    }

    public static <U> U unwrap(Either<? extends U, ? extends U> either) {
        return either.map(Function.identity(), Function.identity());
    }

    private static final class Left<L, R> extends Either<L, R> {
        private final L value;

        Left(L value) {
            this.value = value;
        }

        @Override
        public Optional<L> left() {
            return Optional.of(value);
        }

        @Override
        public Optional<R> right() {
            return Optional.empty();
        }

        @Override
        public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) {
            return l.apply(value);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Left<?, ?> other && Objects.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(value);
        }

        @Override
        public String toString() {
            return "Either.Left[" + value + "]";
        }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;

        Right(R value) {
            this.value = value;
        }

        @Override
        public Optional<L> left() {
            return Optional.empty();
        }

        @Override
        public Optional<R> right() {
            return Optional.of(value);
        }

        @Override
        public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) {
            return r.apply(value);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Right<?, ?> other && Objects.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(value) * 31 + 1;
        }

        @Override
        public String toString() {
            return "Either.Right[" + value + "]";
        }
    }
}
