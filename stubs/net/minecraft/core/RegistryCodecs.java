// Stand-in for Minecraft's class RegistryCodecs: codecs for lists of registry holders.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    // A list of ids resolved against the built-in registry of that key.
    @SuppressWarnings("unchecked")
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        return Identifier.CODEC.listOf().xmap(ids -> {
            Registry<E> reg = (Registry<E>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
            java.util.List<Holder<E>> out = new java.util.ArrayList<>();
            for (Identifier id : ids) {
                if (reg != null) reg.get(id).ifPresent(out::add);
            }
            return HolderSet.direct(out);
        }, set -> set.stream().map(h -> h.unwrapKey().map(ResourceKey::identifier).orElse(null))
                .filter(java.util.Objects::nonNull).toList());
    }

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key, Codec<E> elementCodec) {
        return homogeneousList(key);
    }
}
