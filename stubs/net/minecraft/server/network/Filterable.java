// Stand-in for Minecraft's record Filterable: a text with an optional chat-filtered version.
package net.minecraft.server.network;

import java.util.Optional;
import java.util.function.Function;

public record Filterable<T>(T raw, Optional<T> filtered) {
    // The game's text form: {raw, filtered} with filtered optional, or the raw value alone.
    public static <T> com.mojang.serialization.Codec<Filterable<T>> codec(com.mojang.serialization.Codec<T> codec) {
        com.mojang.serialization.Codec<Filterable<T>> full = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                codec.fieldOf("raw").forGetter(Filterable::raw),
                codec.optionalFieldOf("filtered").forGetter(Filterable::filtered)
        ).apply(i, Filterable::new));
        return com.mojang.serialization.Codec.withAlternative(full, codec, Filterable::passThrough);
    }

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
