package com.renrito.exfilcraft.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Lets a mob climb ladders & vines by treating climbable blocks as walkable and offering the nodes
 * directly above and below a climbable block as neighbours.
 */
public class ClimbNodeEvaluator extends WalkNodeEvaluator {

    /** Minimum cost malus for climbable nodes. */
    private static final float CLIMB_MALUS = 1.0f;

    /**
     * A single reused position avoids allocating on every block lookup; it is overwritten on each
     * call.
     */
    private final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        if (context.getBlockState(this.scratch.set(x, y, z)).is(BlockTags.CLIMBABLE)) {
            // Climbable blocks are classed before the walk rules, so a ladder counts as walkable
            // whatever the parent would say.
            return PathType.WALKABLE;
        }
        return super.getPathType(context, x, y, z);
    }

    @Override
    public int getNeighbors(Node[] neighbors, Node pos) {
        int count = super.getNeighbors(neighbors, pos);
        // currentContext is null outside a pathfinding run; without it there is no world to read.
        if (this.currentContext != null && this.climbable(pos.x, pos.y, pos.z)) {
            // offer only adds a node that is itself climbable, so paths move up and down only
            // along an unbroken ladder or vine column.
            count = this.offer(neighbors, count, pos.x, pos.y + 1, pos.z);
            count = this.offer(neighbors, count, pos.x, pos.y - 1, pos.z);
        }
        return count;
    }

    /** Adds the node if it can be climbed — up or down ladders. */
    private int offer(Node[] neighbors, int count, int x, int y, int z) {
        // Offers nothing once the neighbour array is full, so extra climb nodes are dropped rather
        // than overflowing the array.
        if (count < neighbors.length && this.climbable(x, y, z)) {
            Node node = this.getNode(x, y, z);
            // A closed node is already settled by the search and must not be offered again.
            if (node.closed) {
                return count;
            }

            node.type = PathType.WALKABLE;
            // Keeps any higher malus already on the node: 0 becomes 1, but 8 stays 8.
            node.costMalus = Math.max(node.costMalus, CLIMB_MALUS);
            neighbors[count++] = node;
        }
        return count;
    }

    private boolean climbable(int x, int y, int z) {
        return this.currentContext.getBlockState(this.scratch.set(x, y, z)).is(BlockTags.CLIMBABLE);
    }
}
