// Stand-in for Minecraft's class LootPoolEntries: the loot entry types, and the codec that reads an entry by its type.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class LootPoolEntries {
    // The vanilla entry type the shipped tables use; the mod registers its own types beside it.
    public static final MapCodec<LootItem> ITEM = register("item", LootItem.CODEC);

    // {"type": "<registered entry type id>", ...fields of that type}
    public static final Codec<LootPoolEntryContainer> CODEC = BuiltInRegistries.LOOT_POOL_ENTRY_TYPE.byNameCodec()
            .dispatch(LootPoolEntryContainer::codec, Function.identity());

    private LootPoolEntries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends LootPoolEntryContainer> MapCodec<T> register(String name, MapCodec<T> codec) {
        ((MappedRegistry) BuiltInRegistries.LOOT_POOL_ENTRY_TYPE).register(Identifier.withDefaultNamespace(name), codec);
        return codec;
    }
}
