package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.faction.FactionCollectibles;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Converts part of the vanilla base items in container loot into faction collectibles.
 *
 * <p>Only fires in raid levels that host global events, and only for loot rolled at a
 * position with no entity and no block state behind it. Reinforced arrows are never minted
 * here.
 */
public class FactionBountyLootModifier extends LootModifier {

    public static final MapCodec<FactionBountyLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, FactionBountyLootModifier::new));

    public FactionBountyLootModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ServerLevel level = context.getLevel();
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return loot;
        if (!RaidManager.hostsGlobalEvents(level)) return loot;
        // Rolls without an origin position are left alone.
        if (!context.hasParameter(LootContextParams.ORIGIN)) return loot;
        // Any roll carrying an entity is skipped.
        if (context.hasParameter(LootContextParams.THIS_ENTITY)) return loot;
        // Block drops are excluded; only container-style rolls get collectibles.
        if (context.hasParameter(LootContextParams.BLOCK_STATE)) return loot;

        // New stacks are collected separately and created only on first need, so the loop never
        // walks over stacks it just added.
        ObjectArrayList<ItemStack> extra = null;
        for (int i = 0; i < loot.size(); i++) {
            ItemStack stack = loot.get(i);
            FactionCollectible collectible = FactionCollectible.byBase(stack.getItem());
            if (collectible == null || collectible == FactionCollectible.REINFORCED_ARROWS) continue;

            // The number to convert comes from blanketConverted; zero or less leaves the stack
            // untouched.
            int converted = FactionCollectibles.blanketConverted(context.getRandom(), stack.getCount());
            if (converted <= 0) continue;
            // A count at or above the stack size turns the whole stack into a collectible of the
            // stack's own count, so a larger converted number never adds items.
            if (converted >= stack.getCount()) {
                loot.set(i, FactionCollectibles.mint(collectible, stack.getCount()));
            } else {
                // Partial conversion: the rest of the stack stays vanilla.
                stack.shrink(converted);
                if (extra == null) extra = new ObjectArrayList<>();
                extra.add(FactionCollectibles.mint(collectible, converted));
            }
        }
        // Split-off collectibles always land after all the original stacks.
        if (extra != null) loot.addAll(extra);
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
