// Stand-in for Minecraft's class TagKey: a named tag of a registry (membership lives in the registry).
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /**
     * Reads ids with or without "#" and writes "#id", while in the game codec uses bare ids and
     * only hashedCodec, reused below, uses the "#" form.
     */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.xmap(s -> create(registry, Identifier.parse(s.startsWith("#") ? s.substring(1) : s)),
                t -> "#" + t.location());
    }

    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return codec(registry);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) {
        return registry.equals(other);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> other) {
        return isFor(other) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
