// Stand-in for Minecraft's class LootPoolSingletonContainer: a loot entry that makes stacks itself (weight, quality, conditions, functions).
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int weight;
    protected final int quality;
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, int quality, List<LootItemCondition> conditions,
            List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight;
        this.quality = quality;
        this.functions = functions;
    }

    protected static <T extends LootPoolSingletonContainer> Products.P4<RecordCodecBuilder.Mu<T>, Integer, Integer,
            List<LootItemCondition>, List<LootItemFunction>> singletonFields(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(
                Codec.INT.optionalFieldOf("weight", 1).forGetter(entry -> entry.weight),
                Codec.INT.optionalFieldOf("quality", 0).forGetter(entry -> entry.quality),
                LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of())
                        .forGetter(entry -> entry.conditions),
                LootItemFunctions.ROOT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(entry -> entry.functions));
    }

    protected abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    // Weight plus quality for each point of luck, as a pool roll weighs it.
    @Override
    public int getWeight(LootContext context) {
        return canRun(context) ? Math.max(0, (int) Math.floor(weight + quality * context.getLuck())) : 0;
    }

    // Host support: when the conditions pass, makes the entry's stacks with its functions applied, in order.
    @Override
    public void createItemStacks(Consumer<ItemStack> output, LootContext context) {
        if (!canRun(context)) return;
        createItemStack(stack -> {
            for (LootItemFunction function : functions) {
                stack = function.apply(stack, context);
            }
            output.accept(stack);
        }, context);
    }
}
