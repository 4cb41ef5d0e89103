/*
 * Builds a new list one stack for one stack, swapping filled maps and copying everything else
 * unchanged. It has no level or config gate, so it acts wherever its loot conditions let it.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Swaps every vanilla filled map in the loot for ExﬁlCraft's treasure map,
 * keeping the stack count.
 */
public class ReplaceTreasureMapModifier extends LootModifier {

    public static final MapCodec<ReplaceTreasureMapModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, ReplaceTreasureMapModifier::new));

    public ReplaceTreasureMapModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Output has the same size and order as the input.
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>(loot.size());
        for (ItemStack stack : loot) {
            // Empty stacks pass through.
            if (!stack.isEmpty() && stack.is(Items.FILLED_MAP)) {
                // The new stack is built from item and count alone, so map data and any other
                // components of the filled map are not carried over.
                out.add(new ItemStack(ModItems.TREASURE_MAP.get(), stack.getCount()));
            } else {
                out.add(stack);
            }
        }
        // Returns the new list; the input list is left as it was.
        return out;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
