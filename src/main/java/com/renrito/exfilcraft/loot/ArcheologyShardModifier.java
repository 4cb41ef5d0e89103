package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Inside raid levels, swaps the rolled loot for a single Artifact Shard one time in six;
 * otherwise the loot is left as rolled.
 */
public class ArcheologyShardModifier extends LootModifier {

    public static final MapCodec<ArcheologyShardModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, ArcheologyShardModifier::new));

    /** Chance that whatever the table dealt is discarded for an artifact shard. */
    private static final float SHARD_CHANCE = 0.16666667F;

    public ArcheologyShardModifier(LootItemCondition[] conditions,
                                   int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ServerLevel level = context.getLevel();
        // A missing level or any non-raid dimension keeps the loot unchanged and draws no random
        // number.
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return loot;

        // nextFloat is in [0, 1), so about one roll in six falls below the chance and gets the
        // shard.
        if (context.getRandom().nextFloat() >= SHARD_CHANCE) return loot;

        // The shard replaces the table's roll entirely.
        loot.clear();
        // The result is exactly one shard, whether the table rolled many stacks or none at all.
        loot.add(new ItemStack(ModArcheologyItems.ARTIFACT_SHARDS.get()));
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
