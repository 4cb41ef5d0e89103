// Stand-in for Minecraft's interface Registry: a keyed collection of game objects (see MappedRegistry).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(@Nullable T value);

    @Nullable
    T byId(int id);

    @Nullable
    T getValue(@Nullable ResourceKey<T> key);

    @Nullable
    T getValue(@Nullable Identifier id);

    default Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    default T getValueOrThrow(ResourceKey<T> key) {
        T v = getValue(key);
        if (v == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return v;
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Set<ResourceKey<T>> registryKeySet();

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    int size();

    Holder<T> wrapAsHolder(T value);

    Holder.Reference<T> createIntrusiveHolder(T value);

    Optional<Holder.Reference<T>> getAny();

    Optional<Holder.Reference<T>> getRandom(RandomSource random);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    Stream<HolderSet.Named<T>> getTags();

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            T v = getValue(id);
            return v != null ? DataResult.success(v) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
        }, v -> {
            // An unregistered value throws here; in Minecraft, encoding it returns an error
            // DataResult instead.
            Identifier id = getKey(v);
            if (id == null) throw new IllegalStateException("Unregistered value in " + key() + ": " + v);
            return id;
        });
    }

    /**
     * Encoding a holder that has no key throws here; in Minecraft, it gives an error DataResult.
     */
    default Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            Optional<Holder.Reference<T>> h = get(id);
            return h.isPresent() ? DataResult.success((Holder<T>) h.get())
                    : DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
        }, h -> h.unwrapKey().map(ResourceKey::identifier)
                .orElseThrow(() -> new IllegalStateException("Unregistered holder in " + key() + ": " + h)));
    }

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((WritableRegistry<T>) registry).register(key, value, RegistrationInfo.BUILT_IN);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}
