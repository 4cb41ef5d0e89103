/*
 * A log block that rotates along its axis like any RotatedPillarBlock; its codec rebuilds it from
 * block properties alone.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PineLogBlock extends RotatedPillarBlock {

    public static final MapCodec<PineLogBlock> CODEC = simpleCodec(PineLogBlock::new);

    public PineLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<PineLogBlock> codec() {
        return CODEC;
    }
}
