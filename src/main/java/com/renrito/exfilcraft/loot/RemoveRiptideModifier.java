/*
 * Reads a server rule on each call, removes Riptide in place, and swaps any book this leaves empty
 * for a plain book at the same index. The list itself is returned.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.config.ServerRules;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Strips the Riptide enchantment from every loot-table stack while the
 * REMOVE_RIPTIDE server rule is on. This modifier is not raid-gated.
 *
 * <p>An enchanted book left with no enchantments after the removal is
 * replaced by a plain book of the same count.
 */
public class RemoveRiptideModifier extends LootModifier {

    public static final MapCodec<RemoveRiptideModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, RemoveRiptideModifier::new));

    public RemoveRiptideModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The rule is read per roll, so toggling it affects the next loot roll without a restart.
        if (!ServerRules.flag(ServerRules.Rule.REMOVE_RIPTIDE)) return loot;
        // Indexed loop because entries may be replaced with set while iterating.
        for (int i = 0; i < loot.size(); i++) {
            ItemStack stack = loot.get(i);
            if (stack.isEmpty()) continue;
            // A book with a present but empty stored-enchantments component still gets past this
            // check, so it is also turned into a plain book.
            if (stack.getEnchantments().isEmpty() && !stack.has(DataComponents.STORED_ENCHANTMENTS)) continue;
            EnchantmentHelper.updateEnchantments(stack, m -> m.removeIf(h -> h.is(Enchantments.RIPTIDE)));
            // A book holding only Riptide III becomes a plain book. A book with Riptide and
            // Loyalty keeps Loyalty and stays an enchanted book.
            if (isBlankBook(stack)) loot.set(i, plainBookFrom(stack));
        }
        return loot;
    }

    /**
     * A missing stored-enchantments component counts as empty.
     */
    private static boolean isBlankBook(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK)
                && stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    /**
     * Only the count carries over; no other component of the old book is copied.
     */
    private static ItemStack plainBookFrom(ItemStack blank) {
        return new ItemStack(Items.BOOK, blank.getCount());
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
