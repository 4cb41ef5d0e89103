// Stand-in for Minecraft's record Filterable: a text with an optional chat-filtered version.
package net.minecraft.server.network;

import java.util.Optional;
import java.util.function.Function;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }

    // Chat text is typed as Component so lists of pages line up.
    public static Filterable<net.minecraft.network.chat.Component> passThrough(net.minecraft.network.chat.Component value) {
        return new Filterable<>(value, Optional.empty());
    }

    public T get(boolean useFiltered) {
        return useFiltered ? filtered.orElse(raw) : raw;
    }

    public <U> Filterable<U> map(Function<T, U> f) {
        return new Filterable<>(f.apply(raw), filtered.map(f));
    }
}
