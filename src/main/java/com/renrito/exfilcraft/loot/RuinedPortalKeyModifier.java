/*
 * Reads the count and chance settings on each roll, then checks for a raid level, then makes one
 * random draw. Only when all three pass does it append a single key stack.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

// Adds ExﬁlCraft's nether keys, at config-defined count and odds, to loot generated in raid levels.
public class RuinedPortalKeyModifier extends LootModifier {

    public static final MapCodec<RuinedPortalKeyModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, RuinedPortalKeyModifier::new));

    public RuinedPortalKeyModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        int count = ExfilCraftConfig.RUINED_PORTAL_KEY_COUNT.get();
        double chance = ExfilCraftConfig.RUINED_PORTAL_KEY_CHANCE.get();
        // A count or chance of zero or less turns the modifier off before any level lookup or
        // random draw.
        if (count <= 0 || chance <= 0) return loot;

        ServerLevel level = context.getLevel();
        // Loot outside raid levels is returned unchanged.
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return loot;

        // nextDouble lies in [0, 1), so a chance of 0.25 adds keys about a quarter of the time. A
        // chance of 1 or more always adds them.
        if (context.getRandom().nextDouble() >= chance) return loot;

        // One stack of the configured count is appended after the existing entries.
        loot.add(new ItemStack(ModItems.NETHER_KEY.get(), count));
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
