// Stand-in for Minecraft's class AnyOfCondition: true when any one of its terms is true.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.storage.loot.LootContext;

// Registered as "minecraft:any_of" in BuiltInRegistries.LOOT_CONDITION_TYPE. The terms codec is resolved lazily:
// this class may be loaded while LootItemCondition.DIRECT_CODEC is still being built.
public record AnyOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
    public static final MapCodec<AnyOfCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(Codec.lazyInitialized(() -> LootItemCondition.DIRECT_CODEC).listOf()
                    .fieldOf("terms").forGetter(AnyOfCondition::terms))
            .apply(i, AnyOfCondition::new));

    public AnyOfCondition {
        terms = List.copyOf(terms);
    }

    @Override
    public MapCodec<? extends LootItemCondition> codec() {
        return CODEC;
    }

    @Override
    public Set<ContextKey<?>> getReferencedContextParams() {
        Set<ContextKey<?>> all = new HashSet<>();
        for (LootItemCondition term : terms) all.addAll(term.getReferencedContextParams());
        return all;
    }

    @Override
    public boolean test(LootContext context) {
        for (LootItemCondition term : terms) {
            if (term.test(context)) return true;
        }
        return false;
    }
}
