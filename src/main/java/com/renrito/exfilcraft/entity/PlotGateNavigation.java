/*
 * Ground navigation that lets a mob plan paths through closed fence gates by handling them like
 * closed wooden doors. createPathFinder installs a custom walk evaluator with door passing
 * enabled, and that evaluator rewrites the path type only at closed gates.
 */
package com.renrito.exfilcraft.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class PlotGateNavigation extends GroundPathNavigation {
    public PlotGateNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // The evaluator goes into the inherited field so the navigation and the returned
        // PathFinder share one instance.
        this.nodeEvaluator = new GateAwareWalkNodeEvaluator();
        this.nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    private static final class GateAwareWalkNodeEvaluator extends WalkNodeEvaluator {
        @Override
        public PathType getPathType(PathfindingContext context, int x, int y, int z) {
            PathType type = super.getPathType(context, x, y, z);
            // Only FENCE results are checked; plain fences, walls and open gates keep the base
            // type.
            if (type == PathType.FENCE) {
                BlockState state = context.getBlockState(new BlockPos(x, y, z));
                if (state.getBlock() instanceof FenceGateBlock
                        && !state.getValue(FenceGateBlock.OPEN)) {
                    return PathType.DOOR_WOOD_CLOSED;
                }
            }
            return type;
        }
    }
}
