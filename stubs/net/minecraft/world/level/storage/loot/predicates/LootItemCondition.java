// Stand-in for Minecraft's class LootItemCondition: a test on a loot context, decoded by its registered type.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

public interface LootItemCondition extends LootContextUser, Predicate<LootContext> {
    // {"condition": "<registered type id>", ...fields of that type}
    Codec<LootItemCondition> DIRECT_CODEC = BuiltInRegistries.LOOT_CONDITION_TYPE.byNameCodec()
            .dispatch("condition", LootItemCondition::codec, Function.identity());

    MapCodec<? extends LootItemCondition> codec();

    @Override
    boolean test(LootContext context);

    interface Builder {
        LootItemCondition build();
    }
}
