/*
 * A loot modifier that appends one supply manifest when loot is rolled in a raid level, the
 * context's this-entity is a server player, and that player has the fletcher_what_guarding quest
 * active. A failed check returns the list unchanged. Every qualifying roll adds another manifest,
 * so repeated rolls can yield several.
 */
package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * In raid levels, loot rolled for a player with the "fletcher_what_guarding" quest active also
 * yields a supply manifest.
 */
public class SupplyManifestModifier extends LootModifier {

    public static final MapCodec<SupplyManifestModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, SupplyManifestModifier::new));

    public SupplyManifestModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ServerLevel level = context.getLevel();
        // The context's level can be null, so it is tested before the dimension lookup.
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return loot;
        // THIS_ENTITY is optional in a loot context; when it is absent or not a server player, the
        // pattern match fails and the loot passes through untouched.
        if (!(context.getOptionalParameter(LootContextParams.THIS_ENTITY) instanceof ServerPlayer player)) return loot;
        if (!QuestManager.hasActive(player, "fletcher_what_guarding")) return loot;

        loot.add(new ItemStack(ModItems.SUPPLY_MANIFEST.get(), 1));
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
