// Stand-in for Minecraft's class LootItem: a loot entry that hands out one stack of an item ("minecraft:item").
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends LootPoolSingletonContainer {
    // {"type": "minecraft:item", "name": "<item id>", "weight"?, "quality"?, "conditions"?, "functions"?}
    public static final MapCodec<LootItem> CODEC = RecordCodecBuilder.mapCodec(i -> singletonFields(i)
            .and(BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter((LootItem e) -> e.item))
            .apply(i, (weight, quality, conditions, functions, item) -> new LootItem(item, weight, quality, conditions, functions)));

    private final Item item;

    private LootItem(Item item, int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
        output.accept(new ItemStack(item));
    }

    @Override
    public MapCodec<? extends LootPoolEntryContainer> codec() {
        return CODEC;
    }
}
