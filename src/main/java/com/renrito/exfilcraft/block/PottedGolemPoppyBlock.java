/*
 * A flower pot holding the flower passed in, which also attaches a fresh GolemPoppyBlockEntity
 * wherever it is placed.
 */
package com.renrito.exfilcraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Potted golem poppy: a {@link FlowerPotBlock} that also carries a {@link GolemPoppyBlockEntity}.
 */
public class PottedGolemPoppyBlock extends FlowerPotBlock implements EntityBlock {

    public PottedGolemPoppyBlock(Block flower, BlockBehaviour.Properties props) {
        super(flower, props);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Always returns an entity despite the nullable annotation.
        return new GolemPoppyBlockEntity(pos, state);
    }
}
