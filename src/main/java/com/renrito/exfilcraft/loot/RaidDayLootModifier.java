/*
 * Shrinks item counts in container loot rolled in raid levels during the day by a config
 * multiplier below one. Each stack's count is multiplied and floored, and the fractional part
 * becomes the chance of one extra item, so the expected count equals count times the multiplier.
 * Stacks that end at zero are dropped from a freshly built list.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/** Thins block-origin container loot in raid levels during the day by a configured multiplier. */
public class RaidDayLootModifier extends LootModifier {

    public static final MapCodec<RaidDayLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, RaidDayLootModifier::new));

    public RaidDayLootModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The multiplier is read on every call, so a config change applies from the next roll on.
        double m = ExfilCraftConfig.RAID_DAY_LOOT_MULTIPLIER.get();
        // A multiplier of one or more never raises counts; the loot passes through untouched.
        if (m >= 1.0) return loot;  // no thinning
        // Only containers with an origin: skip anything with an entity (mob kills) or a
        // block state (block breaks). Day only (ticks 0-12000 of the day).
        if (!context.hasParameter(LootContextParams.ORIGIN)) return loot;
        if (context.hasParameter(LootContextParams.THIS_ENTITY)) return loot;
        if (context.hasParameter(LootContextParams.BLOCK_STATE)) return loot;
        ServerLevel level = context.getLevel();
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return loot;
        // The clock time is taken modulo 24000: at 30000 the remainder is 6000, which is day, so
        // the loot is thinned; at 18000 the remainder is 18000, which is night, so the loot is
        // skipped.
        if ((level.getDefaultClockTime() % 24_000L) >= 12_000L) return loot;

        RandomSource rng = context.getRandom();
        // Kept stacks are changed in place with setCount and then reused in this list.
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>(loot.size());
        for (ItemStack stack : loot) {
            if (stack.isEmpty()) continue;
            int count = stack.getCount();
            // For example, a count of 5 with a multiplier of 0.3 gives 1.5, so newCount starts at
            // 1 with a remainder of 0.5; half the time the stack ends at 2.
            int newCount = (int) Math.floor(count * m);
            // The fractional remainder becomes a chance of one extra item.
            double frac = count * m - newCount;
            if (frac > 0 && rng.nextDouble() < frac) newCount++;
            // A single item at 0.3 floors to 0 and survives only when the 0.3 remainder roll
            // succeeds.
            if (newCount <= 0) continue;
            stack.setCount(newCount);
            out.add(stack);
        }
        return out;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
