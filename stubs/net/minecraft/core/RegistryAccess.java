// Stand-in for Minecraft's interface RegistryAccess: all registries of a server, by key.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of(), false);

    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
        return registries().map(e -> (ResourceKey<? extends Registry<?>>) e.key());
    }

    default Frozen freeze() {
        return this instanceof Frozen f ? f : new ImmutableRegistryAccess(Map.of(), true);
    }

    // The built-in registries plus every other registry asked for (created empty on first use).
    static Frozen builtInWithDynamic() {
        return Shared.INSTANCE;
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new ImmutableRegistryAccess(Map.of(), true);
    }

    final class Shared {
        static final Frozen INSTANCE = new ImmutableRegistryAccess(Map.of(), true);

        private Shared() {
        }
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }

    interface Frozen extends RegistryAccess {
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();
        private final boolean createMissing;

        public ImmutableRegistryAccess(java.util.List<? extends Registry<?>> registries) {
            this(Map.of(), false);
            for (Registry<?> r : registries) this.registries.put(r.key(), r);
        }

        public ImmutableRegistryAccess(Map<? extends ResourceKey<?>, ? extends Registry<?>> registries, boolean builtInAndDynamic) {
            this.registries.putAll(registries);
            this.createMissing = builtInAndDynamic;
            if (builtInAndDynamic) {
                for (Registry<?> r : BuiltInRegistries.REGISTRY) this.registries.putIfAbsent(r.key(), r);
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key);
            if (r == null && createMissing) {
                MappedRegistry created = new MappedRegistry((ResourceKey) key);
                Registry<?> previous = registries.putIfAbsent(key, created);
                if (previous == null) {
                    withDefaults(created);
                    r = created;
                } else {
                    r = previous;
                }
            }
            return Optional.ofNullable((Registry<E>) r);
        }

        // Data-driven registries the stand-in has no data for start with neutral vanilla entries.
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void withDefaults(MappedRegistry registry) {
            ResourceKey<?> key = registry.key();
            if (key.equals(net.minecraft.core.registries.Registries.NOISE_SETTINGS)) {
                for (String name : new String[] {"overworld", "large_biomes", "amplified", "nether", "end", "caves", "floating_islands"}) {
                    registry.register(net.minecraft.resources.Identifier.withDefaultNamespace(name),
                            net.minecraft.world.level.levelgen.NoiseGeneratorSettings.dummy());
                }
            } else if (key.equals(net.minecraft.core.registries.Registries.DIMENSION_TYPE)) {
                for (String name : new String[] {"overworld", "overworld_caves", "the_nether", "the_end"}) {
                    registry.register(net.minecraft.resources.Identifier.withDefaultNamespace(name),
                            net.minecraft.world.level.dimension.DimensionType.DEFAULT_OVERWORLD);
                }
            } else if (key.equals(net.minecraft.core.registries.Registries.LEVEL_STEM)) {
                String[][] stems = {{"overworld", "overworld", "plains", "overworld"}, {"the_nether", "the_nether", "nether_wastes", "nether"},
                        {"the_end", "the_end", "the_end", "end"}};
                Registry<net.minecraft.world.level.dimension.DimensionType> types =
                        lookupOrThrow(net.minecraft.core.registries.Registries.DIMENSION_TYPE);
                for (String[] s : stems) {
                    Holder<net.minecraft.world.level.dimension.DimensionType> type = types.getOrThrow(ResourceKey.create(
                            net.minecraft.core.registries.Registries.DIMENSION_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace(s[1])));
                    net.minecraft.world.level.chunk.ChunkGenerator generator =
                            net.minecraft.server.level.ServerChunkCache.defaultGenerator(this, s[2], s[3]);
                    registry.register(net.minecraft.resources.Identifier.withDefaultNamespace(s[0]),
                            new net.minecraft.world.level.dimension.LevelStem(type, generator));
                }
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(r -> new RegistryEntry(r.key(), r));
        }
    }
}
