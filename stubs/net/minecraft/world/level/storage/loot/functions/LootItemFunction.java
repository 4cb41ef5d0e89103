// Stand-in for Minecraft's interface LootItemFunction: changes a stack a loot entry hands out.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

public interface LootItemFunction extends LootContextUser, BiFunction<ItemStack, LootContext, ItemStack> {
    MapCodec<? extends LootItemFunction> codec();
}
