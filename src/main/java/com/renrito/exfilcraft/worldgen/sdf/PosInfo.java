package com.renrito.exfilcraft.worldgen.sdf;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * One block of an SDF fill as the post-processes see it: its position, the state it will get, and
 * a view of its surroundings in which the blocks of the same fill already count as placed.
 */
public final class PosInfo {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private final Map<BlockPos, PosInfo> blocks;
    private final Map<BlockPos, BlockState> extra;
    private final WorldGenLevel level;
    private final BoundingBox bounds;
    private final BlockPos pos;
    private BlockState state;

    PosInfo(Map<BlockPos, PosInfo> blocks, Map<BlockPos, BlockState> extra, WorldGenLevel level,
            BoundingBox bounds, BlockPos pos, BlockState state) {
        this.blocks = blocks;
        this.extra = extra;
        this.level = level;
        this.bounds = bounds;
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The state this block will be placed with. */
    public BlockState getState() {
        return state;
    }

    public void setState(BlockState state) {
        this.state = state;
    }

    /**
     * The state at any position: a block of this fill, a block added by a post-process, or else
     * the level. Outside the write bounds the level is not read and air is assumed.
     */
    public BlockState getState(BlockPos at) {
        PosInfo info = blocks.get(at);
        if (info != null) {
            return info.state;
        }
        BlockState added = extra.get(at);
        if (added != null) {
            return added;
        }
        return bounds.isInside(at) ? level.getBlockState(at) : AIR;
    }

    public BlockState getState(Direction dir) {
        return getState(pos.relative(dir));
    }

    public BlockState getState(Direction dir, int distance) {
        return getState(pos.relative(dir, distance));
    }

    public BlockState getStateUp() {
        return getState(Direction.UP);
    }

    public BlockState getStateDown() {
        return getState(Direction.DOWN);
    }

    /**
     * Changes the state at another position: a block of this fill is changed in place, any other
     * position is written after the fill (inside the bounds only).
     */
    public void setState(BlockPos at, BlockState state) {
        PosInfo info = blocks.get(at);
        if (info != null) {
            info.state = state;
        } else {
            extra.put(at.immutable(), state);
        }
    }

    /** Places an extra block beside the shape, e.g. a covering on an exposed face. */
    public void setBlockPos(BlockPos at, BlockState state) {
        setState(at, state);
    }
}
