/*
 * Edits each stack's enchantments in place and returns the same list. It runs with no level or
 * config check, wherever its loot conditions let it.
 */
package com.renrito.exfilcraft.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

// Strips Infinity from enchanted books and items in the loot.
public class RemoveInfinityModifier extends LootModifier {
    public static final MapCodec<RemoveInfinityModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, RemoveInfinityModifier::new));

    public RemoveInfinityModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Editing components does not change the list's structure, so the for-each loop is fine
        // here.
        for (ItemStack stack : loot) {
            if (stack.isEmpty()) continue;
            // Skips stacks that have neither applied enchantments nor the stored enchantments that
            // books carry. updateEnchantments targets the stored set for enchanted books.
            if (stack.getEnchantments().isEmpty() && !stack.has(DataComponents.STORED_ENCHANTMENTS)) continue;
            // A book whose only enchantment was Infinity stays an enchanted book with an empty
            // list.
            EnchantmentHelper.updateEnchantments(stack, m -> m.removeIf(h -> h.is(Enchantments.INFINITY)));
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
