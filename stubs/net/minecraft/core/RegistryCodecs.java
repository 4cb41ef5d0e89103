// Stand-in for Minecraft's class RegistryCodecs: codecs for lists of registry holders.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    // "#ns:path" names a tag (its members as bound now and at later tag loads), "ns:path" one element, a list
    // several; looked up in the server's registries, the built-in ones and those read from data alike.
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        Codec<HolderSet<E>> tag = Codec.STRING.comapFlatMap(s -> {
            Identifier id = s.startsWith("#") ? Identifier.tryParse(s.substring(1)) : null;
            return id == null ? DataResult.error(() -> "Not a tag: " + s)
                    : DataResult.success(registry(key).getOrThrow(TagKey.create(key, id)));
        }, set -> "#" + set.unwrapKey().orElseThrow().location());
        Codec<HolderSet<E>> ids = Codec.withAlternative(Identifier.CODEC.listOf(), Identifier.CODEC, List::of).xmap(list -> {
            List<Holder<E>> out = new ArrayList<>();
            for (Identifier id : list) registry(key).get(id).ifPresent(out::add);
            return HolderSet.direct(out);
        }, set -> set.stream().map(h -> h.unwrapKey().map(ResourceKey::identifier).orElse(null))
                .filter(Objects::nonNull).toList());
        return Codec.either(tag, ids).xmap(e -> e.map(t -> t, l -> l),
                set -> set.unwrapKey().isPresent() ? Either.left(set) : Either.right(set));
    }

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key, Codec<E> elementCodec) {
        return homogeneousList(key);
    }

    private static <E> Registry<E> registry(ResourceKey<? extends Registry<E>> key) {
        return RegistryAccess.builtInWithDynamic().lookupOrThrow(key);
    }
}
