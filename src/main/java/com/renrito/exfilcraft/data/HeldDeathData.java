package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Items held back from a death, together with whether XP is kept, whether the death was in the lobby,
 * and an optional home dimension and position.
 * Items are stored with {@link ItemStack#OPTIONAL_CODEC} so empty stacks can be kept in the list.
 */
public record HeldDeathData(
        List<ItemStack> items,
        boolean keepXp,
        boolean lobby,
        Optional<ResourceKey<Level>> homeDim,
        Optional<BlockPos> homePos
) {
    /**
     * Matches the codec defaults: XP kept, not a lobby death, no items and no home.
     */
    public static final HeldDeathData NONE = new HeldDeathData(
            List.of(), true, false, Optional.empty(), Optional.empty());

    /**
     * Only items is required; a missing keepXp reads as true and a missing lobby as false, like
     * NONE.
     */
    public static final MapCodec<HeldDeathData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(HeldDeathData::items),
            Codec.BOOL.optionalFieldOf("keepXp", true).forGetter(HeldDeathData::keepXp),
            Codec.BOOL.optionalFieldOf("lobby", false).forGetter(HeldDeathData::lobby),
            ResourceKey.codec(Registries.DIMENSION).optionalFieldOf("homeDim").forGetter(HeldDeathData::homeDim),
            BlockPos.CODEC.optionalFieldOf("homePos").forGetter(HeldDeathData::homePos)
    ).apply(i, HeldDeathData::new));
}
