package com.renrito.exfilcraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;

/**
 * Grass spreading helper: a sapling standing directly on a block keeps
 * grass from spreading onto it.
 */
public final class GrassSpread {

    private GrassSpread() {}

    /**
     * This is the vanilla "saplings" block tag, so any block added to that tag blocks spreading
     * too.
     */
    private static final TagKey<Block> SAPLINGS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("saplings"));

    /** Whether a sapling stands directly above {@code target}. */
    public static boolean blockedBySapling(LevelReader level, BlockPos target) {
        // Only the block directly above counts; nothing beside it or further up is checked.
        return level.getBlockState(target.above()).is(SAPLINGS);
    }
}
