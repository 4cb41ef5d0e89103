package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.block.VaultDoorBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stamps a 3x3 {@link VaultDoorBlock} into the world through
 * {@link StructureGeometry#set}. The middle block is marked as the door's centre.
 */
public final class BunkerVaultDoor {

    private BunkerVaultDoor() {}

    /**
     * Stamp one closed-or-open vault door centred on {@code centre}, spanning
     * one block to each side across {@code facing} and one block above and below.
     * The tier is clamped to 1..3.
     */
    public static void stamp(ServerLevel raid, BlockPos centre, Direction facing, int tier, boolean open) {
        // Sideways axis of the door. It is clockwise of facing, so du runs across the door's face;
        // facing north gives east.
        final Direction across = facing.getClockWise();
        // Tier is clamped before setValue, so 0 becomes 1 and 5 becomes 3.
        final BlockState base = ModBlocks.VAULT_DOOR.get().defaultBlockState()
                .setValue(VaultDoorBlock.FACING, facing)
                .setValue(VaultDoorBlock.TIER, Math.max(1, Math.min(3, tier)))
                .setValue(VaultDoorBlock.OPEN, open);
        // 3 blocks wide across the facing, 3 tall, centred on centre.
        for (int du = -1; du <= 1; du++) {
            for (int dv = -1; dv <= 1; dv++) {
                final BlockPos p = centre.relative(across, du).above(dv);
                // Exactly one of the nine blocks, the middle one (du 0, dv 0), has CENTER set.
                StructureGeometry.set(raid, p,
                        base.setValue(VaultDoorBlock.CENTER, du == 0 && dv == 0));
            }
        }
    }
}
