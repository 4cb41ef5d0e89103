// Stand-in for Minecraft's class LootPool: a number of rolls, each handing out one of the pool's entries by weight.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntries;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    // {"rolls": <number provider>, "entries": [...]}
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPoolEntries.CODEC.listOf().fieldOf("entries").forGetter((LootPool p) -> p.entries),
            NumberProvider.CODEC.fieldOf("rolls").forGetter((LootPool p) -> p.rolls))
            .apply(i, LootPool::new));

    private final List<LootPoolEntryContainer> entries;
    private final NumberProvider rolls;

    public LootPool(List<LootPoolEntryContainer> entries, NumberProvider rolls) {
        this.entries = List.copyOf(entries);
        this.rolls = rolls;
    }

    // Each roll picks one entry among those whose conditions pass, with odds by weight, and makes its stacks.
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        for (int roll = rolls.getInt(context); roll > 0; roll--) {
            int[] weights = new int[entries.size()];
            int total = 0;
            for (int i = 0; i < weights.length; i++) total += weights[i] = entries.get(i).getWeight(context);
            if (total <= 0) return;
            int pick = context.getRandom().nextInt(total);
            for (int i = 0; i < weights.length; i++) {
                pick -= weights[i];
                if (pick < 0) {
                    entries.get(i).createItemStacks(output, context);
                    break;
                }
            }
        }
    }
}
