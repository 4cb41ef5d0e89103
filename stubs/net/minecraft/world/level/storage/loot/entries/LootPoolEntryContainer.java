// Stand-in for Minecraft's class LootPoolEntryContainer: an entry of a loot pool, decoded by its registered type.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;
    private final Predicate<LootContext> compositeCondition;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) {
        this.conditions = conditions;
        this.compositeCondition = context -> {
            for (LootItemCondition condition : conditions) {
                if (!condition.test(context)) return false;
            }
            return true;
        };
    }

    protected final boolean canRun(LootContext context) {
        return compositeCondition.test(context);
    }

    public abstract MapCodec<? extends LootPoolEntryContainer> codec();

    // Host support: the entry's share of a pool roll (none when its conditions fail), and the stacks it makes.
    public int getWeight(LootContext context) {
        return canRun(context) ? 1 : 0;
    }

    public abstract void createItemStacks(Consumer<ItemStack> output, LootContext context);
}
