package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marker block entity for charged TNT; it holds no state.
 */
public class ChargedTntBlockEntity extends BlockEntity {
    public ChargedTntBlockEntity(BlockPos pos, BlockState state) {
        // The type is read from the registry, so this entity can only be built after CHARGED_TNT
        // is registered.
        super(ModBlockEntities.CHARGED_TNT.get(), pos, state);
    }
}
