package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of a vault door's center part. It holds no data; the door's state lives in the blockstate.
 */
public class VaultDoorBlockEntity extends BlockEntity {
    /**
     * Created only for parts with CENTER set; see VaultDoorBlock.newBlockEntity.
     */
    public VaultDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VAULT_DOOR.get(), pos, state);
    }
}
