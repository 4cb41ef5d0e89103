package com.renrito.exfilcraft.archeology.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.NotNull;

/**
 * A plain fossil piece (whole skeleton, head or body): a horizontal fossil that faces the player
 * who sets it, with no block entity. Pieces with a shape of their own extend it.
 */
public class FossilBaseBodyBlock extends FossilBaseWithEntityBlock {
    public static final MapCodec<FossilBaseBodyBlock> CODEC = simpleCodec(FossilBaseBodyBlock::new);

    public FossilBaseBodyBlock(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
