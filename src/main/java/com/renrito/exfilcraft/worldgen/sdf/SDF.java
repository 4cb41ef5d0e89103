package com.renrito.exfilcraft.worldgen.sdf;

import com.renrito.exfilcraft.worldgen.util.TreeBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * A signed distance field: negative inside the shape, positive outside, measured in blocks from
 * the fill's start position. Shapes are built from primitives and operators, then filled into the
 * level; each filled block takes the state of the primitive that owns it.
 */
public abstract class SDF {
    private final List<Function<PosInfo, BlockState>> postProcesses = new ArrayList<>();
    // By default only blocks that anything may replace (air, plants, fluids) give way.
    private Function<BlockState, Boolean> canReplace = BlockState::canBeReplaced;

    public abstract float getDistance(float x, float y, float z);

    /**
     * The state of the block at a world position. It is asked right after getDistance at the same
     * point, so operators that pick a source may use the choice that call made.
     */
    public abstract BlockState getBlockState(BlockPos pos);

    /** Post-processes run in the order added, each over the whole fill before the next. */
    public SDF addPostProcess(Function<PosInfo, BlockState> postProcess) {
        this.postProcesses.add(postProcess);
        return this;
    }

    /** Which existing states the fill may overwrite. */
    public SDF setReplaceFunction(Function<BlockState, Boolean> canReplace) {
        this.canReplace = canReplace;
        return this;
    }

    /**
     * How far from the start the fill also spreads through outside cells, so a start that lands
     * on the surface, or in a dent the noise made, still finds the shape.
     */
    private static final int SEED_REACH = 2;

    /** Fills the shape part connected to {@code start} (or to a cell near it), inside {@code bounds}. */
    public void fillRecursive(WorldGenLevel level, BlockPos start, BoundingBox bounds) {
        fillRecursiveIgnore(level, start, bounds, state -> false);
    }

    /**
     * Like fillRecursive, but blocks whose current state matches {@code ignore} are left as they
     * are; the fill still spreads through them.
     */
    public void fillRecursiveIgnore(WorldGenLevel level, BlockPos start, BoundingBox bounds,
            Function<BlockState, Boolean> ignore) {
        Map<BlockPos, BlockState> shape = new LinkedHashMap<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos first = start.immutable();
        if (!bounds.isInside(first)) {
            return;
        }
        seen.add(first);
        queue.add(first);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int dx = pos.getX() - start.getX();
            int dy = pos.getY() - start.getY();
            int dz = pos.getZ() - start.getZ();
            // Each cell is measured once, so distance functions that draw randoms stay consistent.
            if (getDistance(dx, dy, dz) < 0) {
                BlockState current = level.getBlockState(pos);
                if (!ignore.apply(current) && canReplace.apply(current)) {
                    shape.put(pos, getBlockState(pos));
                }
            } else if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) > SEED_REACH) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (bounds.isInside(next) && seen.add(next)) {
                    queue.add(next);
                }
            }
        }
        place(level, bounds, shape);
    }

    /**
     * Fills every block of the box that lies inside the shape, connected or not; distances are
     * measured from {@code center}.
     */
    public void fillArea(WorldGenLevel level, BlockPos center, AABB box, BoundingBox bounds) {
        Map<BlockPos, BlockState> shape = new LinkedHashMap<>();
        int minX = Math.max(Mth.floor(box.minX), bounds.minX());
        int minY = Math.max(Mth.floor(box.minY), bounds.minY());
        int minZ = Math.max(Mth.floor(box.minZ), bounds.minZ());
        int maxX = Math.min(Mth.floor(box.maxX), bounds.maxX());
        int maxY = Math.min(Mth.floor(box.maxY), bounds.maxY());
        int maxZ = Math.min(Mth.floor(box.maxZ), bounds.maxZ());
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (getDistance(x - center.getX(), y - center.getY(), z - center.getZ()) >= 0) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x, y, z);
                    if (canReplace.apply(level.getBlockState(pos))) {
                        shape.put(pos, getBlockState(pos));
                    }
                }
            }
        }
        place(level, bounds, shape);
    }

    /** Runs the post-processes over the collected blocks, then writes them and any extras. */
    private void place(WorldGenLevel level, BoundingBox bounds, Map<BlockPos, BlockState> shape) {
        Map<BlockPos, PosInfo> infos = new LinkedHashMap<>();
        Map<BlockPos, BlockState> extra = new LinkedHashMap<>();
        shape.forEach((pos, state) -> infos.put(pos, new PosInfo(infos, extra, level, bounds, pos, state)));
        for (Function<PosInfo, BlockState> postProcess : postProcesses) {
            for (PosInfo info : infos.values()) {
                info.setState(postProcess.apply(info));
            }
        }
        for (PosInfo info : infos.values()) {
            TreeBlocks.setWithoutUpdate(level, info.getPos(), info.getState());
        }
        extra.forEach((pos, state) -> {
            if (bounds.isInside(pos)) {
                TreeBlocks.setWithoutUpdate(level, pos, state);
            }
        });
    }
}
