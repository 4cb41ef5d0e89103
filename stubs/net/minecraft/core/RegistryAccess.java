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
                    registry.register(net.minecraft.resources.Identifier.withDefaultNamespace(name), switch (name) {
                        // The nether's and the End's own default blocks, which their flat floors are made of.
                        case "nether" -> net.minecraft.world.level.levelgen.NoiseGeneratorSettings.dummy(
                                net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(),
                                net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState());
                        case "end" -> net.minecraft.world.level.levelgen.NoiseGeneratorSettings.dummy(
                                net.minecraft.world.level.block.Blocks.END_STONE.defaultBlockState(),
                                net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                        // The overworld's climate read plainly from its biome regions.
                        case "overworld" -> net.minecraft.world.level.levelgen.NoiseGeneratorSettings.dummy(
                                net.minecraft.world.level.levelgen.NoiseRouter.plainRegions());
                        default -> net.minecraft.world.level.levelgen.NoiseGeneratorSettings.dummy();
                    });
                }
            } else if (key.equals(net.minecraft.core.registries.Registries.ENCHANTMENT)) {
                // The vanilla enchantments by id with their level range 1..max (name = "enchantment.minecraft.<id>").
                String[] names = {"protection:4", "fire_protection:4", "feather_falling:4", "blast_protection:4",
                        "projectile_protection:4", "respiration:3", "aqua_affinity:1", "thorns:3", "depth_strider:3",
                        "frost_walker:2", "binding_curse:1", "soul_speed:3", "swift_sneak:3", "sharpness:5", "smite:5",
                        "bane_of_arthropods:5", "knockback:2", "fire_aspect:2", "looting:3", "sweeping_edge:3", "efficiency:5",
                        "silk_touch:1", "unbreaking:3", "fortune:3", "power:5", "punch:2", "flame:1", "infinity:1",
                        "luck_of_the_sea:3", "lure:3", "loyalty:3", "impaling:5", "riptide:3", "channeling:1", "multishot:1",
                        "quick_charge:3", "piercing:4", "density:5", "breach:4", "wind_burst:3", "mending:1",
                        "vanishing_curse:1", "lunge:3"};
                for (String entry : names) {
                    String name = entry.substring(0, entry.indexOf(':'));
                    int max = Integer.parseInt(entry.substring(entry.indexOf(':') + 1));
                    registry.register(net.minecraft.resources.Identifier.withDefaultNamespace(name),
                            new net.minecraft.world.item.enchantment.Enchantment(
                                    net.minecraft.network.chat.Component.translatable("enchantment.minecraft." + name), 1, max));
                }
            } else if (key.equals(net.minecraft.core.registries.Registries.DIMENSION_TYPE)) {
                for (String name : new String[] {"overworld", "overworld_caves", "the_nether", "the_end"}) {
                    registry.register(net.minecraft.resources.Identifier.withDefaultNamespace(name),
                            net.minecraft.world.level.dimension.DimensionType.DEFAULT_OVERWORLD);
                }
            } else if (key.equals(net.minecraft.core.registries.Registries.LEVEL_STEM)) {
                String[][] stems = {{"overworld", "overworld", "multi_noise", "overworld"}, {"the_nether", "the_nether", "nether_wastes", "nether"},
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
