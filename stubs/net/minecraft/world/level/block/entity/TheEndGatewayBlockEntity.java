// Stand-in for Minecraft's class TheEndGatewayBlockEntity: an end gateway's exit position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class TheEndGatewayBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos exitPortal;
    private boolean exactTeleport;
    private long age;

    public TheEndGatewayBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.END_GATEWAY, pos, state);
    }

    public void setExitPosition(BlockPos exit, boolean exact) {
        this.exitPortal = exit;
        this.exactTeleport = exact;
        setChanged();
    }

    @Nullable
    public BlockPos getExitPosition() {
        return exitPortal;
    }

    public boolean isExactTeleport() {
        return exactTeleport;
    }

    /**
     * Stays 0 here because nothing advances it. Vanilla counts it up each tick.
     */
    public long getAge() {
        return age;
    }
}
