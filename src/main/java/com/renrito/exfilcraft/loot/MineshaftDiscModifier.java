/*
 * A global loot modifier that, only in raid dimensions, gives each loot roll one chance in a fixed
 * 0.12 to append a single disc drawn from an item tag. The chance and the tag are fixed in code,
 * so a datapack entry can set only when the modifier runs and its priority.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * In raid levels, adds a random disc from the {@code MINESHAFT_MUSIC_DISCS} item tag to the
 * loot with a flat chance.
 */
public class MineshaftDiscModifier extends LootModifier {

    /**
     * codecStart reads only the standard conditions and priority, which is why the constructor
     * takes just those two values.
     */
    public static final MapCodec<MineshaftDiscModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, MineshaftDiscModifier::new));

    /** Chance the loot gets a disc at all. */
    private static final float DISC_CHANCE = 0.12F;

    public MineshaftDiscModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ServerLevel level = context.getLevel();
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) {
            return loot; // no-op outside raids
        }
        RandomSource rng = context.getRandom();
        // nextFloat returns a value in [0, 1), so a roll below 0.12 (for example 0.05) goes on to
        // add a disc, while a roll such as 0.5 returns the loot unchanged.
        if (rng.nextFloat() >= DISC_CHANCE) {
            return loot;
        }
        var pool = BuiltInRegistries.ITEM.get(ModItemTags.MINESHAFT_MUSIC_DISCS);
        // The lookup yields an empty Optional when the tag has no binding in the item registry.
        if (pool.isEmpty()) return loot; // tag not bound → nothing to add
        // getRandomElement is empty for a bound tag with no entries, so nothing is added then;
        // otherwise one stack of count one goes onto the same list that is returned.
        pool.get().getRandomElement(rng)
                .ifPresent(disc -> loot.add(new ItemStack(disc.value())));
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
