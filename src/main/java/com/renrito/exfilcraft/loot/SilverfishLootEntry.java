package com.renrito.exfilcraft.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;

/**
 * Loot entry {@code exfilcraft:silverfish}: instead of an item, a silverfish crawls out where the
 * loot was rolled. Infested blocks (the infested mud bricks) list it in their loot table, so
 * the table's own conditions (silk touch and the like) decide when one comes out.
 */
public class SilverfishLootEntry extends LootPoolSingletonContainer {

    /** Takes only the common entry fields: weight, quality, conditions and functions. */
    public static final MapCodec<SilverfishLootEntry> MAP_CODEC = RecordCodecBuilder.mapCodec(
            i -> singletonFields(i).apply(i, SilverfishLootEntry::new));

    protected SilverfishLootEntry(int weight, int quality, List<LootItemCondition> conditions,
                                  List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
        // No item is produced; with no origin (e.g. a loot command) nothing spawns either.
        Vec3 origin = context.getOptionalParameter(LootContextParams.ORIGIN);
        if (origin == null) return;
        ServerLevel level = context.getLevel();
        Mob silverfish = EntityTypes.SILVERFISH.create(level, EntitySpawnReason.TRIGGERED);
        if (silverfish == null) return;
        // Block loot rolls at the block's centre; the silverfish stands on the block's floor.
        BlockPos at = BlockPos.containing(origin);
        silverfish.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(silverfish);
        silverfish.spawnAnim();
    }

    @Override
    public MapCodec<? extends LootPoolEntryContainer> codec() {
        return MAP_CODEC;
    }
}
