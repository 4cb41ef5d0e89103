// Replacement for the library DataFixerUpper written from this mod's calls: the combiner behind Products.Pn.apply.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * Combines several boxed values of kind {@code F} into one. Only {@code point} and {@code apN}
 * are abstract; {@code Products.Pn.apply} goes through {@code apN}.
 */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    <A> App<F, A> point(A value);

    /** Combines {@code parts} (in order) and feeds their values to {@code function}. */
    <R> App<F, R> apN(List<? extends App<F, ?>> parts, Function<Object[], R> function);

    default <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value) {
        return apN(List.of(value), args -> {
            @SuppressWarnings("unchecked") A a = (A) args[0];
            return function.apply(a);
        });
    }
}
