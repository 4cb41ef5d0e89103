// Stand-in for Minecraft's class RegistryFileCodec: a holder codec, either an id in the registry or an inline value.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public final class RegistryFileCodec {
    private RegistryFileCodec() {
    }

    public static <E> Codec<Holder<E>> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return create(registryKey, elementCodec, true);
    }

    public static <E> Codec<Holder<E>> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        Encoder<Holder<E>> encoder = new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
                Optional<ResourceKey<E>> key = input.unwrapKey();
                // The id is written for any keyed holder whatever the ops, unlike Minecraft, which
                // writes the full value unless the ops carry registries.
                if (key.isPresent()) return ops.mergeToPrimitive(prefix, ops.createString(key.get().identifier().toString()));
                return elementCodec.encode(input.value(), ops, prefix);
            }
        };
        Decoder<Holder<E>> decoder = new Decoder<>() {
            @Override
            public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<String> asString = ops.getStringValue(input);
                if (asString.isSuccess()) {
                    Identifier id = Identifier.tryParse(asString.getOrThrow());
                    if (id == null) return DataResult.error(() -> "Not a valid id: " + asString.getOrThrow());
                    HolderGetter<E> getter = getter(ops, registryKey);
                    // An id absent from the registry throws here, instead of giving an error
                    // result as Minecraft does.
                    Holder<E> holder = getter.getOrThrow(ResourceKey.create(registryKey, id));
                    return DataResult.success(Pair.of(holder, ops.empty()));
                }
                if (!allowInline) return DataResult.error(() -> "Inline definitions not allowed here");
                return elementCodec.decode(ops, input).map(p -> Pair.of(Holder.direct(p.getFirst()), p.getSecond()));
            }
        };
        return Codec.of(encoder, decoder);
    }

    private static <T, E> HolderGetter<E> getter(DynamicOps<T> ops, ResourceKey<? extends Registry<E>> key) {
        if (ops instanceof RegistryOps<T> registryOps) {
            Optional<HolderGetter<E>> g = registryOps.getter(key);
            if (g.isPresent()) return g.get();
        }
        return RegistryAccess.builtInWithDynamic().lookupOrThrow(key);
    }
}
