// Stand-in for Minecraft's class LootItemFunctions: the loot function types, and the codec that reads a function by its type.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public final class LootItemFunctions {
    // The function types the shipped tables use, by id.
    private static final Map<Identifier, MapCodec<? extends LootItemFunction>> TYPES = Map.of(
            Identifier.withDefaultNamespace("set_count"), SetItemCountFunction.CODEC,
            Identifier.withDefaultNamespace("copy_components"), CopyComponentsFunction.CODEC);

    // {"function": "<function type id>", ...fields of that type}
    public static final Codec<LootItemFunction> ROOT_CODEC = Identifier.CODEC.<MapCodec<? extends LootItemFunction>>comapFlatMap(
            id -> TYPES.containsKey(id) ? DataResult.success(TYPES.get(id))
                    : DataResult.error(() -> "No loot function type " + id + " in the stand-in"),
            codec -> TYPES.entrySet().stream().filter(e -> e.getValue() == codec).findFirst().orElseThrow().getKey())
            .dispatch("function", LootItemFunction::codec, Function.identity());

    private LootItemFunctions() {
    }
}
