// Stand-in for Minecraft's class PathfindingContext: what node evaluators read the level through.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class PathfindingContext {
    private final BlockGetter level;
    private final Mob mob;

    public PathfindingContext(BlockGetter level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public BlockGetter level() {
        return level;
    }

    public BlockPos mobPosition() {
        return mob.blockPosition();
    }

    /**
     * Gives OPEN for any block; Minecraft's looks up the block's path type.
     */
    public PathType getPathTypeFromState(int x, int y, int z) {
        return PathType.OPEN;
    }
}
