package com.renrito.exfilcraft.extraction;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The portal band filling an armed tunnel's shaft. Like {@link ExtractionPortalBlock} it only
 * marks the cells a player must stand in; the tunnel code places and clears it.
 */
public class TunnelPortalBlock extends Block {
    public static final MapCodec<TunnelPortalBlock> CODEC = simpleCodec(TunnelPortalBlock::new);

    public TunnelPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<TunnelPortalBlock> codec() {
        return CODEC;
    }
}
