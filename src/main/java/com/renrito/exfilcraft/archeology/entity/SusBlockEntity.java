package com.renrito.exfilcraft.archeology.entity;

import com.renrito.exfilcraft.registry.ModArcheologyBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The brushable block entity of the mod's suspicious ground. It behaves as the vanilla one and
 * differs only in its type, which is registered for the mod's own blocks.
 */
public class SusBlockEntity extends BrushableBlockEntity {
    public SusBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    // The vanilla constructor fixes the vanilla type; this entity reports its own.
    @Override
    public BlockEntityType<?> getType() {
        return ModArcheologyBlockEntities.SUS_BLOCK.get();
    }
}
