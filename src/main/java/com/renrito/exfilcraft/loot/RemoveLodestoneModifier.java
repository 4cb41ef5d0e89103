/*
 * Builds a new list with every stack except lodestones, keeping their order, and returns it in
 * place of the input.
 */
package com.renrito.exfilcraft.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

// Removes Lodestones from the loot.
public class RemoveLodestoneModifier extends LootModifier {
    public static final MapCodec<RemoveLodestoneModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, RemoveLodestoneModifier::new));

    public RemoveLodestoneModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Presized to the input, since the output can only shrink.
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>(loot.size());
        for (ItemStack stack : loot) {
            // Lodestone stacks are dropped whatever their count. Empty stacks are copied across
            // unchanged.
            if (!stack.isEmpty() && stack.is(Items.LODESTONE)) continue;
            out.add(stack);
        }
        // The caller gets this new list; the incoming list is never altered.
        return out;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
