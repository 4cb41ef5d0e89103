/*
 * Block entity with no data of its own, bound to the GOLEM_POPPY type from the mod registry.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GolemPoppyBlockEntity extends BlockEntity {

    public GolemPoppyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GOLEM_POPPY.get(), pos, state);
    }
}
