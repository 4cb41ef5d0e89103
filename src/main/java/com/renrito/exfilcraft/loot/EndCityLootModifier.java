/*
 * A loot modifier that acts only when loot is generated in a level whose dimension path is
 * raid/end. There it rolls once per application and adds an enderite upgrade template 60% of the
 * time; everywhere else the loot list is returned unchanged.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Chance to add an enderite upgrade template to loot generated inside the raid End dimension.
 */
public class EndCityLootModifier extends LootModifier {

    /**
     * codecStart reads the modifier's conditions and priority, which go straight to the
     * constructor, so the modifier has no fields of its own to serialise.
     */
    public static final MapCodec<EndCityLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, EndCityLootModifier::new));

    private static final float TEMPLATE_CHANCE = 0.6f;

    public EndCityLootModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ServerLevel level = context.getLevel();

        if (level == null) { return loot; }
        // The dimension gate: only the raid End.
        if (!level.dimension().identifier().getPath().equals("raid/end")) return loot;

        RandomSource rng = context.getRandom();

        // nextFloat returns a value in [0, 1), so a roll of 0.59 adds the template and a roll of
        // 0.6 or above does not.
        if (rng.nextFloat() < TEMPLATE_CHANCE) {
            loot.add(new ItemStack(ModItems.ENDERITE_UPGRADE_TEMPLATE.get()));
        }

        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
