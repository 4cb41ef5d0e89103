/*
 * Copies the loot into a new list, replacing each vanilla shield with an iron shield that carries
 * over proportional wear. All other stacks are copied unchanged and in order.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

// Swaps vanilla shields for ExﬁlCraft's iron shield; damage carries over in proportion
// to how much of the old shield's durability was used.
public class ReplaceVanillaShieldModifier extends LootModifier {

    public static final MapCodec<ReplaceVanillaShieldModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, ReplaceVanillaShieldModifier::new));

    public ReplaceVanillaShieldModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>(loot.size());
        for (ItemStack stack : loot) {
            // Empty stacks are never replaced.
            if (!stack.isEmpty() && stack.is(Items.SHIELD)) {
                out.add(replacement(stack));
            } else {
                out.add(stack);
            }
        }
        return out;
    }

    private static ItemStack replacement(ItemStack old) {
        // Starts undamaged with the old count; damage is set below only when there is wear to
        // carry over.
        ItemStack fresh = new ItemStack(ModItems.IRON_SHIELD.get(), old.getCount());
        int oldMax = old.getMaxDamage();
        // The oldMax check avoids dividing by zero. An undamaged shield yields an undamaged
        // replacement.
        if (oldMax > 0 && old.getDamageValue() > 0) {
            // The long product avoids int overflow, and the division truncates. For example, 168
            // damage on a 336-durability shield with a new maximum of 500 gives 168 × 500 / 336 =
            // 250.
            int worn = (int) ((long) old.getDamageValue() * fresh.getMaxDamage() / oldMax);
            // The clamp keeps the new shield at least one point short of fully worn.
            fresh.set(DataComponents.DAMAGE, Math.min(worn, fresh.getMaxDamage() - 1));
        }
        return fresh;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
