// Stand-in for Minecraft's class SetItemCountFunction: sets (or adds to) a looted stack's count ("minecraft:set_count").
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * This record has no conditions field, so a set_count function's own conditions are neither read
 * nor tested and it always applies, unlike Minecraft, which tests them first.
 */
public record SetItemCountFunction(NumberProvider count, boolean add) implements LootItemFunction {
    public static final MapCodec<SetItemCountFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            NumberProvider.CODEC.fieldOf("count").forGetter(SetItemCountFunction::count),
            Codec.BOOL.optionalFieldOf("add", false).forGetter(SetItemCountFunction::add))
            .apply(i, SetItemCountFunction::new));

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        return CODEC;
    }

    // The drawn count, kept within the stack's limits.
    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        int count = (add ? stack.getCount() : 0) + this.count.getInt(context);
        stack.setCount(Mth.clamp(count, 0, stack.getMaxStackSize()));
        return stack;
    }
}
